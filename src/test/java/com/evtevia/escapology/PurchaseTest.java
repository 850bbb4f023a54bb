/*
 * Exercises purchases, ads and end-of-world dialogs across real screens. store() feeds a purchase
 * state straight into the billing manager and runs the main looper, so broadcasts reach every open
 * screen. finishLevels() seeds progress, while answer() and dialogTitle() act on the latest alert
 * dialog. Assertions read ProgressInfo flags, analytics hits, log lines tagged Chartboost or with
 * a billing class name, started intents and saved preferences.
 */
package com.evtevia.escapology;

import static com.evtevia.escapology.Screens.click;
import static com.evtevia.escapology.Screens.hits;
import static com.evtevia.escapology.Screens.idle;
import static com.evtevia.escapology.Screens.play;
import static com.evtevia.escapology.Screens.start;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.widget.Gallery;
import android.widget.TextView;

import com.chartboost.sdk.Chartboost;

import net.robotmedia.billing.model.Transaction.PurchaseState;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

import java.lang.reflect.Field;

/**
 * Purchases, ads and the rating and level pack dialogs. The store is played by calling the billing
 * manager's own callbacks; the billing and ad services are the stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class PurchaseTest {
    private static final String LEVEL_PACK = EscapologyBillingManager.Product.LEVEL_PACK_1;

    @Before
    public void noAdShownYet() throws Exception {
        // The ad gap, the ad count and the shared ad service outlive a screen, so they are reset.
        setStatic(BaseActivity.class, "mAdTimestamp", 0L);
        setStatic(BaseActivity.class, "mAdCount", 0L);
        setStatic(Chartboost.class, "sInstance", null);
    }

    private static void setStatic(Class<?> type, String name, Object value) throws Exception {
        // getDeclaredField reaches private fields. set(null, …) works because each field named
        // here is static.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(null, value);
    }

    private static void store(String item, PurchaseState state) {
        Escapology.getBillingManager().onPurchaseStateChanged(item, state, "order-1");
        // Idling the main looper delivers what the manager posted, such as the purchase-change
        // broadcast, before the test asserts.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static void finishLevels(int world, int count) {
        for (int level = 0; level < count; level++) {
            Escapology.getProgressInfo().setLevelFinished(world, level, 1000, 5);
        }
    }

    private static void answer(int button) {
        ShadowAlertDialog.getLatestAlertDialog().getButton(button).performClick();
        // A short idle lets the button's result, such as a started activity or a finish, take
        // effect.
        idle(10);
    }

    private static String dialogTitle() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // Returns null when no dialog has been shown since the last reset.
        return dialog == null ? null : shadowOf(dialog).getTitle().toString();
    }

    @Test
    public void aBoughtLevelPackOpensWorldsOnEveryOpenScreen() {
        ActivityController<WorldMenuActivity> screen =
                Robolectric.buildActivity(WorldMenuActivity.class).setup();
        WorldMenuActivity menu = screen.get();
        Gallery gallery = menu.findViewById(R.id.world_gallery);
        // World 5 is locked without the level pack, so clicking it requests the pack purchase
        // instead of opening the world.
        gallery.performItemClick(gallery.getAdapter().getView(5, null, gallery), 5, 5);
        assertEquals(1, hits("purchase_request / " + LEVEL_PACK));
        assertTrue(hits("purchase_response_billing_unavailable / " + LEVEL_PACK) > 0);
        assertFalse(Escapology.getProgressInfo().levelsEnabled);
        // A second open screen, so the purchase broadcast has two receivers.
        start(GameActivity.class, 0, 0);

        store(LEVEL_PACK, PurchaseState.PURCHASED);
        assertTrue(Escapology.getProgressInfo().levelsEnabled);
        // Two log lines under that tag, one from onPurchaseStateChanged on each open screen.
        assertEquals(2, ShadowLog.getLogsForTag("com.evtevia.escapology.InAppBillingActivity").size());
        // The gallery keeps world 5 selected. A click now starts that world instead of asking for
        // a purchase.
        assertEquals(5, gallery.getSelectedItemPosition());
        TextView name = gallery.getSelectedView().findViewById(R.id.name_text_view);
        assertEquals("Agra", name.getText().toString());
        gallery.performItemClick(gallery.getSelectedView(), 5, 5);
        assertEquals(5, shadowOf(menu).getNextStartedActivity().getIntExtra("worldID", -1));

        // Pausing the menu writes progress to the default preferences as JSON that includes the
        // pack flag.
        screen.pause();
        String saved = PreferenceManager.getDefaultSharedPreferences(menu)
                .getString(Preferences.PROGRESS_INFO, "");
        assertTrue(saved, saved.contains("\"levelsEnabled\":true"));
    }

    @Test
    public void purchasesAndRefundsSetAndClearTheirFlagsOnly() {
        ProgressInfo progress = Escapology.getProgressInfo();
        store(EscapologyBillingManager.Product.NOADS, PurchaseState.PURCHASED);
        store(EscapologyBillingManager.Product.UNDOREDO, PurchaseState.PURCHASED);
        assertTrue(progress.adsDisabled);
        assertTrue(progress.undoEnabled);
        assertFalse(progress.levelsEnabled);

        // Refunded clears ads-disabled, cancelled leaves undo enabled, and expired leaves the pack
        // off. An unknown item id changes no flag.
        store(EscapologyBillingManager.Product.NOADS, PurchaseState.REFUNDED);
        store(EscapologyBillingManager.Product.UNDOREDO, PurchaseState.CANCELLED);
        store(LEVEL_PACK, PurchaseState.EXPIRED);
        store("com.evtevia.escapology.iap.unknown", PurchaseState.PURCHASED);
        assertFalse(progress.adsDisabled);
        assertTrue(progress.undoEnabled);
        assertFalse(progress.levelsEnabled);
        assertEquals(1, hits("purchase_state_refunded / com.evtevia.escapology.iap.noads"));
        assertEquals(1, hits("purchase_state_cancelled / com.evtevia.escapology.iap.undoredo"));
        assertEquals(1, hits("purchase_state_expired / " + LEVEL_PACK));
    }

    @Test
    public void transactionsAreRestoredOnce() {
        Application app = RuntimeEnvironment.getApplication();
        // The application's billing manager has already restored transactions at startup and
        // recorded that in preferences.
        assertTrue(PreferenceManager.getDefaultSharedPreferences(app)
                .getBoolean(AbstractBillingManager.KEY_TRANSACTIONS_RESTORED, false));
        int restored = ShadowLog.getLogsForTag("com.evtevia.escapology.AbstractBillingManager").size();
        assertTrue(restored > 0);
        // A second manager finds the flag set and logs nothing more, so the log count is
        // unchanged.
        new EscapologyBillingManager(app);
        assertEquals(restored, ShadowLog.getLogsForTag("com.evtevia.escapology.AbstractBillingManager").size());
    }

    @Test
    public void aWinShowsAnInterstitialThatBackClosesAndTheFirstOffersNoAds() {
        ActivityController<GameActivity> screen = start(GameActivity.class, 0, 0);
        GameActivity game = screen.get();
        play(game, "UU");
        // The win after two swipes shows exactly one interstitial.
        assertEquals(1, ShadowLog.getLogsForTag("Chartboost").stream()
                .filter(item -> item.msg.equals("showInterstitial()")).count());

        // Back closes the ad, not the screen. The first ad is then followed by the "No ads" offer.
        game.onBackPressed();
        assertFalse(game.isFinishing());
        assertEquals("No ads", dialogTitle());
        answer(AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer requests the no-ads purchase.
        assertEquals(1, hits("purchase_request / com.evtevia.escapology.iap.noads"));

        // Within 30 s of the last ad, a win brings none.
        idle(1500);
        play(game, "RRD");
        assertTrue(game.mGame.isWin);
        game.onBackPressed();
        // With no ad open, back finishes the screen.
        assertTrue(game.isFinishing());
    }

    @Test
    public void theNoAdsOfferFollowsTheFirstAndEveryFifthAdAfterIt() throws Exception {
        GameActivity game = start(GameActivity.class, 0, 0).get();
        // Looked up after the screen starts, since the @Before step clears the shared instance.
        Chartboost ads = Chartboost.sharedChartboost();
        for (int ad = 1; ad <= 6; ad++) {
            // Zeroing the timestamp each round removes the 30 s gap, so every round can show an
            // ad.
            setStatic(BaseActivity.class, "mAdTimestamp", 0L);
            ShadowAlertDialog.reset();
            ads.showInterstitial();
            ads.showInterstitial();
            // The two back presses show that one ad is open, even after two show calls: the first
            // closes it and the second finds nothing.
            assertTrue(ads.onBackPressed());
            assertFalse(ads.onBackPressed());
            // Rounds 1 and 6, the first ad and the fifth after it, end with the offer. The other
            // rounds show no dialog.
            assertEquals("ad " + ad, ad == 1 || ad == 6 ? "No ads" : null, dialogTitle());
        }
        assertFalse(game.isFinishing());
    }

    @Test
    public void withNoAdsBoughtTheScreensMakeNoAdCalls() {
        Escapology.getProgressInfo().adsDisabled = true;
        ActivityController<GameActivity> screen = start(GameActivity.class, 0, 0);
        // A win, a back press and a full teardown, none of which may reach the ad service.
        play(screen.get(), "UU");
        screen.get().onBackPressed();
        screen.pause().stop().destroy();
        assertTrue(ShadowLog.getLogsForTag("Chartboost").isEmpty());
    }

    @Test
    public void finishingWorldsZeroAndOneAsksForARatingAtTheWorldsEnd() {
        // World 1's 16 levels and world 0's levels 0–13 are finished, so winning level 14
        // completes both worlds.
        finishLevels(1, 16);
        finishLevels(0, 14);
        GameActivity game = start(GameActivity.class, 0, 14).get();
        play(game, "LLUULURR");
        idle(1500);
        assertEquals("Rate Escapology", dialogTitle());
        assertFalse(game.isFinishing());

        answer(AlertDialog.BUTTON_POSITIVE);
        Intent rate = shadowOf(game).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // Accepting the rating opens the store page from the google_play_uri string and finishes
        // the screen.
        assertEquals(Uri.parse(game.getString(R.string.google_play_uri)), rate.getData());
        assertTrue(game.isFinishing());
    }

    @Test
    public void finishingWorldsZeroToThreeOffersTheLevelPackAtTheWorldsEnd() {
        // Worlds 0–2 are complete and world 3 lacks only level 9, which this test wins.
        finishLevels(0, 15);
        finishLevels(1, 16);
        finishLevels(2, 16);
        finishLevels(3, 9);
        GameActivity game = start(GameActivity.class, 3, 9).get();
        play(game, "DRUUUULL");
        idle(1500);

        assertEquals("Level pack", dialogTitle());
        assertFalse(game.isFinishing());

        answer(AlertDialog.BUTTON_POSITIVE);
        // Accepting the offer requests the level pack purchase and finishes the screen.
        assertEquals(1, hits("purchase_request / " + LEVEL_PACK));
        assertTrue(game.isFinishing());
    }

    @Test
    public void aDueDialogIsShownOnceForItsWinAndTheRatingComesFirst() {
        finishLevels(1, 16);
        finishLevels(2, 16);
        // World 3 is complete too, so this win meets the conditions for both the rating and the
        // level pack offer.
        finishLevels(3, 10);
        finishLevels(0, 13);
        // Level 14 is finished and 13 is not, so winning 13 completes world 0 without being its
        // last level.
        Escapology.getProgressInfo().setLevelFinished(0, 14, 1000, 5);
        GameActivity game = start(GameActivity.class, 0, 13).get();
        play(game, "UURR");
        idle(1500);
        AlertDialog rating = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Rate Escapology", dialogTitle());
        // Cancelling, rather than answering, leaves the screen open.
        rating.cancel();
        assertFalse(game.isFinishing());

        click(game, R.id.restart_button);
        idle(1500);
        // After the restart no new dialog appears; the latest is still the cancelled rating.
        assertSame(rating, ShadowAlertDialog.getLatestAlertDialog());

        // A level won before asks for nothing.
        ShadowAlertDialog.reset();
        GameActivity again = start(GameActivity.class, 0, 0).get();
        play(again, "UU");
        idle(1500);
        assertNull(dialogTitle());
    }
}
