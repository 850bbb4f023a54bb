/*
 * Drives the world menu and about screens through Robolectric while changing the ProgressInfo that
 * Escapology hands out. After such a change, a test either pauses and resumes the menu or builds a
 * new gallery item through world, which shows progress as it stands at that call. Launch links are
 * resolved through the package manager as a browser intent would be, and analytics is checked
 * through hit counts. Saving is checked by calling ProgressInfo.load on the app's stored data.
 */
package com.evtevia.escapology;

import static com.evtevia.escapology.Screens.click;
import static com.evtevia.escapology.Screens.hits;
import static com.evtevia.escapology.Screens.idle;
import static com.evtevia.escapology.Screens.isVisible;
import static com.evtevia.escapology.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.TreeSet;

/** The world menu, the about screen and progress, through the screens and the Application. */
@RunWith(RobolectricTestRunner.class)
public class WorldMenuTest {

    /**
     * A null link leaves the intent with no data, which the tests use as a plain start of the
     * menu.
     */
    private static ActivityController<WorldMenuActivity> menu(Uri link) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WorldMenuActivity.class).setData(link);
        return Robolectric.buildActivity(WorldMenuActivity.class, intent).setup();
    }

    /**
     * A null convertView makes the adapter inflate a new item, so no view cached from an earlier
     * call is shown.
     */
    private static View world(WorldMenuActivity menu, int world) {
        Gallery gallery = menu.findViewById(R.id.world_gallery);
        return gallery.getAdapter().getView(world, null, gallery);
    }

    private static String worldText(WorldMenuActivity menu, int world, int id) {
        return ((TextView) world(menu, world).findViewById(id)).getText().toString();
    }

    /**
     * Every level gets 1000 ms and 5 moves; for world 0 this is worth the 15 stars asserted in the
     * first test.
     */
    private static void finishWorld(int world) {
        for (int level = 0; level < WorldLevelManager.getLevelCount(world); level++) {
            Escapology.getProgressInfo().setLevelFinished(world, level, 1000, 5);
        }
    }

    @Test
    public void theWorldMenuOpensWorldsAsStarsAreEarned() {
        ActivityController<WorldMenuActivity> screen = menu(null);
        WorldMenuActivity menu = screen.get();
        ViewGroup intro = menu.findViewById(R.id.intro_view);
        assertTrue(isVisible(intro.getChildAt(0)));
        // idle(2000) lets the intro's timed steps run until both checked children are hidden.
        idle(2000);
        assertFalse(isVisible(intro.getChildAt(0)));
        assertFalse(isVisible(intro.getChildAt(1)));

        Gallery gallery = menu.findViewById(R.id.world_gallery);
        // World 1 needs 9 stars, so with none earned this click starts nothing.
        gallery.performItemClick(world(menu, 1), 1, 1);
        assertNull(shadowOf(menu).getNextStartedActivity());

        finishWorld(0);
        // The star count and items change only after pause and resume; 15 stars now exceed world
        // 1's 9, so the click below opens it.
        screen.pause().resume();
        assertEquals("Total 15", text(menu, R.id.star_count));
        assertEquals("New York", worldText(menu, 1, R.id.name_text_view));
        assertEquals("0/32", worldText(menu, 1, R.id.stars_text_view));
        gallery.performItemClick(world(menu, 1), 1, 1);
        Intent next = shadowOf(menu).getNextStartedActivity();
        assertEquals(LevelMenuActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(1, next.getIntExtra("worldID", -1));

        // World 4 is for sale: a click opens no screen and sends one purchase request hit for the
        // levelpack1 product.
        gallery.performItemClick(world(menu, 4), 4, 4);
        assertNull(shadowOf(menu).getNextStartedActivity());
        assertEquals(1, hits("purchase_request / com.evtevia.escapology.iap.levelpack1"));
    }

    @Test
    public void eachWorldShowsWhetherItIsOpenShortOfStarsOrForSale() {
        finishWorld(0);
        WorldMenuActivity menu = menu(null).get();
        View open = world(menu, 0);
        assertEquals("Rio", ((TextView) open.findViewById(R.id.name_text_view)).getText().toString());
        assertEquals("15/15", ((TextView) open.findViewById(R.id.stars_text_view)).getText().toString());
        assertEquals(R.drawable.w8,
                shadowOf(((ImageView) open.findViewById(R.id.world_image_view)).getDrawable()).getCreatedFromResId());

        View locked = world(menu, 2);
        assertEquals("", ((TextView) locked.findViewById(R.id.name_text_view)).getText().toString());
        // World 2 needs 28 stars and world 0 gave 15, so 28 - 15 = 13 remain, shown on the stars
        // line while the name is blank.
        assertEquals("13 to unlock", ((TextView) locked.findViewById(R.id.stars_text_view)).getText().toString());
        assertEquals(R.drawable.locked_world, shadowOf(locked.getBackground()).getCreatedFromResId());
        assertEquals(R.drawable.star_gray,
                shadowOf(((ImageView) locked.findViewById(R.id.star_image_view)).getDrawable()).getCreatedFromResId());

        View forSale = world(menu, 6);
        assertEquals("Level pack", ((TextView) forSale.findViewById(R.id.stars_text_view)).getText().toString());
        assertEquals(R.drawable.purchase_world, shadowOf(forSale.getBackground()).getCreatedFromResId());
        assertFalse(isVisible(forSale.findViewById(R.id.star_image_view)));

        // With levelsEnabled set, world 6 shows as an ordinary world; worldText builds a new item,
        // so no resume is needed.
        Escapology.getProgressInfo().levelsEnabled = true;
        assertEquals("Istanbul", worldText(menu, 6, R.id.name_text_view));
        assertEquals("0/49", worldText(menu, 6, R.id.stars_text_view));
    }

    /**
     * Asks which activities accept the link as a browser's ACTION_VIEW with CATEGORY_BROWSABLE and
     * requires exactly one, the world menu; it then makes the intent explicit and launches that
     * screen with the link as its data.
     */
    private static void open(String link) {
        Application app = RuntimeEnvironment.getApplication();
        Intent view = new Intent(Intent.ACTION_VIEW, Uri.parse(link)).addCategory(Intent.CATEGORY_BROWSABLE);
        List<ResolveInfo> found = app.getPackageManager().queryIntentActivities(view, 0);
        assertEquals(1, found.size());
        ActivityInfo screen = found.get(0).activityInfo;
        assertEquals(WorldMenuActivity.class.getName(), screen.name);
        view.setClassName(screen.packageName, screen.name);
        Robolectric.buildActivity(WorldMenuActivity.class, view).setup();
    }

    @Test
    public void aLaunchLinkOpensTheWorldMenuAndGoesToAnalytics() {
        // The referrer query value goes out as a referrer hit, and a path under open goes out as a
        // campaign that keeps its leading slash. Only one referrer hit exists after all three
        // links, so the campaign link's referrer value sent none.
        open("escapology://invite?referrer=friend");
        assertEquals(1, hits("referrer: friend"));
        open("escapology://open/spring?utm_source=news&referrer=friend");
        assertEquals(1, hits("campaign: /spring"));
        open("escapology://open/other");
        assertEquals(1, hits("campaign: /other"));
        assertEquals(1, hits("referrer:"));
    }

    @Test
    public void theAboutButtonOpensTheAboutScreen() {
        WorldMenuActivity menu = menu(null).get();
        click(menu, R.id.start_about_button);
        Intent about = shadowOf(menu).getNextStartedActivity();
        assertEquals(AboutActivity.class.getName(), about.getComponent().getClassName());
        AboutActivity screen = Robolectric.buildActivity(AboutActivity.class, about).setup().get();
        View content = screen.findViewById(android.R.id.content);
        assertEquals(screen.getString(R.string.about_text),
                ((TextView) ((ViewGroup) content).getChildAt(0)).getText().toString());
    }

    @Test
    public void progressIsSavedWhenAScreenPausesAndLoadedAtTheNextStart() {
        ActivityController<WorldMenuActivity> screen = menu(null);
        // Progress is changed on the live object and then the screen pauses; the load below reads
        // what was written on that pause.
        ProgressInfo progress = Escapology.getProgressInfo();
        // One world 1 level gives 2 stars, which are both the total and world 1's count.
        progress.setLevelFinished(1, 3, 4000, 7);
        progress.undoEnabled = true;
        progress.levelTutorialDisabled = true;
        screen.pause();

        Application app = RuntimeEnvironment.getApplication();
        ProgressInfo loaded = ProgressInfo.load(app);
        assertTrue(loaded.isLevelFinished(1, 3));
        assertFalse(loaded.isLevelFinished(1, 2));
        assertEquals(2, loaded.stars);
        assertEquals(2, loaded.getWorldStars(1));
        assertTrue(loaded.undoEnabled);
        assertFalse(loaded.adsDisabled);
        assertTrue(loaded.levelTutorialDisabled);
        assertFalse(loaded.gameTutorialDisabled);

        // Progress saved by a version with one world of one level gets the worlds and levels added since.
        Escapology.getSharedPreferences().edit().putString(Preferences.PROGRESS_INFO,
                "{\"worlds\":[{\"levels\":[{\"finished\":true,\"minTime\":900,\"minMoves\":4}],\"stars\":1,"
                        + "\"starsPerLevel\":1}],\"stars\":1}").commit();
        // The one-world JSON is padded out: world 0 level 14 and world 6 exist and start empty.
        // Finishing level 14 raises stars from 1 to 2, so a world 0 level counts one.
        ProgressInfo old = ProgressInfo.load(app);
        assertTrue(old.isLevelFinished(0, 0));
        assertFalse(old.isLevelFinished(0, 14));
        assertEquals(0, old.getWorldStars(6));
        old.setLevelFinished(0, 14, 1000, 5);
        assertEquals(2, old.stars);
    }

    @Test
    public void oldProgressIsImportedWhenNoneIsSaved() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        app.getSharedPreferences(Preferences.NAME, 0).edit()
                .putInt(Preferences.STARS, 17)
                .putBoolean(Preferences.ADS_DISABLED, true)
                .putBoolean(Preferences.TUTORIAL_LEVEL_VALID, false)
                .commit();
        ArrayList<TreeSet<Integer>> finished = new ArrayList<TreeSet<Integer>>();
        for (int world = 0; world < WorldLevelManager.WORLD_COUNT; world++) {
            finished.add(new TreeSet<Integer>());
        }
        finished.get(0).addAll(Arrays.asList(0, 1, 2));
        finished.get(2).add(5);
        try (ObjectOutputStream out = new ObjectOutputStream(
                app.openFileOutput(Preferences.FINISHED_LEVELS_FILENAME, 0))) {
            out.writeObject(finished);
        }

        ProgressInfo imported = ProgressInfo.load(app);
        assertTrue(imported.isLevelFinished(0, 2));
        assertTrue(imported.isLevelFinished(2, 5));
        assertFalse(imported.isLevelFinished(0, 3));
        // The stored 17 is not used; stars are counted from finished levels, three in world 0 at 1
        // each plus world 2 level 5 at 3, giving 6.
        assertEquals(3 + 3, imported.stars);
        assertTrue(imported.adsDisabled);
        assertFalse(imported.undoEnabled);
        // TUTORIAL_LEVEL_VALID false comes back as levelTutorialDisabled true.
        assertTrue(imported.levelTutorialDisabled);

        // Saved progress wins over the old format.
        imported.save();
        // With the old file deleted, the level can only come from the JSON that save wrote.
        app.deleteFile(Preferences.FINISHED_LEVELS_FILENAME);
        assertTrue(ProgressInfo.load(app).isLevelFinished(2, 5));
    }

    @Test
    public void starsUnlockWorldsAndCountOncePerLevelWithTheBestTimeAndMovesKept() {
        // Worlds 0 to 3 open at 0, 9, 28 and 57 stars; world 3 is earned with stars, while world 4
        // is bought.
        assertEquals(0, WorldLevelManager.getStarsNeeded(0));
        assertEquals(9, WorldLevelManager.getStarsNeeded(1));
        assertEquals(28, WorldLevelManager.getStarsNeeded(2));
        assertEquals(57, WorldLevelManager.getStarsNeeded(3));
        assertFalse(WorldLevelManager.worldIsPurchasable(3));
        assertTrue(WorldLevelManager.worldIsPurchasable(4));

        ProgressInfo progress = new ProgressInfo();
        // The same level finished twice counts its 3 stars once; the best time, 5000 ms, and the
        // best moves, 4, are each kept although they come from different runs.
        progress.setLevelFinished(2, 0, 5000, 9);
        progress.setLevelFinished(2, 0, 7000, 4);
        assertEquals(3, progress.stars);
        assertEquals(3, progress.getWorldStars(2));
        for (int level = 1; level < WorldLevelManager.getLevelCount(2); level++) {
            // The world stays unfinished until its last level is done.
            assertFalse(progress.isWorldFinished(2));
            progress.setLevelFinished(2, level, 1000, 1);
        }
        assertTrue(progress.isWorldFinished(2));
        // 48 stars at 3 per level means 16 levels; the totals are 5000 + 15 × 1000 = 20000 ms and
        // 4 + 15 × 1 = 19 moves.
        assertEquals(48, progress.stars);
        // The world's totals add up each level's best time and best moves, kept apart.
        String json = progress.toString();
        assertTrue(json, json.contains("\"finished\":true,\"stars\":48,\"minTime\":20000,\"minMoves\":19"));
    }
}
