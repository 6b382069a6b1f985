/*
 * Declares the application-scoped permission name as a string constant inside a nested permission
 * class.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo;

public final class Manifest {
  public static final class permission {
    public static final String C2D_MESSAGE = "com.belrato.boomerang.fastandslowmotion.speedvideo.permission.C2D_MESSAGE";
  }
}
