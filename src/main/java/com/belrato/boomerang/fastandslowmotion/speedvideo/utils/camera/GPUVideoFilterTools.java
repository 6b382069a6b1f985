package com.belrato.boomerang.fastandslowmotion.speedvideo.utils.camera;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

import jp.co.cyberagent.android.gpuimage.GPUImageToneCurveFilter;

/**
 * Builds the preview filters from the tone curves in assets.
 */
public class GPUVideoFilterTools {

    /**
     * pathAcv is relative to the assets folder (filter/N.acv). Throws IOException when the asset
     * cannot be opened.
     */
    public GPUImageToneCurveFilter createFilterForType(Context context, String pathAcv) throws IOException {
        InputStream inputStream = context.getAssets().open(pathAcv);
        GPUImageToneCurveFilter filter = new GPUImageToneCurveFilter();
        filter.setFromCurveFileInputStream(inputStream);
        inputStream.close();
        return filter;
    }
}
