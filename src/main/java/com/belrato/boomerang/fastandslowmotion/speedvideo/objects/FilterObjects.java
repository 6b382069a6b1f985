/*
 * Holds one entry of the filter list: a preview string, an asset path, a selected flag and a
 * Contants.Filter kind. The adapter builds the filter row from these entries. BoomerangActivity
 * flips the status flags to mark one entry as chosen, and builds the GPU filter from pathAcv.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.objects;

import com.belrato.boomerang.fastandslowmotion.speedvideo.utils.Contants;

public class FilterObjects {

    private String pathAcv;
    private String iv_review;
    private boolean status;
    private Contants.Filter filter;

    /**
     * This short form leaves pathAcv and filter null.
     */
    public FilterObjects(String iv_review, boolean status) {
        this.iv_review = iv_review;
        this.status = status;
    }

    public FilterObjects(String iv_review, String pathAcv, boolean status, Contants.Filter filter) {
        this.iv_review = iv_review;
        this.pathAcv = pathAcv;
        this.status = status;
        this.filter = filter;
    }

    public String getIv_review() {
        return iv_review;
    }

    public void setIv_review(String iv_review) {
        this.iv_review = iv_review;
    }

    public String getPathAcv() {
        return pathAcv;
    }

    public void setPathAcv(String pathAcv) {
        this.pathAcv = pathAcv;
    }

    /**
     * BoomerangActivity sets this true on the tapped entry and false on the one chosen before it.
     */
    public boolean isStatus() {
        return status;
    }

    public void setStatus(boolean status) {
        this.status = status;
    }

    public Contants.Filter getFilter() {
        return filter;
    }

    public void setFilter(Contants.Filter filter) {
        this.filter = filter;
    }
}
