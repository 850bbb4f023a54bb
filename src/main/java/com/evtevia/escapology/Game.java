/*
 * A sliding-ball puzzle game. It copies a starting Board, shifts every ball at most one cell per
 * move in the chosen direction, and keeps a snapshot of each resulting ball layout so the player
 * can undo and redo. Moves, undos, redos, restarts and wins are reported to an optional listener.
 * restart() must be called before move(), undo() or redo(), because it builds board and balls and
 * seeds history with the starting layout. The balls list, board and historyIndex are the shared
 * state that every method reads and updates together.
 */
package com.evtevia.escapology;

import android.graphics.Point;

import com.evtevia.utils.Log;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class Game {
    private static final String TAG = Game.class.getName();

    /**
     * May stay null; every callback is guarded by a null check, so the game runs without a
     * listener.
     */
    private GameEventsListener mListener;
    
    public int world;
    public int level;
    public int stars;
    public Board board;
    public Board initialBoard;
    public int moveCount;
    /**
     * Ball positions in the order restart() found them, scanning row by row. move() edits these
     * Point objects in place, so the order never changes between moves.
     */
    public List<Point> balls;
    /**
     * Positions before the last move, undo or redo. liftAndPlaceBalls() clears these cells before
     * placing balls again.
     */
    public List<Point> previousBalls;
    public boolean isWin;
    /**
     * Index 0 is the starting layout. historyIndex points at the State matching the current board;
     * it is -1 only until the first restart().
     */
    public List<State> history;
    public int historyIndex;
    
    public enum Direction {
        /**
         * Stored with the starting State, which has no move that produced it.
         */
        NONE,
        LEFT,
        RIGHT,
        UP,
        DOWN
    }

    public interface GameEventsListener {
        public void onWin();
        public void onMove(Direction direction);
        public void onUndo(Direction direction);
        public void onRedo(Direction direction);
        public void onRestart();
    }

    /**
     * Sorts by ascending x, so the ball nearest the left edge is processed first during a LEFT
     * move; the other three comparators do the same for their own edge.
     */
    private class LeftComparator implements Comparator<Point> {
        @Override
        public int compare(Point a, Point b) {
            return a.x < b.x ? -1 : a.x == b.x ? 0 : 1;
        }
    }

    private class RightComparator implements Comparator<Point> {
        @Override
        public int compare(Point a, Point b) {
            // Descending x: for balls at x=2 and x=5, the x=5 ball moves first.
            return a.x > b.x ? -1 : a.x == b.x ? 0 : 1;
        }
    }

    private class UpComparator implements Comparator<Point> {
        @Override
        public int compare(Point a, Point b) {
            return a.y < b.y ? -1 : a.y == b.y ? 0 : 1;
        }
    }

    private class DownComparator implements Comparator<Point> {
        @Override
        public int compare(Point a, Point b) {
            return a.y > b.y ? -1 : a.y == b.y ? 0 : 1;
        }
    }

    /**
     * Logs and returns null for NONE.
     */
    public static Direction getOppositeDirection(Direction direction) {
        Direction opposite_direction = null;
        switch (direction) {
        case LEFT:
            opposite_direction = Direction.RIGHT;
            break;
        case RIGHT:
            opposite_direction = Direction.LEFT;
            break;
        case UP:
            opposite_direction = Direction.DOWN;
            break;
        case DOWN:
            opposite_direction = Direction.UP;
            break;
        default:
            Log.e(TAG, "getOppositeDirection(): unknown direction: " + direction);
        }
        return(opposite_direction);
    }

    /**
     * Copies points both when built and when read back. move() changes ball coordinates in place,
     * so without the copies stored history would change along with the live balls.
     */
    public class State {
        private List<Point> mBalls;
        private Direction mDirection;

        public State(List<Point> balls, Direction direction) {
            mBalls = new ArrayList<Point>();
            for (Point ball : balls) {
                mBalls.add(new Point(ball));
            }
            mDirection = direction;
        }

        public List<Point> getBalls() {
            List<Point> balls = new ArrayList<Point>();
            for (Point ball : mBalls) {
                balls.add(new Point(ball));
            }
            return balls;
        }

        public Direction getDirection() {
            return mDirection;
        }
    }

    /**
     * The grid is flat, one list of items per cell, read row by row: with width 5, index 7 gives x
     * = 7 % 5 = 2 and y = 7 / 5 = 1.
     */
    public Game(int world, int level, int stars, WorldLevelManager.Level level_data) {
        this(world, level, stars,level_data.width,level_data.height);

        for(int i=0;i<level_data.grid.length;i++) {
            int y = i / level_data.width;
            int x = i % level_data.width;
            for (int item : level_data.grid[i]) {
                initialBoard.add(item,new Point(x,y));
            }
        }
    }

    /**
     * Only prepares an empty initial board; board and balls stay unset until restart().
     */
    public Game(int world, int level, int stars, int width, int height) {
        this.world = world;
        this.level = level;
        this.stars = stars;
        initialBoard = new Board(width, height);
        history = new ArrayList<State>();
        historyIndex = -1;
    }

    public void setGameEventsListener(GameEventsListener listener) {
        mListener = listener;
    }

    /**
     * Works on a clone, so initialBoard stays untouched across restarts.
     */
    public void restart() {
        Log.d(TAG, "restart()");
        try {
            board = (Board) initialBoard.clone();
        } catch (CloneNotSupportedException e) {
            Log.e(TAG, "restart(): failed to create board clone");
        }
        balls = new ArrayList<Point>();
        // Scans by y, then x, which fixes the order of balls that every later State keeps.
        for (int y = 0; y < board.mHeight; y++) {
            for (int x = 0; x < board.mWidth; x++) {
                Point position = new Point(x, y);
                if (board.test(Items.BALL, position)) {
                    balls.add(position);
                }
            }
        }
        previousBalls = null;
        moveCount = 0;
        isWin = false;
        history.clear();
        historyIndex = 0;
        history.add(new State(balls, Direction.NONE));
        if (mListener != null) {
            mListener.onRestart();
        }
    }

    /**
     * Does nothing once the level is won.
     */
    public void move(Direction direction) {
        if (!isWin) {
            previousBalls = new ArrayList<Point>();
            for (Point ball : balls) {
                previousBalls.add(new Point(ball));
            }
            // Holds the same Point objects as balls, so updating a point here updates balls while
            // balls keeps its own order.
            List<Point> sorted_balls = new ArrayList<Point>();
            for (Point ball : balls) {
                sorted_balls.add(ball);
            }
            int[] direction_blocking_items = null;
            switch (direction) {
            case LEFT:
                Collections.sort(sorted_balls, new LeftComparator());
                direction_blocking_items = Items.LEFT_BLOCKING_ITEMS;
                break;
            case RIGHT:
                Collections.sort(sorted_balls, new RightComparator());
                direction_blocking_items = Items.RIGHT_BLOCKING_ITEMS;
                break;
            case UP:
                Collections.sort(sorted_balls, new UpComparator());
                direction_blocking_items = Items.UP_BLOCKING_ITEMS;
                break;
            case DOWN:
                Collections.sort(sorted_balls, new DownComparator());
                direction_blocking_items = Items.DOWN_BLOCKING_ITEMS;
                break;
            }
            boolean moved = false;
            for (Point ball : sorted_balls) {
                // position is the target cell; behind_position is the neighbouring cell on the
                // side the ball leaves from.
                Point position = new Point(ball);
                Point behind_position = new Point(ball);
                switch (direction) {
                case LEFT:
                    position.x--;
                    behind_position.x++;
                    break;
                case RIGHT:
                    position.x++;
                    behind_position.x--;
                    break;
                case UP:
                    position.y--;
                    behind_position.y++;
                    break;
                case DOWN:
                    position.y++;
                    behind_position.y--;
                    break;
                }
                // A ball moves only if the target is on the board and holds no blocking item, the
                // cell behind holds no attracting item, and neither its current cell nor the
                // target holds an item that blocks this direction.
                if (board.inside(position)) {
                    if (!board.testAny(Items.BLOCKING_ITEMS, position)) {
                        if (!board.testAny(Items.ATTRACTING_ITEMS, behind_position)) {
                            if (!board.testAny(direction_blocking_items,ball)) {
                                if (!board.testAny(direction_blocking_items,position)) {
                                    board.move(Items.BALL, ball, position);
                                    moved = true;
                                    ball.x = position.x;
                                    ball.y = position.y;
                                }
                            }
                        }
                    }
                }
            }
            // Nothing is recorded or counted when no ball moved, so a move into a wall adds no
            // history entry.
            if (moved) {
                Log.d(TAG, "move(): direction: " + direction + " balls: " + balls);
                // A new move after undos drops the redo branch: with four states and historyIndex
                // 1, entries 3 and 2 are removed, and the new State lands at index 2.
                if (canRedo()) {
                    for (int i = history.size() - 1; i > historyIndex; i--) {
                        history.remove(i);
                    }
                }
                history.add(new State(balls, direction));
                historyIndex = history.size() - 1;
                moveCount++;
                if (mListener != null) {
                    mListener.onMove(direction);
                }
                // Checked after onMove, so the listener sees the move before the win.
                if (isWin()) {
                    isWin = true;
                    if (mListener != null) {
                        mListener.onWin();
                    }
                }
            }
        }
    }

    public boolean canUndo() {
        // Undo and redo are both disabled once the level is won, which freezes the final layout.
        return(historyIndex > 0 && !isWin);
    }

    public void undo() {
        if (canUndo()) {
            // Every State holds the balls in the same order as the balls list, so the i-th entry
            // of one state and the i-th entry of the next describe the same ball. All balls are
            // lifted off before any is put back, since one ball's old cell may be another's new one.
            State state = history.get(historyIndex);
            State previous_state = history.get(historyIndex - 1);
            previousBalls = state.getBalls();
            balls = previous_state.getBalls();
            liftAndPlaceBalls();
            historyIndex--;
            moveCount--;
            Log.d(TAG, "undo() balls: " + balls);
            if (mListener != null) {
                mListener.onUndo(state.mDirection);
            }
        }
    }

    public boolean canRedo() {
        // True only after an undo, until a new move truncates the branch.
        return(historyIndex < history.size() - 1 && !isWin);
    }

    public void redo() {
        if (canRedo()) {
            // The direction reported is the one stored with the next state.
            State state = history.get(historyIndex);
            State next_state = history.get(historyIndex + 1);
            previousBalls = state.getBalls();
            balls = next_state.getBalls();
            liftAndPlaceBalls();
            Log.d(TAG, "redo(): balls: " + balls);
            historyIndex++;
            moveCount++;
            if (mListener != null) {
                mListener.onRedo(next_state.mDirection);
            }
        }
    }

    /**
     * Expects previousBalls and balls to describe the layout before and after, as set just before
     * each call.
     */
    private void liftAndPlaceBalls() {
        for (Point ball : previousBalls) {
            board.remove(Items.BALL, ball);
        }
        for (Point ball : balls) {
            board.add(Items.BALL, ball);
        }
    }

    private boolean isWin() {
        boolean win = true;
        for (Point ball : balls) {
            // the level is won when every ball sits on a destination
            if (!board.test(Items.DESTINATION, ball)) {
                win = false;
                break;
            }
        }
        if (win) {
            Log.d(TAG, "isWin(): level is completed");
        }
        return win;
    }
}
