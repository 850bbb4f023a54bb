/*
 * Drives the real screens under Robolectric with the Screens helpers. start() opens an activity
 * with worldID and levelID extras, and play() turns letters into swipes on the game view.
 * Assertions read view text, the Game held in GameActivity.mGame, the shared ProgressInfo and the
 * analytics hits counted by Screens.hits. One test loads every bundled level through
 * WorldLevelManager, and another draws a GameView into a bitmap. Progress and billing live in
 * Escapology statics, so a test seeds progress before it starts the screen that reads it.
 */
package com.evtevia.escapology;

import static com.evtevia.escapology.Screens.click;
import static com.evtevia.escapology.Screens.hits;
import static com.evtevia.escapology.Screens.idle;
import static com.evtevia.escapology.Screens.play;
import static com.evtevia.escapology.Screens.start;
import static com.evtevia.escapology.Screens.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Point;
import android.view.View;
import android.widget.GridView;
import android.widget.ListAdapter;

import com.evtevia.escapology.widget.GameView;
import com.evtevia.escapology.widget.StarsView;

import net.robotmedia.billing.model.Transaction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/** Level menu, play, undo/redo, restart and give-up, through the screens as the app joins them. */
@RunWith(RobolectricTestRunner.class)
public class PlayTest {

    @Test
    public void everyLevelLoadsIntoASquareBoardWithBallsAndDestinations() throws Exception {
        WorldLevelManager levels = new WorldLevelManager(RuntimeEnvironment.getApplication());
        for (int world = 0; world < WorldLevelManager.WORLD_COUNT; world++) {
            for (int level = 0; level < WorldLevelManager.getLevelCount(world); level++) {
                Game game = levels.loadLevel(world, level);
                // The level's items are only placed in board and balls after restart().
                game.restart();
                int destinations = 0;
                // Counts cells that contain a destination, at most one per cell. It does not count
                // destination items.
                for (int i = 0; i < game.board.mCells.size(); i++) {
                    destinations += game.board.mCells.get(i).contains(Items.DESTINATION) ? 1 : 0;
                }
                String name = world + "-" + level;
                assertEquals(name, game.board.mWidth, game.board.mHeight);
                assertFalse(name, game.balls.isEmpty());
                // With fewer destinations than balls a level could never be won.
                assertTrue(name, destinations >= game.balls.size());
            }
        }
    }

    @Test
    public void theLevelMenuShowsTheWorldsLevelsAndStartsOne() {
        Escapology.getProgressInfo().setLevelFinished(3, 2, 1000, 5);
        // World 3's menu shows the title "Bonus" and, as its first screen, the tutorial toast.
        LevelMenuActivity menu = start(LevelMenuActivity.class, 3, 0).get();
        assertEquals("Bonus", text(menu, R.id.world_title));
        assertEquals(menu.getString(R.string.tutorial_level_message), ShadowToast.getTextOfLatestToast());

        GridView grid = menu.findViewById(R.id.level_grid);
        ListAdapter cells = grid.getAdapter();
        // Positions are 0-based and labels 1-based: position 9 reads "10". Position 10 of the 16
        // is blank and cannot be chosen.
        assertEquals(16, cells.getCount());
        assertEquals("10", cellText(cells, 9, grid));
        assertEquals("", cellText(cells, 10, grid));
        assertFalse(cells.isEnabled(10));
        // Only level 2 was marked finished above, so only its cell shows the passed image.
        assertTrue(Screens.isVisible(cells.getView(2, null, grid).findViewById(R.id.level_item_passed_image)));
        assertFalse(Screens.isVisible(cells.getView(3, null, grid).findViewById(R.id.level_item_passed_image)));
        StarsView stars = menu.findViewById(R.id.stars_view);
        // The stars row has one view per star of the world's rating. With one level finished none
        // is shiny.
        assertEquals(WorldLevelManager.STAR_RATINGS[3], stars.getChildCount());
        for (int star = 0; star < stars.getChildCount(); star++) {
            assertFalse(Screens.isVisible(stars.getChildAt(star).findViewById(R.id.star_view_shiny)));
        }

        // Clicking position 3 starts GameActivity with the same extra keys that Screens.start
        // uses.
        grid.performItemClick(cells.getView(3, null, grid), 3, 3);
        Intent game = shadowOf(menu).getNextStartedActivity();
        assertEquals(GameActivity.class.getName(), game.getComponent().getClassName());
        assertEquals(3, game.getIntExtra("worldID", -1));
        assertEquals(3, game.getIntExtra("levelID", -1));

        // The tutorial is shown once; a finished world shows its stars filled.
        for (int level = 0; level < WorldLevelManager.getLevelCount(1); level++) {
            Escapology.getProgressInfo().setLevelFinished(1, level, 1000, 5);
        }
        // The toast count before the world 1 menu opens. An unchanged count afterwards means that
        // menu showed no toast.
        int toasts = ShadowToast.shownToastCount();
        LevelMenuActivity finished = start(LevelMenuActivity.class, 1, 0).get();
        assertEquals(toasts, ShadowToast.shownToastCount());
        assertTrue(((StarsView) finished.findViewById(R.id.stars_view)).isFilled());
    }

    /**
     * Native graphics mode makes drawing really fill the bitmap's pixels, which the alpha checks
     * rely on.
     */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aBoardWiderThanItIsHighIsDrawnCellByCell() {
        Game game = new Game(0, 0, 1, 3, 2);
        game.initialBoard.add(Items.DESTINATION, new Point(2, 1));
        GameView view = new GameView(RuntimeEnvironment.getApplication());
        view.setGame(game);
        // Both measure specs are EXACTLY 300 px, so the view gets a 300x300 area for a 3-column,
        // 2-row board.
        view.measure(View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(300, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 300, 300);
        Bitmap frame = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(frame));
        // Three columns of 100 px: the destination fills x 200-300 in the second row, nothing below.
        assertEquals(255, Color.alpha(frame.getPixel(250, 150)));
        // y 250 lies below the two 100 px rows, where no cell is drawn.
        assertTrue(Color.alpha(frame.getPixel(250, 250)) < 255);
    }

    private static String cellText(ListAdapter cells, int position, View parent) {
        // Builds a fresh cell view for the position and reads its label text.
        return ((android.widget.TextView) cells.getView(position, null, (GridView) parent)
                .findViewById(R.id.level_item_text)).getText().toString();
    }

    @Test
    public void swipesWinALevelAndTheNextOneFollows() throws Exception {
        GameActivity game = start(GameActivity.class, 0, 0).get();
        // Levels are numbered from 1 in the title, so level 0 of world 0 reads "Rio - 1".
        assertEquals("Rio - 1", text(game, R.id.title_text_view));
        assertEquals("0 moves", text(game, R.id.moves_text_view));
        assertEquals("0:00", text(game, R.id.time_text_view));

        play(game, "U");
        assertEquals("1 move", text(game, R.id.moves_text_view));
        // The clock text changes to "0:01" only after a real second has passed (the sleep) and the
        // main looper has run its pending update (idle).
        Thread.sleep(1100);
        idle(10);
        assertEquals("0:01", text(game, R.id.time_text_view));

        play(game, "U");
        assertTrue(game.mGame.isWin);
        ProgressInfo progress = Escapology.getProgressInfo();
        assertTrue(progress.isLevelFinished(0, 0));
        assertEquals(WorldLevelManager.STAR_RATINGS[0], progress.stars);
        // One win hit, ending with the move count of 2.
        assertEquals(1, hits("win_moves / new:00:00 / 2"));

        // 1.5 s of looper time lets the delayed switch to the next level run.
        idle(1500);
        assertEquals("Rio - 2", text(game, R.id.title_text_view));
        assertEquals("0 moves", text(game, R.id.moves_text_view));
        assertFalse(game.mGame.isWin);
    }

    @Test
    public void theWorldsLastLevelClosesTheScreen() {
        // Level 14 is the last of world 0's 15 levels, so winning it closes the screen instead of
        // loading another level.
        ActivityController<GameActivity> screen = start(GameActivity.class, 0, 14);
        play(screen.get(), "LLUULURR");
        assertTrue(screen.get().mGame.isWin);
        idle(1500);
        assertTrue(screen.get().isFinishing());
    }

    @Test
    public void undoAndRedoNeedTheirPurchaseThenWalkTheHistory() {
        GameActivity game = start(GameActivity.class, 0, 0).get();
        play(game, "U");
        // Undo without the purchase starts a purchase request. In the test billing is unavailable,
        // so the move is not undone and undoEnabled stays false.
        click(game, R.id.undo_button);
        assertEquals("1 move", text(game, R.id.moves_text_view));
        assertEquals(1, hits("purchase_request / com.evtevia.escapology.iap.undoredo"));
        assertTrue(hits("purchase_response_billing_unavailable / com.evtevia.escapology.iap.undoredo") > 0);
        assertFalse(Escapology.getProgressInfo().undoEnabled);

        // Calls the manager's store callback directly, as if the purchase had completed.
        Escapology.getBillingManager().onPurchaseStateChanged(
                EscapologyBillingManager.Product.UNDOREDO, Transaction.PurchaseState.PURCHASED, "order");
        assertTrue(game.findViewById(R.id.undo_button).isEnabled());
        assertFalse(game.findViewById(R.id.redo_button).isEnabled());
        click(game, R.id.undo_button);
        assertEquals("0 moves", text(game, R.id.moves_text_view));
        // Undo puts the ball back on (2,2), where it stood before the "U" swipe moved it to (2,1).
        assertEquals(new Point(2, 2), game.mGame.balls.get(0));
        assertFalse(game.findViewById(R.id.undo_button).isEnabled());
        assertTrue(game.findViewById(R.id.redo_button).isEnabled());

        click(game, R.id.redo_button);
        assertEquals("1 move", text(game, R.id.moves_text_view));
        assertEquals(new Point(2, 1), game.mGame.balls.get(0));
        assertFalse(game.findViewById(R.id.redo_button).isEnabled());
    }

    @Test
    public void restartReloadsTheSameLevel() {
        GameActivity game = start(GameActivity.class, 0, 1).get();
        Game before = game.mGame;
        play(game, "R");
        assertEquals("1 move", text(game, R.id.moves_text_view));

        click(game, R.id.restart_button);
        // Restart takes effect after a delay, so the looper is advanced before checking.
        idle(1000);
        assertNotNull(game.mGame);
        // Restart creates a new Game object rather than rewinding the old one.
        assertTrue(before != game.mGame);
        assertEquals("Rio - 2", text(game, R.id.title_text_view));
        assertEquals("0 moves", text(game, R.id.moves_text_view));
        // The first history entry of the old game holds the starting balls, which the new game
        // must match.
        assertEquals(before.history.get(0).getBalls(), game.mGame.balls);
    }

    @Test
    public void leavingAnUnfinishedLevelGivesUp() {
        ActivityController<GameActivity> screen = start(GameActivity.class, 0, 0);
        play(screen.get(), "U");
        // Destroying the screen after one move, without a win, is what logs the give-up hits.
        screen.pause().stop().destroy();
        // Each give-up hit appears exactly once. The moves hit ends with the count 1.
        assertEquals(1, hits("give_up_moves / new:00:00 / 1"));
        assertEquals(1, hits("give_up_moves_statistics / new:00:00;0001 / 1"));
        assertEquals(1, hits("give_up_time / new:00:00 / "));
        assertEquals(1, hits("give_up_time_statistics / new:00:00;0000"));
    }
}
