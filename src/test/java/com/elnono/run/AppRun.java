/*
 * Runs as a plain Java program as well as a test. main starts the in-memory API server, runs this
 * class through JUnitCore, prints each failure's trace, stops the server and exits with a matching
 * status code. The launch test builds the launcher activity and pumps the main looper until the
 * launcher starts another activity. It then builds that activity from the captured intent, lays
 * its window out at a fixed size and saves the drawing as a PNG.
 */
package com.elnono.run;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import com.elnono.MainActivity;

import java.io.FileOutputStream;

import apiserver.ApiServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * Starts the app: the API replacement on 127.0.0.1 (port api.port, 8089 as host_name), then the
 * manifest's launcher activity under Robolectric, whose main looper runs until the first login
 * screen shows; prints which screen it reached and draws it to a PNG (screen.png setting).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppRun {

    public static void main(String[] args) throws Exception {
        // Set before JUnitCore runs the class, so the property is already in place when the
        // Robolectric runner starts.
        System.setProperty("robolectric.usePreinstrumentedJars", "false");
        // The port defaults to 8089; a non-numeric api.port makes parseInt throw before the server
        // or any test starts.
        ApiServer server = ApiServer.start(Integer.parseInt(System.getProperty("api.port", "8089")));
        System.out.println("API replacement on " + server.baseUrl());
        Result result = JUnitCore.runClasses(AppRun.class);
        result.getFailures().forEach(f -> System.out.println("FAILURE: " + f.getTrace()));
        server.stop();
        // The status is 0 only when every test passed; System.exit ends the JVM even if other
        // threads are still alive.
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    @Test
    public void launch() throws Exception {
        MainActivity launcher = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The wait is capped at 20 seconds from this point.
        long end = System.currentTimeMillis() + 20_000;
        // peek leaves the intent queued, so getNextStartedActivity below still returns it. Each
        // pass sleeps 20 ms so work off the main thread, such as HTTP calls, can finish, then runs
        // whatever it posted to the main looper.
        while (shadowOf(launcher).peekNextStartedActivity() == null && System.currentTimeMillis() < end) {
            Thread.sleep(20);
            shadowOf(getMainLooper()).idle();
        }
        Intent next = shadowOf(launcher).getNextStartedActivity();
        // Reached when the deadline passes and the launcher has started nothing.
        if (next == null) throw new AssertionError("No login screen was started");
        @SuppressWarnings("unchecked")
        Class<? extends Activity> type = (Class<? extends Activity>) Class.forName(next.getComponent().getClassName());
        // The screen is built with the captured intent, so it sees the same extras the launcher
        // put in it.
        Activity screen = Robolectric.buildActivity(type, next).setup().get();
        shadowOf(getMainLooper()).idle();
        System.out.println("Reached screen: " + type.getName() + " (\"" + screen.getTitle() + "\")");

        View root = screen.getWindow().getDecorView();
        // The decor view is never attached to a real window, so it is given an exact 480×800 size
        // and laid out by hand; the bitmap uses the same size, so the drawing fills it exactly.
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        // The default is target/screen.png; FileOutputStream throws if the folder does not exist.
        String out = System.getProperty("screen.png", "target/screen.png");
        try (FileOutputStream file = new FileOutputStream(out)) {
            // PNG is lossless, so the quality argument 100 has no effect on the output.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, file);
        }
        System.out.println("Wrote " + out);
    }
}
