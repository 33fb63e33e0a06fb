/*
 * Starts the app the way a launcher would and saves a PNG of the first screen shown after the
 * splash delay, with any open dialog drawn over it. The launcher activity comes from the package
 * manager's launch intent, so the test names no screen class. Drawing happens off-screen into a
 * bitmap the size of the activity's decor view.
 */
package com.tormeria.appcandidatos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.tormeria.support.AppHost;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/**
 * Starts the app under Robolectric, the Android host here: the backend stand-in runs, the launcher
 * activity opens, the splash delay passes, and the screen then shown is saved to
 * target/screenshot.png. Run by the README's start command, not by the test command.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    @SuppressWarnings("unchecked")
    public void start() throws Exception {
        AppHost.backend();
        String pkg = RuntimeEnvironment.getApplication().getPackageName();
        // The launch intent's component is resolved by class name, so whichever activity the
        // manifest marks as launcher is the one built.
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage(pkg);
        Class<? extends Activity> launcher = (Class<? extends Activity>) Class.forName(launch.getComponent().getClassName());
        Activity activity = Robolectric.buildActivity(launcher, launch).setup().get();
        AppHost.advance(3600);

        View screen = activity.getWindow().getDecorView();
        // The bitmap takes the decor view's laid-out size. Bitmap.createBitmap throws if the width
        // or height is 0.
        Bitmap bitmap = Bitmap.createBitmap(screen.getWidth(), screen.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        screen.draw(canvas);
        // A showing dialog is drawn over a black wash at alpha 60 and centred. For example, a 480
        // px screen with a 400 px dialog window shifts it right by 40 px.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            View window = dialog.getWindow().getDecorView();
            canvas.drawARGB(60, 0, 0, 0);
            canvas.translate((screen.getWidth() - window.getWidth()) / 2f, (screen.getHeight() - window.getHeight()) / 2f);
            window.draw(canvas);
        }
        // The relative path resolves against the working directory. For PNG the quality value of
        // 100 is ignored, and try-with-resources closes the stream even if compress fails.
        File file = new File("target/screenshot.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen of " + launcher.getSimpleName() + " saved to " + file.getAbsolutePath());
    }
}
