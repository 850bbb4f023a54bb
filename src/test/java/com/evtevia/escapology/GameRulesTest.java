/*
 * Checks the puzzle rules of Game and Board directly, without any screen. Each test builds a small
 * square board with game(), makes moves and asserts four things: ball positions, moveCount,
 * history, and the items in board cells. A blocked move changes nothing and is not counted. Every
 * counted move adds one history entry after the starting one. The tests also cover blocking,
 * magnetic stones, arrows, winning, undo and redo, stone shapes and the order of items within a
 * cell.
 */
package com.evtevia.escapology;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.graphics.Point;

import com.evtevia.escapology.Game.Direction;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class GameRulesTest {

    /** A game on an empty square board with the given items, each as {item, x, y}. */
    private static Game game(int size, int[]... items) {
        // The last two arguments are width and height, as the 3-by-2 board in PlayTest shows.
        Game game = new Game(0, 0, 1, size, size);
        for (int[] item : items) {
            // Items go onto initialBoard. restart() is called before returning so that board and
            // balls reflect them.
            game.initialBoard.add(item[0], new Point(item[1], item[2]));
        }
        game.restart();
        return game;
    }

    private static int[] at(int item, int x, int y) {
        return new int[] {item, x, y};
    }

    @Test
    public void wallsStonesAndBallsBlockAndBallsMoveOneCellAtATime() {
        // On a 4x4 board the balls list order is (1,0), (2,0), (1,1), (1,2). Stones sit at (3,1)
        // and (0,2).
        Game game = game(4, at(Items.BALL, 1, 0), at(Items.BALL, 2, 0), at(Items.STATIC_STONE, 3, 1),
                at(Items.BALL, 1, 1), at(Items.STATIC_STONE, 0, 2), at(Items.BALL, 1, 2));
        game.move(Direction.LEFT);
        // The row 0 pair slides together one cell; row 1 has room; row 2 is stopped by the stone.
        assertEquals(Arrays.asList(new Point(0, 0), new Point(1, 0), new Point(0, 1), new Point(1, 2)),
                game.balls);
        // The balls moved in that step, so it counts as one.
        assertEquals(1, game.moveCount);

        game.move(Direction.LEFT);
        // Walls, stones and the balls in front stop everything: nothing moves, nothing is counted.
        assertEquals(1, game.moveCount);
        // The history holds the starting entry plus the single counted move; the blocked move
        // added none.
        assertEquals(2, game.history.size());

        // Every ball steps one cell right: (0,0)→(1,0), (1,0)→(2,0), (0,1)→(1,1), (1,2)→(2,2). The
        // stone at (3,1) is out of reach.
        game.move(Direction.RIGHT);
        assertEquals(new Point(1, 0), game.balls.get(0));
        assertEquals(new Point(2, 0), game.balls.get(1));
        assertEquals(new Point(1, 1), game.balls.get(2));
        assertEquals(new Point(2, 2), game.balls.get(3));
        // The board's cells follow the balls list, so a ball's old cell no longer holds it.
        assertTrue(game.board.test(Items.BALL, new Point(2, 0)));
        assertFalse(game.board.test(Items.BALL, new Point(0, 0)));
    }

    @Test
    public void aMagneticStoneHoldsTheBallBesideIt() {
        Game game = game(4, at(Items.MAGNETIC_STONE, 0, 0), at(Items.BALL, 1, 0));
        // Moving away from the stone and moving into it are both refused, so moveCount stays 0.
        game.move(Direction.RIGHT);
        game.move(Direction.LEFT);
        assertEquals(new Point(1, 0), game.balls.get(0));
        assertEquals(0, game.moveCount);

        // Moving down, across the stone's line, is allowed. At (1,1) the ball is only diagonal to
        // the stone at (0,0), so RIGHT moves it on to (2,1).
        game.move(Direction.DOWN);
        game.move(Direction.RIGHT);
        assertEquals(new Point(2, 1), game.balls.get(0));
    }

    @Test
    public void anArrowIsEnteredAndLeftOnlyInItsDirection() {
        Game game = game(4, at(Items.ARROW_RIGHT, 1, 0), at(Items.BALL, 0, 0), at(Items.ARROW_DOWN, 1, 2),
                at(Items.BALL, 1, 3));
        game.move(Direction.UP);
        // The ball below the down arrow cannot enter it going up.
        assertEquals(new Point(1, 3), game.balls.get(1));
        assertEquals(0, game.moveCount);

        // Ball 0 enters the right arrow from its left side.
        game.move(Direction.RIGHT);
        assertEquals(new Point(1, 0), game.balls.get(0));
        // Neither down nor left is the arrow's direction, so the ball stays on the arrow.
        game.move(Direction.DOWN);
        assertEquals(new Point(1, 0), game.balls.get(0));
        game.move(Direction.LEFT);
        assertEquals(new Point(1, 0), game.balls.get(0));
        game.move(Direction.RIGHT);
        assertEquals(new Point(2, 0), game.balls.get(0));
    }

    @Test
    public void theLevelIsWonWhenEveryBallRestsOnADestination() {
        // A one-element array so the anonymous listener can increment a value the test reads
        // afterwards.
        final int[] wins = {0};
        // The first RIGHT puts ball 0 on (1,0) and ball 1 on (1,1). The second RIGHT keeps ball 0
        // against the stone at (2,0) and moves ball 1 onto (2,1). Now both balls rest on
        // destinations.
        Game game = game(3, at(Items.BALL, 0, 0), at(Items.DESTINATION, 1, 0), at(Items.STATIC_STONE, 2, 0),
                at(Items.BALL, 0, 1), at(Items.DESTINATION, 2, 1));
        game.setGameEventsListener(new Game.GameEventsListener() {
            public void onWin() { wins[0]++; }
            public void onMove(Direction direction) { }
            public void onUndo(Direction direction) { }
            public void onRedo(Direction direction) { }
            public void onRestart() { }
        });
        game.move(Direction.RIGHT);
        assertFalse(game.isWin);
        game.move(Direction.RIGHT);
        assertTrue(game.isWin);
        assertEquals(1, wins[0]);
        // After a win undo is no longer offered.
        assertFalse(game.canUndo());

        // A move after the win is ignored: the balls stay put and moveCount stays 2.
        game.move(Direction.LEFT);
        assertEquals(Arrays.asList(new Point(1, 0), new Point(2, 1)), game.balls);
        assertEquals(2, game.moveCount);
    }

    @Test
    public void undoAndRedoWalkTheHistoryAndANewMoveCutsIt() {
        Game game = game(4, at(Items.BALL, 1, 0), at(Items.BALL, 2, 0));
        game.move(Direction.LEFT);
        game.undo();
        // Side by side, one ball's old cell is the other's new one: the board keeps both balls.
        assertEquals(Arrays.asList(new Point(1, 0), new Point(2, 0)), game.balls);
        assertTrue(game.board.test(Items.BALL, new Point(1, 0)));
        assertTrue(game.board.test(Items.BALL, new Point(2, 0)));
        assertFalse(game.board.test(Items.BALL, new Point(0, 0)));
        assertEquals(0, game.moveCount);
        // Back at the starting entry there is nothing left to undo.
        assertFalse(game.canUndo());

        game.redo();
        assertEquals(Arrays.asList(new Point(0, 0), new Point(1, 0)), game.balls);
        assertTrue(game.board.test(Items.BALL, new Point(0, 0)));
        assertTrue(game.board.test(Items.BALL, new Point(1, 0)));
        assertFalse(game.board.test(Items.BALL, new Point(2, 0)));
        assertFalse(game.canRedo());

        // RIGHT counts as move 2, and undo returns to move 1. DOWN then replaces the undone RIGHT,
        // so the history is start, LEFT, DOWN and nothing can be redone.
        game.move(Direction.RIGHT);
        game.undo();
        game.move(Direction.DOWN);
        assertFalse(game.canRedo());
        assertEquals(3, game.history.size());
        assertEquals(Direction.DOWN, game.history.get(2).getDirection());
        assertEquals(2, game.moveCount);
    }

    @Test
    public void stonesReportTheirShapeOnceAtTheirFirstCell() {
        // Two static stones side by side at (0,0) and (1,0). Two magnetic stones stacked at (2,1)
        // and (2,2). One lone static stone at (0,2).
        Board board = new Board(3, 3);
        board.add(Items.STATIC_STONE, new Point(0, 0));
        board.add(Items.STATIC_STONE, new Point(1, 0));
        board.add(Items.MAGNETIC_STONE, new Point(2, 1));
        board.add(Items.MAGNETIC_STONE, new Point(2, 2));
        board.add(Items.STATIC_STONE, new Point(0, 2));
        // One flag per cell of the 3x3 board. The same array is shared across the calls so cells
        // already reported give NONE.
        boolean[] flags = new boolean[9];
        assertEquals(Items.StoneType.HORIZONTAL, board.getStoneType(Items.STATIC_STONE, new Point(0, 0), flags));
        assertEquals(Items.StoneType.NONE, board.getStoneType(Items.STATIC_STONE, new Point(1, 0), flags));
        // The lower cell is asked first and still reports VERTICAL. "First cell" means the first
        // one queried, not the top one.
        assertEquals(Items.StoneType.VERTICAL, board.getStoneType(Items.MAGNETIC_STONE, new Point(2, 2), flags));
        assertEquals(Items.StoneType.NONE, board.getStoneType(Items.MAGNETIC_STONE, new Point(2, 1), flags));
        // A stone with no neighbour of its kind reports SMALL.
        assertEquals(Items.StoneType.SMALL, board.getStoneType(Items.STATIC_STONE, new Point(0, 2), flags));
    }

    @Test
    public void aBallIsKeptAfterTheDestinationInItsCellSoItIsDrawnOnTop() {
        // The ball is added before the destination at (0,0) and after it at (1,0). Both cells
        // still end up in the same order.
        Game game = game(2, at(Items.BALL, 0, 0), at(Items.DESTINATION, 0, 0), at(Items.DESTINATION, 1, 0),
                at(Items.BALL, 1, 0));
        assertEquals(Arrays.asList(Items.DESTINATION, Items.BALL), game.board.get(new Point(0, 0)));
        assertEquals(Arrays.asList(Items.DESTINATION, Items.BALL), game.board.get(new Point(1, 0)));
    }
}
