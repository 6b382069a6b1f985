/*
 * Turns bundled asset paths into app data: getBitmapFromAsset decodes one asset file into a
 * Bitmap, and the other methods build fixed lists of FilterObjects for the filter set and for the
 * frame overlays of each aspect ratio. The list builders only store path strings and flags.
 * Nothing is opened or checked while a list is built, so a path missing from the assets folder
 * only shows up later, when a caller opens it. Each call returns a new ArrayList, so one caller's
 * changes to it never reach another caller's list.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belrato.boomerang.fastandslowmotion.speedvideo.objects.FilterObjects;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class AssetsReader {
    /**
     * Paths are relative to the assets root, for example "frame1x1/3.png". The result is null in
     * two cases: an IOException from open or close is caught and logged, or the bytes are not a
     * decodable image.
     */
    public static Bitmap getBitmapFromAsset(Context context, String filePath) {
        AssetManager assetManager = context.getAssets();

        InputStream istr;
        Bitmap bitmap = null;
        try {
            istr = assetManager.open(filePath);
            // decodeStream returns null rather than throwing when the data is not an image, so
            // callers must null-check the result.
            bitmap = BitmapFactory.decodeStream(istr);
            istr.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    /**
     * Builds 16 entries, indices 0 to 15. Each pairs a preview PNG with the .acv curve file of the
     * same index, so list position 3 holds "filter/3.png" and "filter/3.acv". Every entry carries
     * the same Contants.Filter value FILTER0, so entries differ only by position and path, not by
     * that enum.
     */
    public static ArrayList<FilterObjects> getDrawableFromAssetsFilter(Context context) {
        ArrayList<FilterObjects> list = new ArrayList<>();

        // The .acv format is the Photoshop curves format that ffmpeg's curves=psfile option, used
        // in UtilSpeedVideo.addFilterVideo, reads.
        list.add(new FilterObjects("filter/0.png", "filter/0.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/1.png", "filter/1.acv", false, Contants.Filter.FILTER0));

        list.add(new FilterObjects("filter/2.png", "filter/2.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/3.png", "filter/3.acv", false, Contants.Filter.FILTER0));

        list.add(new FilterObjects("filter/4.png", "filter/4.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/5.png", "filter/5.acv", false, Contants.Filter.FILTER0));

        list.add(new FilterObjects("filter/6.png", "filter/6.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/7.png", "filter/7.acv", false, Contants.Filter.FILTER0));

        list.add(new FilterObjects("filter/8.png", "filter/8.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/9.png", "filter/9.acv", false, Contants.Filter.FILTER0));


        list.add(new FilterObjects("filter/10.png", "filter/10.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/11.png", "filter/11.acv", false, Contants.Filter.FILTER0));

        list.add(new FilterObjects("filter/12.png", "filter/12.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/13.png", "filter/13.acv", false, Contants.Filter.FILTER0));

        list.add(new FilterObjects("filter/14.png", "filter/14.acv", false, Contants.Filter.FILTER0));
        list.add(new FilterObjects("filter/15.png", "filter/15.acv", false, Contants.Filter.FILTER0));

        return list;

    }

    /**
     * Square overlays use the two-argument FilterObjects constructor, with no curve file or Filter
     * value. Numbering starts at 1, so list index i holds file i+1; for example index 0 is
     * "frame1x1/1.png".
     */
    public static ArrayList<FilterObjects> getDrawableFromAssetsFrame1x1(Context context) {
        ArrayList<FilterObjects> list = new ArrayList<>();

        list.add(new FilterObjects("frame1x1/1.png", false));
        list.add(new FilterObjects("frame1x1/2.png", false));
        list.add(new FilterObjects("frame1x1/3.png", false));
        list.add(new FilterObjects("frame1x1/4.png", false));
        list.add(new FilterObjects("frame1x1/5.png", false));
        list.add(new FilterObjects("frame1x1/6.png", false));
        list.add(new FilterObjects("frame1x1/7.png", false));
        list.add(new FilterObjects("frame1x1/8.png", false));
        list.add(new FilterObjects("frame1x1/9.png", false));
        list.add(new FilterObjects("frame1x1/10.png", false));
        list.add(new FilterObjects("frame1x1/11.png", false));
        list.add(new FilterObjects("frame1x1/12.png", false));
        list.add(new FilterObjects("frame1x1/13.png", false));
        list.add(new FilterObjects("frame1x1/14.png", false));

        return list;

    }


    /**
     * Same 14-entry layout as the 1:1 list, taken from the frame16x9 folder; the folder names
     * follow the ratios in Contants.TypeRatio.
     */
    public static ArrayList<FilterObjects> getDrawableFromAssetsFrame16x9(Context context) {
        ArrayList<FilterObjects> list = new ArrayList<>();

        list.add(new FilterObjects("frame16x9/1.png", false));
        list.add(new FilterObjects("frame16x9/2.png", false));
        list.add(new FilterObjects("frame16x9/3.png", false));
        list.add(new FilterObjects("frame16x9/4.png", false));
        list.add(new FilterObjects("frame16x9/5.png", false));
        list.add(new FilterObjects("frame16x9/6.png", false));
        list.add(new FilterObjects("frame16x9/7.png", false));
        list.add(new FilterObjects("frame16x9/8.png", false));
        list.add(new FilterObjects("frame16x9/9.png", false));
        list.add(new FilterObjects("frame16x9/10.png", false));
        list.add(new FilterObjects("frame16x9/11.png", false));
        list.add(new FilterObjects("frame16x9/12.png", false));
        list.add(new FilterObjects("frame16x9/13.png", false));
        list.add(new FilterObjects("frame16x9/14.png", false));

        return list;

    }


    /**
     * Same 14-entry layout, taken from the portrait frame9x16 folder.
     */
    public static ArrayList<FilterObjects> getDrawableFromAssetsFrame9x16(Context context) {
        ArrayList<FilterObjects> list = new ArrayList<>();

        list.add(new FilterObjects("frame9x16/1.png", false));
        list.add(new FilterObjects("frame9x16/2.png", false));
        list.add(new FilterObjects("frame9x16/3.png", false));
        list.add(new FilterObjects("frame9x16/4.png", false));
        list.add(new FilterObjects("frame9x16/5.png", false));
        list.add(new FilterObjects("frame9x16/6.png", false));
        list.add(new FilterObjects("frame9x16/7.png", false));
        list.add(new FilterObjects("frame9x16/8.png", false));
        list.add(new FilterObjects("frame9x16/9.png", false));
        list.add(new FilterObjects("frame9x16/10.png", false));
        list.add(new FilterObjects("frame9x16/11.png", false));
        list.add(new FilterObjects("frame9x16/12.png", false));
        list.add(new FilterObjects("frame9x16/13.png", false));
        list.add(new FilterObjects("frame9x16/14.png", false));

        return list;

    }

    /**
     * Same 14-entry layout, taken from the frame3x4 folder.
     */
    public static ArrayList<FilterObjects> getDrawableFromAssetsFrame3x4(Context context) {
        ArrayList<FilterObjects> list = new ArrayList<>();

        list.add(new FilterObjects("frame3x4/1.png", false));
        list.add(new FilterObjects("frame3x4/2.png", false));
        list.add(new FilterObjects("frame3x4/3.png", false));
        list.add(new FilterObjects("frame3x4/4.png", false));
        list.add(new FilterObjects("frame3x4/5.png", false));
        list.add(new FilterObjects("frame3x4/6.png", false));
        list.add(new FilterObjects("frame3x4/7.png", false));
        list.add(new FilterObjects("frame3x4/8.png", false));
        list.add(new FilterObjects("frame3x4/9.png", false));
        list.add(new FilterObjects("frame3x4/10.png", false));
        list.add(new FilterObjects("frame3x4/11.png", false));
        list.add(new FilterObjects("frame3x4/12.png", false));
        list.add(new FilterObjects("frame3x4/13.png", false));
        list.add(new FilterObjects("frame3x4/14.png", false));

        return list;

    }

    /**
     * Same 14-entry layout, taken from the frame4x3 folder; index 13 is the last entry,
     * "frame4x3/14.png".
     */
    public static ArrayList<FilterObjects> getDrawableFromAssetsFrame4x3(Context context) {
        ArrayList<FilterObjects> list = new ArrayList<>();

        list.add(new FilterObjects("frame4x3/1.png", false));
        list.add(new FilterObjects("frame4x3/2.png", false));
        list.add(new FilterObjects("frame4x3/3.png", false));
        list.add(new FilterObjects("frame4x3/4.png", false));
        list.add(new FilterObjects("frame4x3/5.png", false));
        list.add(new FilterObjects("frame4x3/6.png", false));
        list.add(new FilterObjects("frame4x3/7.png", false));
        list.add(new FilterObjects("frame4x3/8.png", false));
        list.add(new FilterObjects("frame4x3/9.png", false));
        list.add(new FilterObjects("frame4x3/10.png", false));
        list.add(new FilterObjects("frame4x3/11.png", false));
        list.add(new FilterObjects("frame4x3/12.png", false));
        list.add(new FilterObjects("frame4x3/13.png", false));
        list.add(new FilterObjects("frame4x3/14.png", false));

        return list;

    }
}
