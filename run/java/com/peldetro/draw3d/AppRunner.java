/*
 * Runs the app from its launcher intent inside Robolectric and records each screen it reaches.
 * Each tick of the loop does three things in order. It builds the activity the last intent names,
 * waits briefly in real time, then moves the main looper's clock on by 100 ms. It then reads the
 * screen's visible texts; only when they differ from the last screen does it print them and save a
 * PNG. The next activity the app started becomes the following tick's intent, so the app moves
 * from screen to screen by itself.
 */
package com.peldetro.draw3d;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import stubserver.StubServers;

/**
 * The start command (README): runs the app in Robolectric from its launcher activity against the
 * stub servers, letting the main looper and its clock run so the app moves on by itself. Each
 * screen it shows is printed (activity and visible texts) and written to target/screens/ as a PNG.
 * Runs for -Drun.seconds of the app's time (default 12).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRunner {
    /**
     * Number of screenshots taken so far; it prefixes each file name so the files sort in the
     * order the screens appeared.
     */
    private int shots;

    @Test
    public void run() throws Exception {
        StubServers servers = StubServers.start();
        System.out.println("content API: " + servers.contentBase() + "\nvideo search: " + servers.youtubeBase());
        Application app = (Application) InstrumentationRegistry.getInstrumentation().getTargetContext();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // A missing or unparsable run.seconds property falls back to 12.
        long seconds = Long.getLong("run.seconds", 12);
        ActivityController<? extends Activity> current = null;
        String shown = "";
        // Each tick stands for 100 ms of the app's time, so the loop runs seconds * 10 + 1 times;
        // the default 12 gives 121 ticks, or 12.1 s.
        for (long tick = 0; tick <= seconds * 10; tick++) {
            if (intent != null) {
                // An intent with no component, or one aimed at another package (such as a store
                // page), is only printed and never run.
                if (intent.getComponent() == null || !intent.getComponent().getPackageName().equals(app.getPackageName())) {
                    System.out.println("-- the app opens: " + intent);
                } else {
                    if (current != null) {
                        // The screen being left is paused and stopped but not destroyed, as when
                        // one activity covers another.
                        current.pause().stop();
                    }
                    Class<? extends Activity> screen = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
                    // setup() takes the new activity through create, start and resume and makes it
                    // visible.
                    current = Robolectric.buildActivity(screen, intent).setup();
                }
            }
            // Lets background work (network, images) finish, then the app's time move on.
            Thread.sleep(50);
            // Runs every task due within the next 100 ms, delayed posts included, so the app's
            // timers fire as the clock advances.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            String now = describe(current.get());
            // Comparing the texts means a screen that stays the same is recorded once, not once
            // per tick.
            if (!now.equals(shown)) {
                shown = now;
                System.out.println(now + "   [" + screenshot(current.get()) + "]");
            }
            // Takes the next intent the app started since the last check; null means no new
            // screen, and the current activity stays.
            intent = shadowOf(app).getNextStartedActivity();
        }
        // The final screen is always printed and saved again, even when it was recorded before.
        System.out.println(shown + "   [" + screenshot(current.get()) + "]");
    }

    /**
     * Gives "== SimpleName: text | text", with the texts in depth-first order of the view tree.
     */
    private static String describe(Activity activity) {
        List<String> texts = new ArrayList<>();
        collectTexts(activity.getWindow().getDecorView(), texts);
        return "== " + activity.getClass().getSimpleName() + ": " + String.join(" | ", texts);
    }

    private static void collectTexts(View view, List<String> texts) {
        // isShown() is false when this view or any ancestor is not visible, so a hidden subtree is
        // skipped as a whole.
        if (!view.isShown()) {
            return;
        }
        // Buttons and edit fields are TextViews too, so their texts are collected; views with
        // empty text add nothing.
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collectTexts(((ViewGroup) view).getChildAt(i), texts);
            }
        }
    }

    private String screenshot(Activity activity) throws IOException {
        View root = activity.getWindow().getDecorView();
        // The size is clamped to at least 1 × 1 because createBitmap throws for a zero width or
        // height, which a decor view has before layout.
        Bitmap bitmap = Bitmap.createBitmap(Math.max(root.getWidth(), 1), Math.max(root.getHeight(), 1), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // Relative to the working directory; for example, the third shot, taken on MainActivity,
        // is target/screens/03-MainActivity.png.
        File file = new File("target/screens", String.format("%02d-%s.png", ++shots, activity.getClass().getSimpleName()));
        // Creates the folder on the first shot; on later shots it already exists, and the call
        // changes nothing.
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so Android ignores the quality value of 100 for this format.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }
}
