/*
 * Calls the analytics facade, the Play Games helper and the utility classes directly, with
 * Robolectric providing Android. Analytics output is read back from ShadowLog, where the tracker
 * used here writes each hit under its TAG, and the expected strings are compared in order. The
 * dialog, toast and timer tests build a bare Activity through activity() and check behaviour both
 * while it lives and after it is finished.
 */
package com.evtevia.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.graphics.Typeface;
import android.os.Looper;
import android.os.Parcel;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.evtevia.escapology.Game;
import com.evtevia.escapology.R;
import com.google.analytics.tracking.android.Tracker;

import ma.indoshi.android.utils.DateUtils;
import ma.indoshi.android.utils.EnumUtils;
import ma.indoshi.android.utils.RandomUtils;
import ma.indoshi.android.utils.StringUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

/** The analytics facade, the Play Games helper and the utility classes, as a caller uses them. */
@RunWith(RobolectricTestRunner.class)
public class LibraryTest {

    /**
     * Cuts each log line at its first space to drop the tracking id the tracker puts in front;
     * with a debug tracker, the "(debug)" marker would remain in the result.
     */
    private static List<String> hits() {
        List<String> hits = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            hits.add(item.msg.substring(item.msg.indexOf(' ') + 1));
        }
        return hits;
    }

    private static Activity activity() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void analyticsBuildsEachHitFromStringResources() {
        // The log is cleared after initialize, so only the hits of the calls below are compared.
        Analytics.initialize(RuntimeEnvironment.getApplication(), false);
        ShadowLog.clear();
        Analytics.setCampaign("spring");
        Analytics.setReferrer("friend");
        Analytics.sendView(R.string.ga_view_game);
        // A resource given with arguments is used as a format: game_time_pattern with 3 and 7
        // gives 3:07, with the second number padded to two digits.
        Analytics.sendView(R.string.game_time_pattern, 3, 7);
        // With no label given, the label is empty, hence the double space in the expected text;
        // events with no value send 0.
        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press);
        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press, R.string.ga_label_undo_button);
        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press, R.string.game_time_pattern, 1, 5);
        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press, "label");
        Analytics.sendEvent("shop", R.string.ga_action_purchase_request, "label", 4L);
        Analytics.sendEvent("shop", R.string.game_time_pattern, "label", 4L, 2, 9);
        Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_win_moves, "label", 12L);
        Analytics.sendTiming(R.string.ga_category_game, 1500L, R.string.ga_action_win_time, R.string.ga_label_dialog_shown);
        Analytics.sendTiming(R.string.ga_category_game, 1500L, R.string.ga_action_win_time, "label");
        assertEquals(Arrays.asList(
                "campaign: spring",
                "referrer: friend",
                "view: game",
                "view: 3:07",
                "event: ui_action / button_press /  / 0",
                "event: ui_action / button_press / undo_button / 0",
                "event: ui_action / button_press / 1:05 / 0",
                "event: ui_action / button_press / label / 0",
                "event: shop / purchase_request / label / 4",
                "event: shop / 2:09 / label / 4",
                "event: game_action / win_moves / label / 12",
                "timing: game_action / 1500 / win_time / dialog_shown",
                "timing: game_action / 1500 / win_time / label"), hits());
    }

    @Test
    public void playGamesNeverSignsInSoScoresAndTheLeaderboardAreDropped() {
        Activity activity = activity();
        PlayGamesHelper helper = new PlayGamesHelper(activity, true, false, true);
        helper.onCreate(null);
        helper.onStart();
        // Sign-in fails within onStart, so the helper's first log line is onSignInFailed() and it
        // reports not signed in.
        assertEquals("onSignInFailed()", ShadowLog.getLogsForTag(PlayGamesHelper.TAG).get(0).msg);
        assertFalse(helper.isSignedIn());

        helper.submitScore(R.string.app_name, 120);
        // While not signed in, submitScore writes nothing under the Games tag, and showLeaderBoard
        // starts no activity for result.
        assertTrue(ShadowLog.getLogsForTag("Games").isEmpty());

        helper.showLeaderBoard(R.string.app_name);
        assertNull(shadowOf(activity).getNextStartedActivityForResult());
    }

    @Test
    public void mathAndDatesRoundAsTheirCommentsSay() {
        // roundNearest picks the closer multiple: 12 is 2 from 10 but 3 from 15, 13 is the
        // reverse, and 12345 goes to 12300.
        assertEquals(10, MathUtils.roundNearest(12, 5));
        assertEquals(15, MathUtils.roundNearest(13, 5));
        assertEquals(12300, MathUtils.roundNearest(12345, 100));
        assertEquals(2.0f, MathUtils.clamp(5.0f, 0.0f, 2.0f), 0.0f);
        assertEquals(0.0f, MathUtils.clamp(-1.0f, 0.0f, 2.0f), 0.0f);
        assertEquals(1.5f, MathUtils.clamp(1.5f, 0.0f, 2.0f), 0.0f);
        // A true flag runs the position from the far end, so 0.25 gives 75. The exponential
        // results fit a squared position: 0.5² × 100 = 25, and reversed, (1 - 0.25)² × 100 =
        // 56.25.
        assertEquals(25.0f, MathUtils.linearInterpolation(0.25f, 0.0f, 100.0f, false), 0.001f);
        assertEquals(75.0f, MathUtils.linearInterpolation(0.25f, 0.0f, 100.0f, true), 0.001f);
        assertEquals(25.0f, MathUtils.expInterpolation(0.5f, 0.0f, 100.0f, false), 0.001f);
        assertEquals(56.25f, MathUtils.expInterpolation(0.25f, 0.0f, 100.0f, true), 0.001f);

        // In these cases two units are kept: 3725 s is 1 h 2 m 5 s and loses the seconds, and
        // 90000 s is 25 h, printed as 1d 1 h with that spacing.
        assertEquals("59s", DateUtils.formatEta(59));
        assertEquals("2m 5s", DateUtils.formatEta(125));
        assertEquals("1h 2m", DateUtils.formatEta(3725));
        assertEquals("1d 1 h", DateUtils.formatEta(90000));
    }

    @Test
    public void stringListsJoinParseAndTravelInParcels() {
        List<String> words = Arrays.asList("red", "green", "blue");
        assertEquals("red-green-blue", StringUtils.join(words, "-"));
        assertEquals("red-green-blue", StringUtils.join(new String[] {"red", "green", "blue"}, "-"));
        assertEquals("red-green", StringUtils.join(new LinkedHashSet<String>(Arrays.asList("red", "green")), "-"));
        // An empty set joins to an empty string, while a null list gives null.
        assertEquals("", StringUtils.join(new HashSet<String>(), "-"));
        assertNull(StringUtils.join((List<String>) null, "-"));

        List<String> parsed = StringUtils.parseStringList(StringUtils.formatStringList(words));
        assertEquals(words, parsed);
        // The parsed list accepts add, so it is mutable; formatStringList puts a comma and a space
        // between items.
        parsed.add("black");
        assertEquals("red, green, blue, black", StringUtils.formatStringList(parsed.toArray(new String[0])));
        assertTrue(StringUtils.parseStringList("").isEmpty());

        Parcel parcel = Parcel.obtain();
        StringUtils.arrayToParcel(parcel, new String[] {"a", "b"});
        EnumUtils.arrayToParcel(parcel, new Game.Direction[] {Game.Direction.UP, Game.Direction.NONE});
        // Both arrays are written in turn, so the parcel is rewound to 0 and read back in the same
        // order.
        parcel.setDataPosition(0);
        assertEquals(Arrays.asList("a", "b"), Arrays.asList(StringUtils.arrayFromParcel(parcel)));
        assertEquals(Arrays.asList(Game.Direction.UP, Game.Direction.NONE),
                Arrays.asList(EnumUtils.arrayFromParcel(parcel, Game.Direction.class)));
        parcel.recycle();

        int[] ordinals = EnumUtils.toIntArray(new Game.Direction[] {Game.Direction.DOWN, Game.Direction.LEFT});
        assertEquals(Arrays.asList(Game.Direction.DOWN, Game.Direction.LEFT),
                Arrays.asList(EnumUtils.fromIntArray(ordinals, Game.Direction.class)));
    }

    @Test
    public void randomRangesIncludeBothEnds() {
        Set<Integer> seen = new HashSet<Integer>();
        // Across 200 draws, all of 3, 4 and 5 must appear, so the int range includes both ends;
        // missing one has a chance below 3 × (2/3)^200. Each float must stay below the upper
        // bound.
        for (int i = 0; i < 200; i++) {
            seen.add(RandomUtils.getIntRange(3, 5));
            float value = RandomUtils.getFloatRange(1.0f, 2.0f);
            assertTrue(value >= 1.0f && value < 2.0f);
        }
        assertEquals(new HashSet<Integer>(Arrays.asList(3, 4, 5)), seen);
        assertEquals(4, RandomUtils.getIntRange(4, 4));
        assertEquals(2.0f, RandomUtils.getFloatRange(2.0f, 2.0f), 0.0f);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void androidHelpersShowDialogsAndToastsOnlyForALiveScreenAndSetFonts() {
        Activity activity = activity();
        AndroidUtils.alertDialog(activity, R.string.rate_request_dialog_title, R.string.rate_request_dialog_message,
                android.R.string.ok);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Escapology", shadowOf(dialog).getTitle().toString());
        // Given one button, the dialog shows only the positive one and hides the negative one as
        // GONE.
        assertEquals(View.VISIBLE, dialog.getButton(AlertDialog.BUTTON_POSITIVE).getVisibility());
        assertEquals(View.GONE, dialog.getButton(AlertDialog.BUTTON_NEGATIVE).getVisibility());
        AndroidUtils.alertDialog(activity, R.string.rate_request_dialog_title, "Text", android.R.string.ok);
        assertEquals("Text", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        AndroidUtils.toast(activity, R.string.tutorial_game_message);
        assertEquals(activity.getString(R.string.tutorial_game_message), ShadowToast.getTextOfLatestToast());

        // Once the activity is finishing, alertDialog and toast show nothing: the counts stay at
        // the two dialogs and one toast shown before.
        activity.finish();
        AndroidUtils.alertDialog(activity, R.string.rate_request_dialog_title, R.string.rate_request_dialog_message,
                android.R.string.ok, android.R.string.cancel, null, null);
        AndroidUtils.toast(activity, R.string.tutorial_game_message);
        assertEquals(2, ShadowDialog.getShownDialogs().size());
        assertEquals(1, ShadowToast.shownToastCount());

        Typeface font = Typeface.createFromAsset(activity.getAssets(), "chalkdust.ttf");
        LinearLayout outer = new LinearLayout(activity);
        LinearLayout inner = new LinearLayout(activity);
        TextView bold = new TextView(activity);
        bold.setTypeface(Typeface.DEFAULT_BOLD);
        Button plain = new Button(activity);
        inner.addView(bold);
        inner.addView(plain);
        outer.addView(inner);
        // overrideFonts walks nested groups down to each TextView, Button included; the bold view
        // still has a bold face afterwards, and the plain button takes the asset font.
        AndroidUtils.overrideFonts(activity, outer, font);
        assertTrue(bold.getTypeface().isBold());
        assertEquals(font, plain.getTypeface());
    }

    @Test
    public void theUpdateTimerCallsBackOnTheUiThreadUntilStopped() throws Exception {
        Activity activity = activity();
        final List<Boolean> onUiThread = new ArrayList<Boolean>();
        UpdateTimer timer = new UpdateTimer(activity, () -> onUiThread.add(Looper.myLooper() == Looper.getMainLooper()));
        // The second start leaves the 20 ms period running: at least three callbacks come within
        // 200 ms, which a 10000 ms period could not give.
        timer.start(20);
        timer.start(10000);
        Thread.sleep(200);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onUiThread.size() >= 3);
        assertFalse(onUiThread.contains(false));

        timer.stop();
        assertFalse(timer.isStarted());
        // Sleeping 50 ms and idling flushes callbacks posted before stop; after that, the count
        // must not grow over another 100 ms.
        Thread.sleep(50);
        shadowOf(Looper.getMainLooper()).idle();
        int updates = onUiThread.size();
        Thread.sleep(100);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(updates, onUiThread.size());

        // Finishing the activity stops the timer on its own within 100 ms, with no stop call and
        // no looper idle.
        timer.start(10);
        activity.finish();
        Thread.sleep(100);
        assertFalse(timer.isStarted());
    }

    @Test
    public void theLogDropsMessagesBelowItsLevel() {
        // Log.LEVEL is static, so it is restored in finally for later tests; at WARN, only the w
        // and e calls reach the log.
        int level = Log.LEVEL;
        try {
            Log.LEVEL = Log.WARN;
            Log.v("LibraryTest", "dropped");
            Log.d("LibraryTest", "dropped");
            Log.i("LibraryTest", "dropped", new Exception());
            Log.w("LibraryTest", "kept");
            Log.e("LibraryTest", "kept", new Exception());
            assertEquals(2, ShadowLog.getLogsForTag("LibraryTest").size());
        } finally {
            Log.LEVEL = level;
        }
    }
}
