/*
 * Holds shared constants: intent extra keys, the app's folders on external storage, and enums
 * naming edit types, aspect ratios and filters. Every folder path is built from PATH when the
 * class is first initialized.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.os.Environment;

public class Contants {
    public static final String WIDTH = "width";
    public static final String DATAINTENTTYPE = "dataintentype";
    public static final String HEIGHT = "height";
    /**
     * Evaluated once, from primary external storage, at class load. The dot-prefixed subfolders
     * below are hidden in ordinary directory listings.
     */
    public static final String PATH = Environment.getExternalStorageDirectory().getPath() + "/BelraTo";
    public static final String PATHVIDEO = PATH + "/Video";
    public static final String PATHTEMP = PATH + "/.temp";
    public static final String PATHFILTER = PATH + "/.filter";
    public static final String PATHTEMPIMAGE = PATHTEMP + "/.image";

    public enum TypeEdit {
        MUSIC, TRIM, FILTER, FRAME
    }

    public static final String DATAINTENT = "dataintent";
    public static final String DATAINTENTCAMERA = "cameradataintent";

    public static final float sizeVideo = 720f;

    public enum TypeRatio {
        RATIO1x1, RATIO3x4, RATIO4x3, RATIO9x16, RATIO16x9,
    }

    /**
     * The 16 values line up with the 16 entries that AssetsReader.getDrawableFromAssetsFilter
     * builds.
     */
    public enum Filter {
        FILTER0, FILTER1, FILTER2, FILTER3, FILTER4, FILTER5, FILTER6,
        FILTER7, FILTER8, FILTER9, FILTER10, FILTER11, FILTER12, FILTER13,
        FILTER14, FILTER15
    }
}
