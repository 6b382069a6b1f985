/*
 * Starts the app the way a launcher would and saves a PNG of its first screen. It grants the
 * storage, camera and audio permissions up front, resolves the launcher intent to its activity
 * class, and runs that activity through its lifecycle. It then drains the main looper and draws
 * the window's decor view into a bitmap written under target/.
 */
package com.belrato.boomerang.fastandslowmotion.speedvideo;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.FileOutputStream;

/**
 * Starts the app as a launcher would (`mvn -B test -Dtest=Launch`) and leaves a picture of what it
 * shows in target/main-screen.png.
 */
@RunWith(RobolectricTestRunner.class)
public class Launch {
    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // The permissions are granted before the activity exists, so it starts with them already
        // held.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.CAMERA, Manifest.permission.RECORD_AUDIO);
        // The launch intent comes from the package manager, so the test follows whatever activity
        // the manifest marks as the launcher instead of a hard-coded class; a null here means no
        // launcher entry exists.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        assertNotNull(launcher);
        // The component's class name is loaded by reflection and narrowed to Activity, because
        // buildActivity needs a Class object, not a name.
        Activity activity = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
                .setup().get();
        // Runs whatever onCreate/onResume posted to the main looper, so the drawn screen shows the
        // settled state.
        shadowOf(Looper.getMainLooper()).idle();
        View screen = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        screen.draw(new Canvas(bitmap));
        // The path is relative to the working directory, which is the project root under Maven, so
        // the file lands in the build's target folder.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println(activity.getClass().getSimpleName() + " started; its screen is in target/main-screen.png");
    }
}
