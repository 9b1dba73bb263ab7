/*
 * Runs the app without a device. The local backend and ApiClient.baseUrl are set before any
 * activity exists, so the first request already goes to port 8762. The helpers walk the view tree
 * for texts and render views into bitmaps.
 */
package com.fenrivia.cable;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.fenrivia.cable.activity.WelecomeActivity;
import com.priberio.decode.configuration.Constants;
import com.priberio.lib.net.ApiClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import cableserver.CableServer;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start command (README): starts the backend replacement, launches an activity in Robolectric
 * (the launcher WelecomeActivity unless -Dstart.activity names another), follows the activities it
 * starts while the main looper runs, saves a PNG of the last screen under target/ and prints its texts.
 * Run with: mvn -q test -Dtest=StartProgram [-Dstart.activity=com.priberio.decode.ui.ScanCodeActivity]
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartProgram {

    @Test
    public void start() throws Exception {
        CableServer.start(8762);
        ApiClient.baseUrl = "http://127.0.0.1:8762/app/";
        String name = System.getProperty("start.activity", WelecomeActivity.class.getName());
        if (name.startsWith("com.priberio.")) {
            // the SDK's example is started alone: its start hands the SDK the context (the app's MyApp does it)
            Constants.mContext = RuntimeEnvironment.getApplication();
        }
        // setup runs create, start, post-create, resume and visible, so the first screen is live
        // before the loop starts.
        Activity activity = Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class)).setup().get();
        // Twenty steps of 500 ms give about ten seconds of main-looper time for replies and
        // chained launches to arrive.
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
            // Reading the next started intent consumes it, so each launch is followed at most
            // once.
            Intent next = shadowOf(activity).getNextStartedActivity();
            // Intents without a resolved component are ignored, because they give no class name to
            // build.
            if (next != null && next.getComponent() != null) {
                // The new activity replaces the watched one; the earlier one stays built but is no
                // longer checked for launches.
                activity = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName())
                        .asSubclass(Activity.class), next).setup().get();
            }
        }
        View screen = activity.getWindow().getDecorView();
        System.out.println("Screen: " + activity.getClass().getName());
        printTexts(screen);
        save(screen, new File("target/screen-" + activity.getClass().getSimpleName() + ".png"));
        // The latest dialog may come from any activity built during the run, not only the final
        // one.
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            System.out.println("Dialog:");
            View dialogView = dialog.getWindow().getDecorView();
            printTexts(dialogView);
            save(dialogView, new File("target/screen-" + activity.getClass().getSimpleName() + "-dialog.png"));
        }
    }

    private static void printTexts(View view) {
        // A hidden view is skipped together with all its children, so no text under it is printed.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            System.out.println("  " + view.getClass().getSimpleName() + ": " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printTexts(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    private static void save(View view, File file) throws Exception {
        // A view that was never laid out has zero size, so a window 0 pixels wide renders into a
        // 480-wide bitmap, and a zero height becomes 800.
        int w = view.getWidth() > 0 ? view.getWidth() : 480;
        int h = view.getHeight() > 0 ? view.getHeight() : 800;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // The path is relative, so target/ is resolved against the working directory and created
        // if it is missing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality value 100 has no effect here.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Saved " + file.getAbsolutePath());
    }
}
