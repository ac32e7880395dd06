package com.obdetec.kindling;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdetec.kindling.activity.StartActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.config.ConfigurationRegistry;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The host's part of the README's start command (not a test of a job): runs the backend stand-in,
 * launches the launcher as a person would, follows it to the main screen, prints the texts the
 * screen shows and, with native graphics (the pom's start-picture profile, on x86_64 Linux), saves a PNG
 * of it. -Dtab=0|1|2 picks the main screen's tab.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        JobTestSupport.startServer(Integer.getInteger("port", 0));
        System.out.println("backend stand-in at " + System.getProperty("kindling.base.url"));
        StartActivity start = Robolectric.buildActivity(StartActivity.class).setup().get();
        Intent next = shadowOf(start).getNextStartedActivity();
        next.putExtra("type", System.getProperty("tab", "0"));
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup();
        Activity main = controller.newIntent(next).get();
        long end = System.currentTimeMillis() + Long.getLong("wait", 3000);
        JobTestSupport.waitFor(() -> System.currentTimeMillis() > end);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // let the pager settle
        View root = main.getWindow().getDecorView();
        System.out.println("screen: " + main.getClass().getSimpleName() + ", tab " + System.getProperty("tab", "0"));
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        printOnScreen(root, root); // after the drawing, which lets the pager finish its scroll
        if (ConfigurationRegistry.get(GraphicsMode.Mode.class) != GraphicsMode.Mode.NATIVE) {
            System.out.println("no picture: native graphics are off (their runtime is built for x86_64 Linux only)");
            return;
        }
        File png = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(png)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("saved " + png.getAbsolutePath());
    }

    /** Prints the texts a person sees: shown and inside the screen. */
    private static void printOnScreen(View view, View root) {
        if (!view.isShown()) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0
                && view.getGlobalVisibleRect(new Rect())) {
            System.out.println("  " + ((TextView) view).getText());
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                printOnScreen(((ViewGroup) view).getChildAt(i), root);
            }
        }
    }
}
