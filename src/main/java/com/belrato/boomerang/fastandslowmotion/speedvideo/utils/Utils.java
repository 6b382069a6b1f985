/*
 * Static helpers for a video app: permission checks, opening the store listing, preparing and
 * clearing the app's working folders under the Contants paths, building timestamped output names,
 * formatting durations and sizes, reading screen size and choosing an aspect-ratio bucket.
 * creatFolder makes the base folders and then calls removeAllFileTemp, which empties the temp
 * folder or, if it is absent, creates it and adds a .nomedia marker through createFileNomedia.
 * getWidthScreen and getHeightScreen run the same display lookup and pick an axis through getWidth
 * or getHeight by orientation. No method keeps state between calls.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo.utils;

import android.content.ActivityNotFoundException;
import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.net.Uri;
import android.os.Build;
import android.provider.MediaStore;
import android.support.v4.content.ContextCompat;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Calendar;
import java.util.concurrent.TimeUnit;

public class Utils {
    // Sum of the permission check results; 0 means every permission is granted.
    public static  int checkPermission(String[] PER, Context activity) {
        int count = 0;
        for (String s : PER) {
            // checkSelfPermission returns 0 when granted and -1 when denied, so three permissions
            // with one denied sum to -1; an empty array returns 0.
            count += ContextCompat.checkSelfPermission(activity, s);
        }
        return count;
    }



    /**
     * Opens the store listing for this package in a new task; if no app handles the market scheme,
     * the web listing URL is opened instead.
     */
    public static void rateApp_(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(
                    new Intent(Intent.ACTION_VIEW,
                            Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }

    }



    /**
     * Same lookup as rateApp_, but the store opens as a separate document that leaves no history
     * entry once the user leaves it.
     */
    public static void rateApp(Context context) {
        Uri uri = Uri.parse("market://details?id=" + context.getPackageName());
        Intent goToMarket = new Intent(Intent.ACTION_VIEW, uri);
        goToMarket.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                Intent.FLAG_ACTIVITY_NEW_DOCUMENT |
                        Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
        try {
            context.startActivity(goToMarket);
        } catch (ActivityNotFoundException e) {
            context.startActivity(new Intent(Intent.ACTION_VIEW,
                    Uri.parse("http://play.google.com/store/apps/details?id=" + context.getPackageName())));
        }
    }

    /**
     * The video subfolder is created only inside this branch, that is, only when the base folder
     * did not exist yet; the temp folder is cleared on every call.
     */
    public static void creatFolder() throws IOException {
        File file = new File(Contants.PATH);
        if (!file.exists()) {
            file.mkdirs();
            File video = new File(Contants.PATHVIDEO);
            if (!video.exists()) {
                video.mkdirs();
            }

        }

        removeAllFileTemp();
    }



    /**
     * createNewFile leaves an existing marker untouched, so repeated calls are harmless; a
     * .nomedia file tells the media scanner to skip this folder.
     */
    public static void createFileNomedia() throws IOException {
        File tempDir = new File(Contants.PATHTEMP, ".nomedia");
        tempDir.createNewFile();
    }

    /**
     * Keeps only the .nomedia marker; when the temp folder is missing it is created together with
     * that marker.
     */
    public static void removeAllFileTemp() throws IOException {
        File file = new File(Contants.PATHTEMP);
        if (file.exists()) {
            File[] filesTemp = new File(Contants.PATHTEMP).listFiles();

            for (int i = 0; i < filesTemp.length; i++) {
                // File.delete fails on a non-empty directory, so a .image directory survives this
                // call and only its files are removed by the block below.
                if (!filesTemp[i].getName().equals(".nomedia")) {
                    filesTemp[i].delete();
                }

                if (filesTemp[i].isDirectory()) {
                    if (filesTemp[i].getName().equals(".image")) {
                        File[] files = filesTemp[i].listFiles();
                        for (File file1 : files) {
                            file1.delete();
                        }
                    }
                }
            }
        }else {
            file.mkdirs();
            createFileNomedia();
        }
    }



    /**
     * Returns type + "/" + folderCustom + current millis + ".mp4" without creating the file; for
     * example, type "/v", prefix "slow_" and 1000 ms give "/v/slow_1000.mp4". Two calls in the
     * same millisecond return the same name.
     */
    public static String creatFileVideo(String type, String folderCustom) {
        File folder = new File(type);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String output = folderCustom + Calendar.getInstance().getTimeInMillis() + ".mp4";
        return type + "/" + output;
    }



    /**
     * Same scheme as creatFileVideo with a fixed "imageTemp_" prefix and ".jpg" extension, placed
     * in folderCustom.
     */
    public static String creatFileImage(String folderCustom) {
        File folder = new File(folderCustom);
        if (!folder.exists()) {
            folder.mkdirs();
        }
        String output = "imageTemp_" + Calendar.getInstance().getTimeInMillis() + ".jpg";
        return folderCustom + "/" + output;
    }



    /**
     * For 3725 seconds: 1 hour, 125 left, 2 minutes, 5 seconds, giving "01:02:05". Hours are not
     * capped, so 360000 seconds gives "100:00:00".
     */
    public static String getTime(int timeInSecond) {
        int hours = timeInSecond / 3600;
        int temp = timeInSecond - hours * 3600;
        int mins = temp / 60;
        temp = temp - mins * 60;
        int secs = temp;

        String mHours = String.format("%02d", hours);
        String mMins = String.format("%02d", mins);
        String mSecs = String.format("%02d", secs);

        String time = mHours + ":" +mMins + ":" + mSecs;
        return time;
    }

    public static String sizeMB(long size){

        // Divides by 1,024,000 rather than 1,048,576, so 2,048,000 bytes give "2.0MB"; the decimal
        // separator follows the default locale.
        String fileSize = String.format("%.1f", size/ 1_024_000F);

        return  fileSize + "MB";
    }



    /**
     * duration is in milliseconds and time is "hh:mm:ss" with optional fraction; duration 20000
     * and "00:00:05.00" give 5 / 20 * 100 = 25. Fewer than three parts or a non-numeric part
     * throws; duration 0 makes the float division infinite, which the int cast turns into
     * Integer.MAX_VALUE.
     */
    public static int convertTimeToPercent(int duration, String time) {

        String[] part = time.split(":");
        float total = Float.parseFloat(part[0]) * 3600  + Float.parseFloat(part[1]) * 60 + Float.parseFloat(part[2]);


        float percent = total / (duration / 1000f) * 100;
        Log.d("DDURATION",duration+"\t"+total+"\t"+ percent);


        return (int)percent;

    }




    /**
     * Uses the real size including system bars on API 17+, the usable size on 13–16 and the older
     * getters below that. The result is the portrait width: a 1080x1920 screen returns 1080 in
     * portrait, and in landscape, where the display reports 1920x1080, it returns 1080 again.
     */
    public static int getWidthScreen(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int heightScreen = 0;
        int widthScreen = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(size);
                heightScreen = size.x;
                widthScreen = size.y;
            } else {
                display.getSize(size);
                heightScreen = size.x;
                widthScreen = size.y;
            }
        } else {
            heightScreen = display.getWidth();
            widthScreen = display.getHeight();
        }

        int w = getWidth(heightScreen, widthScreen, orientation);

        return w;
    }


    /**
     * Mirrors getWidthScreen and returns the portrait height; the 1080x1920 screen gives 1920 in
     * either orientation.
     */
    public static int getHeightScreen(Context context) {
        int orientation = context.getResources().getConfiguration().orientation;
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();

        int heightScreen = 0;
        int widthScreen = 0;

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            Point size = new Point();
            if (Build.VERSION.SDK_INT >= 17) {
                display.getRealSize(size);
                heightScreen = size.x;
                widthScreen = size.y;
            } else {
                display.getSize(size);
                heightScreen = size.x;
                widthScreen = size.y;
            }
        } else {
            heightScreen = display.getWidth();
            widthScreen = display.getHeight();
        }


        int h = getHeight(heightScreen, widthScreen, orientation);

        return h;
    }

    /**
     * mHeight carries the display's x size and mWight its y size, as passed by the screen methods
     * above.
     */
    private static int getHeight(int mHeight, int mWight, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return mWight;
        } else {
            return mHeight;
        }
    }

    private static int getWidth(int mHeight, int mWight, int orientation) {
        if (orientation == Configuration.ORIENTATION_PORTRAIT) {
            return mHeight;
        } else {
            return mWight;
        }
    }

    public static Bitmap getBitmapFromLocalPath(String path) {
        try {
            // decodeFile returns null when the file is missing or not an image, so callers must
            // handle null from either path.
            return BitmapFactory.decodeFile(path);
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Id must parse as an integer or Integer.valueOf throws uncaught; a missing album art entry
     * throws FileNotFoundException, an IOException, so the method returns null.
     */
    public static Bitmap getImageAudio(Context context,String Id){

        final Uri sArtworkUri = Uri
                .parse("content://media/external/audio/albumart");


        long albumId  = Integer.valueOf(Id);
        Uri albumArtUri = ContentUris.withAppendedId(sArtworkUri, albumId);

        ContentResolver res = context.getContentResolver();
        Bitmap bitmap = null;
        InputStream in;
        try {
            in = res.openInputStream(albumArtUri);
            bitmap = BitmapFactory.decodeStream(in);
            in.close();
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }


    public static void saveBitmapToFile(Bitmap bitmap, String path) {
        FileOutputStream out = null;
        try {
            out = new FileOutputStream(path);
            // Always writes PNG whatever the path's extension; PNG is lossless, so the quality
            // value has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            try {
                if (out != null) {
                    out.close();
                }
            } catch (IOException e) {
                e.printStackTrace();
            }
        }

    }

    /**
     * ratio is width/height: ≤0.5625 (9/16) is 9x16, ≤0.75 is 3x4, ≤1 is 1x1, ≤4/3 is 4x3, and
     * anything wider keeps the 16x9 default. 1920x1080 gives 1.78, so 16x9; 720x960 gives 0.75, so
     * 3x4. Height 0 gives Infinity or NaN, and both fall through to 16x9.
     */
    public static Contants.TypeRatio detectRatioVideo(int width, int height) {
        Contants.TypeRatio typeRatio = Contants.TypeRatio.RATIO16x9;
        float ratio = (float) width / (float) height;
        if (ratio <= 0.5625f) {
            typeRatio = Contants.TypeRatio.RATIO9x16;
        } else if (ratio > 0.5625 && ratio <= 0.75f) {
            typeRatio = Contants.TypeRatio.RATIO3x4;
        } else if (ratio > 0.75f && ratio <= 1.0f) {
            typeRatio = Contants.TypeRatio.RATIO1x1;
        } else if (ratio > 1.0f && ratio <= 1.3333334f) {
            typeRatio = Contants.TypeRatio.RATIO4x3;
        }
        return typeRatio;
    }





    /**
     * Deletes only the MediaStore row whose DATA column matches the path, not the file on disk.
     * The canonical path is tried first, and the absolute path is tried only when nothing matched
     * and the two paths differ, as they can through symbolic links.
     */
    public static void deleteFileFromMediaStore(final ContentResolver contentResolver, final File file) {
        String canonicalPath;
        try {
            canonicalPath = file.getCanonicalPath();
        } catch (IOException e) {
            canonicalPath = file.getAbsolutePath();
        }
        final Uri uri = MediaStore.Files.getContentUri("external");
        final int result = contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{canonicalPath});
        if (result == 0) {
            final String absolutePath = file.getAbsolutePath();
            if (!absolutePath.equals(canonicalPath)) {
                contentResolver.delete(uri, MediaStore.Files.FileColumns.DATA + "=?", new String[]{absolutePath});
            }
        }
    }

    /**
     * Zero returns an empty string; 3,725,000 ms gives "01:02:05", with minutes and seconds taken
     * as remainders after whole hours and minutes.
     */
    public static  String MMStohhmmss(long millis){

        if (millis == 0){
            return "";
        }


        String time = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis))
        );


        return time;
    }



    public static void moveFile(String oldPath, String newPath){


        File file = new File(oldPath);
        File file1 = new File(newPath);
        // The boolean from renameTo is not checked, so a failed move, for example across
        // filesystems, leaves the file at oldPath with no signal to the caller.
        file.renameTo(file1);


    }

}
