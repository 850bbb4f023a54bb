/*
 * Follows the real start path: the launcher class is found from the package manager's launch
 * intent and run, and the main looper is pumped until that screen starts another. The world menu
 * is then built from the very intent that screen sent. After two seconds of looper time, its texts
 * are gathered through texts and checked. The decor view is then drawn into a bitmap and saved as
 * a PNG.
 */
package com.evtevia.escapology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

/**
 * The start: the manifest's Application, then its launcher activity, which hands over to the
 * world menu. Prints the world menu's texts and saves a picture of it to target/world_menu.png.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void startsAtTheSplashAndOpensTheWorldMenu() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        assertTrue(app instanceof Escapology);

        // Class.forName and asSubclass load the manifest's launcher by name, so a launcher that is
        // not an Activity fails here with a ClassCastException.
        Intent launch = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher =
                Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
        Activity splash = Robolectric.buildActivity(launcher, launch).setup().get();

        Intent next = null;
        // Each round sleeps 50 ms of real time and then runs what the main looper has ready, for
        // at most 100 rounds, about five seconds; with no start in that time, next stays null and
        // the check below fails on it.
        for (int waited = 0; next == null && waited < 5000; waited += 50) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertEquals(WorldMenuActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        WorldMenuActivity menu = Robolectric.buildActivity(WorldMenuActivity.class, next).setup().get();
        // idleFor moves the looper clock two seconds ahead, so posts delayed that long run before
        // the views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        Gallery gallery = menu.findViewById(R.id.world_gallery);
        StringBuilder shown = new StringBuilder();
        for (int world = 0; world < gallery.getAdapter().getCount(); world++) {
            shown.append(texts(gallery.getAdapter().getView(world, null, gallery))).append('\n');
        }
        shown.append(texts(menu.findViewById(R.id.star_count))).append('\n');
        shown.append(texts(menu.findViewById(R.id.start_about_button))).append('\n');
        System.out.print(shown);
        // Empty texts are dropped, so a world with a blank name adds only its star line, as world
        // 1 gives just "9 to unlock".
        assertTrue(shown.toString().startsWith("Rio 0/15\n9 to unlock\n"));
        assertTrue(shown.toString().contains("Level pack\nLevel pack\nLevel pack\nTotal 0\n"));

        View root = menu.getWindow().getDecorView();
        Bitmap picture = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(picture));
        File file = new File("target/world_menu.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + file.getAbsolutePath());
    }

    /**
     * Depth-first: a TextView, Button included, gives its own text, a ViewGroup joins its
     * children's non-empty texts with one space, and any other view gives an empty string.
     */
    private static String texts(View view) {
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        StringBuilder builder = new StringBuilder();
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                String text = texts(group.getChildAt(i));
                if (!text.isEmpty()) {
                    builder.append(builder.length() > 0 ? " " : "").append(text);
                }
            }
        }
        return builder.toString();
    }
}
