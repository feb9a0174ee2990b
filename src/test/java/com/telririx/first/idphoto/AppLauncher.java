package com.telririx.first.idphoto;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import static org.robolectric.Shadows.shadowOf;

/**
 * The start: runs the app in its host (Robolectric) as a user would. Starts the object-store and
 * backend stand-ins and points the app at them (-Didphoto.server), starts the manifest's launcher
 * activity through the real Application, follows each activity the app starts, clicks the ids
 * named in -Dapp.click=id1,id2 on the activity in front, prints the view tree and saves a PNG.
 * A first launch shows the privacy panel (every run starts with a fresh install):
 *   mvn -q test-compile exec:exec@run -Dapp.click=btnAgreeYes,btnMy
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class AppLauncher {

    public static void main(String[] args) {
        // Runs this class through JUnit itself so a plain main() can drive it; the exit code is 0
        // only when the test passed.
        Result result = JUnitCore.runClasses(AppLauncher.class);
        result.getFailures().forEach(f -> System.err.println(f.getTrace()));
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The activity in front; start() replaces it with each activity the app launches.
     */
    private Activity front;

    @Test
    public void launch() throws Exception {
        StandIns servers = new StandIns();
        try {
            var app = RuntimeEnvironment.getApplication();
            Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
            System.out.println("application " + app.getClass().getName() + ", launching " + launch.getComponent());
            start(launch);
            settle();
            // With no -Dapp.click, split() gives one empty name, which the isBlank check skips.
            for (String name : System.getProperty("app.click", "").split(",")) {
                if (name.isBlank()) continue;
                // An unknown name gives id 0, findViewById returns null, and the click is reported
                // as false.
                int id = app.getResources().getIdentifier(name.trim(), "id", app.getPackageName());
                // Looked up on the current front, which settle() may have moved to a newly started
                // activity.
                View v = front.findViewById(id);
                System.out.println("click " + name + " on " + front.getClass().getSimpleName() + ": "
                        + (v != null && v.performClick()));
                settle();
            }
            View decor = front.getWindow().getDecorView();
            System.out.println("in front: " + front.getClass().getName());
            dump(decor, 0);
            // Drawn from the decor view's laid-out size, so the PNG matches the
            // w360dp-h640dp-xhdpi screen.
            Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
            decor.draw(new Canvas(bitmap));
            File png = new File(System.getProperty("screenshot.dir", "target/screenshots"), "app.png");
            png.getParentFile().mkdirs();
            try (FileOutputStream out = new FileOutputStream(png)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
            System.out.println("screenshot: " + png);
        } finally {
            servers.stop();
        }
    }

    /** Builds and shows the activity the intent names, which comes to the front. */
    private void start(Intent intent) throws Exception {
        Class<? extends Activity> cls =
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        System.out.println("start " + cls.getSimpleName());
        front = Robolectric.buildActivity(cls, intent).setup().get();
    }

    /** Lets replies arrive and delayed messages run, following every activity the app starts. */
    private void settle() throws Exception {
        // Each round sleeps 50 ms of real time so network replies from other threads can arrive,
        // then advances the app clock 100 ms: 40 rounds make about 4 s.
        for (int i = 0; i < 40; i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            Intent next = shadowOf(front).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                start(next);
                // A new activity restarts the count, so every activity the app starts gets its own
                // full 4 s.
                i = 0;
            }
        }
    }

    private static void dump(View v, int depth) {
        // Views that are not VISIBLE are skipped together with their whole subtree.
        if (v.getVisibility() != View.VISIBLE) return;
        String id = v.getId() == View.NO_ID ? "" : " #" + safeName(v);
        String text = v instanceof TextView ? " \"" + ((TextView) v).getText() + "\"" : "";
        System.out.println("  ".repeat(depth) + v.getClass().getSimpleName() + id + text
                + " [" + v.getLeft() + "," + v.getTop() + " " + v.getWidth() + "x" + v.getHeight() + "]");
        if (v instanceof ViewGroup) {
            ViewGroup g = (ViewGroup) v;
            for (int i = 0; i < g.getChildCount(); i++) dump(g.getChildAt(i), depth + 1);
        }
    }

    private static String safeName(View v) {
        // Ids with no resource entry, such as generated ones, fall back to their number.
        try { return v.getResources().getResourceEntryName(v.getId()); } catch (Exception e) { return "" + v.getId(); }
    }
}
