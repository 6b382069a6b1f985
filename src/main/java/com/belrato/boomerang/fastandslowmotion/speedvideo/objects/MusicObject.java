/*
 * Holds one song of the music list, read-only except for the selection flag.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.objects;

/**
 * One song of the music list. status marks the picked row.
 */
public class MusicObject {
    private String name;
    private String path;
    private String idAlbum;
    /**
     * Starts false; EditVideoActivity sets it on the tapped row and clears it on the row picked
     * before.
     */
    private boolean status;

    public MusicObject(String name, String path, String idAlbum) {
        this.name = name;
        this.path = path;
        this.idAlbum = idAlbum;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public String getIdAlbum() {
        return idAlbum;
    }

    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }
}
