/*
 * Renders a square puzzle board and turns swipes into game moves. onDraw reads the board, the
 * balls and the previous balls from the Game given to setGame, then paints a scrolling translucent
 * checkerboard, then destinations, then balls, then stones and arrows, each cell mStoneSize pixels
 * wide. A swipe recognised in GestureListener.onScroll calls Game.move and starts mScroller.
 * computeScroll then copies the scroller position into mScroll, which offsets the checkerboard,
 * while getProgress blends each ball from its previous cell to its new one. Touches are refused
 * while that animation runs or once the game is won, and the draw helpers paint onto mCanvas,
 * which is only set inside onDraw.
 */
package com.evtevia.escapology.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Point;
import android.graphics.PointF;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

import com.evtevia.escapology.Game;
import com.evtevia.escapology.Items;
import com.evtevia.escapology.R;
import com.evtevia.utils.Log;

public class GameView extends View {

    private static final String TAG = "com.evtevia.escapology.widget.GameView";

    /**
     * Swipe limits are in density-independent pixels, because onScroll scales finger travel by
     * mInvDensity; the velocity limit is in dp per second.
     */
    private static final int SWIPE_MAX_OFF_PATH = 120;
    private static final int SWIPE_MIN_DISTANCE = 60;
    private static final int SWIPE_THRESHOLD_VELOCITY = 200;

    /**
     * Canvas of the current onDraw pass; the draw helpers paint onto it, so they may only run from
     * within onDraw.
     */
    private Canvas mCanvas;

    protected Resources mResources;
    private BitmapDrawable mBallDrawable;
    private BitmapDrawable mDestinationDrawable;
    private BitmapDrawable mStaticStoneDrawable;
    private BitmapDrawable mStaticStoneVerticalDrawable;
    private BitmapDrawable mStaticStoneHorizontalDrawable;
    private BitmapDrawable mMagneticStoneDrawable;
    private BitmapDrawable mMagneticStoneVerticalDrawable;
    private BitmapDrawable mMagneticStoneHorizontalDrawable;
    private BitmapDrawable mArrowUpDrawable;
    private BitmapDrawable mArrowDownDrawable;
    private BitmapDrawable mArrowLeftDrawable;
    private BitmapDrawable mArrowRightDrawable;

    private int mBoardWidth;
    private int mBoardHeight;
    /**
     * Width and height of one cell in pixels, recomputed on every draw from the view width and the
     * column count.
     */
    private int mStoneSize;

    /**
     * One flag per board cell, recreated all false on each frame and shared by every getStoneType
     * call of that frame.
     */
    private boolean[] mCellFlags;
    /**
     * Reciprocal of the display density, used to convert pixel distances to dp.
     */
    private float mInvDensity;

    private Paint mAntiAliasPaint;
    private Paint mShadowPaint;

    /**
     * True from touch-down until a swipe has triggered a move, so one gesture yields at most one
     * move.
     */
    private boolean mIsDown;
    private long mScrollStartTime;
    private float mScrollStartX;
    private float mScrollStartY;

    protected GestureDetector mGestureDetector;
    protected GestureListener mGestureListener;

    /**
     * Scroller positions are in thousandths of a cell, so its integer coordinates can carry
     * fractional cell offsets.
     */
    protected BoardScroller mScroller;
    /**
     * Current checkerboard offset in cells; fractional while an animation runs and rounded to
     * whole cells when it ends.
     */
    protected PointF mScroll;
    protected Game mGame;

    public GameView(Context context) {
        super(context);

        constructorCommon(context);
    }

    public GameView(Context context, AttributeSet attributes) {
        super(context, attributes);

        constructorCommon(context);
    }

    public GameView(Context context, AttributeSet attributes, int defStyle) {
        super(context, attributes, defStyle);

        constructorCommon(context);
    }

    /**
     * The game is restarted as soon as it is attached, before any draw.
     */
    public void setGame(Game game) {
        mGame = game;

        mGame.restart();
    }

    /**
     * Shifts the checkerboard by exactly one cell in the given direction without moving any ball.
     * For example, with mScroll.x at 2 a LEFT call scrolls from 2000 by -1000, so mScroll.x
     * settles at 1. The default branch starts no scroll, but a redraw is still posted.
     */
    public void scroll(Game.Direction direction) {
        switch (direction) {
            case LEFT:
                mScroller.startScroll(
                        (int) (mScroll.x * 1000),
                        (int) (mScroll.y * 1000),
                        -1000,
                        0);

                break;

            case RIGHT:
                mScroller.startScroll(
                        (int) (mScroll.x * 1000),
                        (int) (mScroll.y * 1000),
                        1000,
                        0);

                break;

            case UP:
                mScroller.startScroll(
                        (int) (mScroll.x * 1000),
                        (int) (mScroll.y * 1000),
                        0, -1000);

                break;

            case DOWN:
                mScroller.startScroll(
                        (int) (mScroll.x * 1000),
                        (int) (mScroll.y * 1000),
                        0,
                        1000);

                break;

            default:
                break;
        }

        postInvalidate();
    }

    @Override
    public void onMeasure(int requestedWidth, int requestedHeight) {
        super.onMeasure(requestedWidth, requestedHeight);

        // Forces a square view on the smaller measured side, so square cells of width divided by
        // columns fill the board.
        int size = Math.min(getMeasuredWidth(), getMeasuredHeight());

        setMeasuredDimension(size, size);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // For a down event this returns onDown's result; returning false there means the view is
        // not sent the rest of that gesture.
        return mGestureDetector.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (mScroller == null) {
            return;
        }

        if (!mScroller.computeScrollOffset()) {
            return;
        }

        // On the final step the position is rounded to whole cells, so truncation in the integer
        // thousandths cannot build up; for example a current X of 1499 shows as 1.499
        // mid-animation and settles at 1.
        if (mScroller.isFinished()) {
            mScroll.x = Math.round((float)mScroller.getCurrX() / 1000);
            mScroll.y = Math.round((float)mScroller.getCurrY() / 1000);
        } else {
            mScroll.x = (float)mScroller.getCurrX() / 1000;
            mScroll.y = (float)mScroller.getCurrY() / 1000;
        }

        // Posting a redraw on each step makes the framework call computeScroll again on the next
        // draw, which drives the animation forward.
        postInvalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Nothing is drawn until a game with a board has been attached.
        if (mGame == null) {
            return;
        }

        if (mGame.board == null) {
            return;
        }

        mCanvas = canvas;

        int board_rows = mGame.board.mHeight;
        int board_columns = mGame.board.mWidth;

        int canvas_width = getMeasuredWidth();
        int canvas_height = getMeasuredHeight();

        mBoardWidth = canvas_width;
        mBoardHeight = canvas_height;
        // Integer division leaves any remainder unused at the right edge; a 1000 px view with 7
        // columns gives 142 px cells covering 994 px.
        mStoneSize = mBoardWidth / board_columns;

        mCellFlags = new boolean[board_rows * board_columns];

        for (int i = 0 ; i < board_rows * board_columns ; i++) {
            mCellFlags[i] = false;
        }

        // Only the checkerboard follows mScroll; every other sprite is placed at its board cell
        // without the offset.
        drawCheckerboard(
                new RectF(0, 0, mBoardWidth, mBoardHeight),
                new Point(board_columns, board_rows),
                mScroll,
                0x0dffffff);

        // Destinations get their own pass first, so balls, stones and arrows end up on top of
        // them.
        for (int row = 0 ; row < board_rows ; row++) {
            for (int column = 0 ; column < board_columns ; column++) {
                Point cell = new Point(column, row);

                for (Integer item : mGame.board.get(cell)) {
                    switch (item) {
                        case Items.DESTINATION:
                            drawSprite(mDestinationDrawable, cell);

                            break;

                        default:
                            break;
                    }
                }
            }
        }

        // When no animation runs, balls sit on their current cells; otherwise each is blended
        // between its previous cell and its new one by the scroller's progress.
        if (mScroller.isFinished()) {
            for (int i = 0 ; i < mGame.balls.size() ; i++) {
                Point ball = mGame.balls.get(i);
                drawBall(mBallDrawable, new PointF(ball.x, ball.y));
            }
        } else {
            // Loops over previousBalls while reading balls at the same index, so both lists must
            // hold the same balls in the same order. Example: from (1,3) to (4,3) at progress 0.5
            // the ball is drawn at x = 4*0.5 + 1*0.5 = 2.5.
            for (int i = 0 ; i < mGame.previousBalls.size() ; i++) {
                Point to = mGame.balls.get(i);
                Point from = mGame.previousBalls.get(i);
                float progress = mScroller.getProgress();
                drawBall(mBallDrawable,
                        new PointF(
                                to.x * progress + from.x * (1.0f - progress),
                                to.y * progress + from.y * (1.0f - progress)));
            }
        }

        // Stones and arrows are drawn last, scanning rows from the bottom up and columns left to
        // right. Because every getStoneType call in this pass shares mCellFlags, what each call
        // sees depends on this scan order. A HORIZONTAL stone covers its cell and the one to the
        // right, a VERTICAL stone its cell and the one above.
        for (int row = board_rows - 1 ; row >= 0 ; row--) {
            for (int column = 0 ; column < board_columns ; column++) {
                Point cell = new Point(column, row);

                for (Integer item : mGame.board.get(cell)) {
                    switch (item) {
                        case Items.STATIC_STONE:
                            Items.StoneType static_stone_type = mGame.board.getStoneType(
                                    item, cell, mCellFlags);

                            switch (static_stone_type) {
                                case HORIZONTAL:
                                    drawHorizontalStone(mStaticStoneHorizontalDrawable, cell);

                                    break;

                                case VERTICAL:
                                    drawVerticalStone(mStaticStoneVerticalDrawable, cell);

                                    break;

                                case SMALL:
                                    drawStone(mStaticStoneDrawable, cell);

                                    break;

                                default:
                                    break;
                            }

                            break;

                        case Items.MAGNETIC_STONE:
                            Items.StoneType magnetic_stone_type = mGame.board.getStoneType(
                                    item, cell, mCellFlags);

                            switch (magnetic_stone_type) {
                                case HORIZONTAL:
                                    drawHorizontalStone(mMagneticStoneHorizontalDrawable, cell);

                                    break;

                                case VERTICAL:
                                    drawVerticalStone(mMagneticStoneVerticalDrawable, cell);

                                    break;

                                case SMALL:
                                    drawStone(mMagneticStoneDrawable, cell);

                                    break;

                                default:
                                    break;
                            }

                            break;

                        case Items.ARROW_UP:
                            drawSprite(mArrowUpDrawable, cell);

                            break;

                        case Items.ARROW_DOWN:
                            drawSprite(mArrowDownDrawable, cell);

                            break;

                        case Items.ARROW_LEFT:
                            drawSprite(mArrowLeftDrawable, cell);

                            break;

                        case Items.ARROW_RIGHT:
                            drawSprite(mArrowRightDrawable, cell);

                            break;

                        default:
                            break;
                    }
                }
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    private void constructorCommon(Context context) {
        mResources = getResources();

        if (mResources != null) {
            mBallDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.ball);
            mDestinationDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.destination);
            mStaticStoneDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.static_stone);
            mStaticStoneVerticalDrawable = (BitmapDrawable) mResources.getDrawable(
                    R.drawable.static_stone_vertical);
            mStaticStoneHorizontalDrawable = (BitmapDrawable) mResources.getDrawable(
                    R.drawable.static_stone_horizontal);
            mMagneticStoneDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.magnetic_stone);
            mMagneticStoneVerticalDrawable = (BitmapDrawable) mResources.getDrawable(
                    R.drawable.magnetic_stone_vertical);
            mMagneticStoneHorizontalDrawable = (BitmapDrawable) mResources.getDrawable(
                    R.drawable.magnetic_stone_horizontal);
            mArrowRightDrawable = (BitmapDrawable) mResources.getDrawable(R.drawable.arrow);
        }

        if (mBallDrawable == null ||
                mDestinationDrawable == null ||
                mStaticStoneDrawable == null ||
                mStaticStoneVerticalDrawable == null ||
                mStaticStoneHorizontalDrawable == null ||
                mMagneticStoneDrawable == null ||
                mMagneticStoneVerticalDrawable == null ||
                mMagneticStoneHorizontalDrawable == null ||
                mArrowRightDrawable == null) {
            Log.e(TAG, "constructorCommon(): failed to load drawable resources");
        }

        if (mArrowRightDrawable != null) {
            Bitmap original;
            Bitmap result;
            Canvas canvas;

            original = mArrowRightDrawable.getBitmap();
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            // Canvas rotation turns clockwise for positive angles, so 90 degrees points the right
            // arrow downward.
            canvas.rotate(90, original.getWidth() / 2, original.getHeight() / 2);
            canvas.drawBitmap(original, 0, 0, null);
            mArrowDownDrawable = new BitmapDrawable(mResources, result);

            original = mArrowRightDrawable.getBitmap();
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.rotate(180, original.getWidth() / 2, original.getHeight() / 2);
            canvas.drawBitmap(original, 0, 0, null);
            mArrowLeftDrawable = new BitmapDrawable(mResources, result);

            original = mArrowRightDrawable.getBitmap();
            result = Bitmap.createBitmap(original.getWidth(), original.getHeight(), Bitmap.Config.ARGB_8888);
            canvas = new Canvas(result);
            canvas.rotate(270, original.getWidth() / 2, original.getHeight() / 2);
            canvas.drawBitmap(original, 0, 0, null);
            mArrowUpDrawable = new BitmapDrawable(mResources, result);
        }

        mScroller = new BoardScroller(context);
        mScroll = new PointF(0, 0);
        mInvDensity = 1.0f / mResources.getDisplayMetrics().density;
        mGestureListener = new GestureListener();
        mGestureDetector = new GestureDetector(getContext(), mGestureListener);

        DisplayMetrics dm = mResources.getDisplayMetrics();

        mAntiAliasPaint = new Paint();
        mAntiAliasPaint.setAntiAlias(true);
        mAntiAliasPaint.setFilterBitmap(true);
        mAntiAliasPaint.setDither(true);

        mShadowPaint = new Paint();
        mShadowPaint.setAntiAlias(true);
        // The paint itself is transparent, so drawing with it leaves only the dark blurred shadow
        // from setShadowLayer: a 7 dp radius, offset 2 dp right and 2 dp down.
        mShadowPaint.setColor(Color.TRANSPARENT);
        mShadowPaint.setShadowLayer(7 * dm.density, 2 * dm.density, 2 * dm.density,
                Color.argb(200, 0, 0, 0));

        // setLayerType exists only from Honeycomb on; a software layer lets the shadow layer be
        // drawn around the rectangles and circles, which hardware rendering on these releases does
        // only for text.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB) {
            setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
    }

    /**
     * Fills every other cell with the given colour. It starts two cells before the top-left corner
     * and covers size plus four cells in each direction, so the pattern still fills the view when
     * shifted by a fractional offset. Because the pattern repeats every two cells, only the parity
     * of the whole part of the offset is kept. For example, offset.x = 3.25 gives 3 % 2 + 0.25 - 2
     * = -0.75, so the first column starts 0.75 cells left of the board.
     */
    private void drawCheckerboard(RectF rectangle, Point size, PointF offset, int color) {
        int x_offset_whole = (int) offset.x;
        float x_offset_frac = offset.x - x_offset_whole;
        float x_offset = (x_offset_whole % 2) + x_offset_frac - 2;
        int y_offset_whole = (int) offset.y;
        float y_offset_frac = offset.y - y_offset_whole;
        float y_offset = (y_offset_whole % 2) + y_offset_frac - 2;

        Paint paint = new Paint();

        paint.setColor(color);

        mCanvas.save();

        float x_start = rectangle.left + mStoneSize * x_offset;
        float y_start = rectangle.top + mStoneSize * y_offset;

        for (int row = 0 ; row < size.y + 4 ; row++) {
            float y = y_start + mStoneSize * row;
            // Odd rows start one column later, which staggers the filled cells into a
            // checkerboard.
            int column_start = (row % 2);

            for (int column = column_start ; column < size.x + 4 ; column += 2) {
                float x = x_start + mStoneSize * column;

                mCanvas.drawRect(x, y, x + mStoneSize, y + mStoneSize, paint);
            }
        }

        mCanvas.restore();
    }

    /**
     * Stretches the sprite over exactly one cell through setBounds.
     */
    private void drawSprite(BitmapDrawable sprite, Point cell) {
        if (sprite != null) {
            sprite.setBounds(cell.x * mStoneSize, cell.y * mStoneSize,
                    (cell.x + 1) * mStoneSize, (cell.y + 1) * mStoneSize);
            sprite.draw(mCanvas);
        }
    }

    /**
     * Draws a one-cell stone: the shadow rectangle first, then the whole bitmap scaled into the
     * cell with filtering.
     */
    private void drawStone(BitmapDrawable stone, Point cell) {
        if (stone != null) {
            Bitmap bitmap = stone.getBitmap();
            Rect bounds = new Rect(cell.x * mStoneSize, cell.y * mStoneSize,
                    (cell.x + 1) * mStoneSize, (cell.y + 1) * mStoneSize);

            mCanvas.save();
            mCanvas.drawRect(bounds, mShadowPaint);
            mCanvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, mAntiAliasPaint);
            mCanvas.restore();
        }
    }

    /**
     * Covers two cells, this one and the one to its right.
     */
    private void drawHorizontalStone(BitmapDrawable stone, Point cell) {
        if (stone != null) {
            Bitmap bitmap = stone.getBitmap();
            Rect bounds = new Rect(cell.x * mStoneSize, cell.y * mStoneSize,
                    (cell.x + 2) * mStoneSize, (cell.y + 1) * mStoneSize);

            mCanvas.save();
            mCanvas.drawRect(bounds, mShadowPaint);
            mCanvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, mAntiAliasPaint);
            mCanvas.restore();
        }
    }

    /**
     * Covers two cells, this one and the one above it.
     */
    private void drawVerticalStone(BitmapDrawable stone, Point cell) {
        if (stone != null) {
            Bitmap bitmap = stone.getBitmap();
            Rect bounds = new Rect(cell.x * mStoneSize, (cell.y - 1) * mStoneSize,
                    (cell.x + 1) * mStoneSize, (cell.y + 1) * mStoneSize);

            mCanvas.save();
            mCanvas.drawRect(bounds, mShadowPaint);
            mCanvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, mAntiAliasPaint);
            mCanvas.restore();
        }
    }

    /**
     * Takes a fractional cell so balls can be drawn between cells mid-animation; the shadow is a
     * circle inscribed in the cell rather than a square.
     */
    private void drawBall(BitmapDrawable ball, PointF cell) {
        if (ball != null) {
            Bitmap bitmap = ball.getBitmap();
            RectF bounds = new RectF(cell.x * mStoneSize, cell.y * mStoneSize,
                    (cell.x + 1) * mStoneSize, (cell.y + 1) * mStoneSize);

            mCanvas.save();
            mCanvas.drawCircle(bounds.centerX(), bounds.centerY(), bounds.width() * 0.5f,
                    mShadowPaint);
            mCanvas.drawBitmap(bitmap,
                    new Rect(0, 0, bitmap.getWidth(), bitmap.getHeight()), bounds, mAntiAliasPaint);
            mCanvas.restore();
        }
    }

    protected class GestureListener extends GestureDetector.SimpleOnGestureListener {

        /**
         * Records where and when the touch began, for onScroll's distance and speed measures.
         * Returning false once the game is won or while an animation runs rejects the whole
         * gesture.
         */
        @Override
        public boolean onDown(MotionEvent event) {
            mIsDown = true;
            mScrollStartTime = System.currentTimeMillis();
            mScrollStartX = event.getX();
            mScrollStartY = event.getY();

            return !mGame.isWin && mScroller.isFinished();
        }

        @Override
        public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
            return false;
        }

        /**
         * Measures total travel from the down point, not the per-event distance arguments, in dp,
         * with the average speed in dp per second since the down. The larger axis decides the
         * direction. Sideways travel over SWIPE_MAX_OFF_PATH, or too little distance or speed,
         * keeps the gesture going without a move. Example: at density 2 a finger moving 200 px
         * left in 0.4 s gives diff_x = 100 dp and 250 dp/s, above both limits, so LEFT is played.
         */
        @Override
        public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
            if (!mScroller.isFinished()) {
                return false;
            }

            if (!mIsDown) {
                return false;
            }

            long new_time = System.currentTimeMillis();
            float dt = (new_time - mScrollStartTime) * 0.001f;
            float diff_x = (mScrollStartX - event2.getX()) * mInvDensity;
            float diff_x_abs = Math.abs(diff_x);
            float velocity_x = Math.abs(diff_x / dt);
            float diff_y = (mScrollStartY - event2.getY()) * mInvDensity;
            float diff_y_abs = Math.abs(diff_y);
            float velocity_y = Math.abs(diff_y / dt);

            Log.v(TAG, "onScroll(): " +
                    "diff_x: " + diff_x + " " +
                    "diff_y: " + diff_y + " " +
                    "velocity_x: " + velocity_x + " " +
                    "velocity_y: " + velocity_y);

            if (diff_x_abs > diff_y_abs) {
                if (diff_y_abs > SWIPE_MAX_OFF_PATH) {
                    return true;
                }

                if (diff_x_abs > SWIPE_MIN_DISTANCE &&
                        velocity_x > SWIPE_THRESHOLD_VELOCITY) {
                    // A positive diff means the finger moved toward smaller coordinates: left
                    // here, and up in the vertical branch below.
                    Game.Direction direction = (diff_x > 0) ? Game.Direction.LEFT : Game.Direction.RIGHT;

                    mGame.move(direction);
                    // The checkerboard shift is the swipe distance in dp taken as a number of
                    // cells, opposite in sign to diff_x. The 100 dp swipe above scrolls by -100000
                    // thousandths, that is -100 cells; since the pattern repeats every two cells,
                    // only the parity of the rounded result shows.
                    mScroller.startScroll(
                            (int) (mScroll.x * 1000),
                            (int) (mScroll.y * 1000),
                            (int) (-diff_x * 1000),
                            0);
                    postInvalidate();

                    // Clearing mIsDown and returning false stops the rest of this gesture from
                    // making further moves.
                    mIsDown = false;

                    return false;
                }
            } else {
                if (diff_x_abs > SWIPE_MAX_OFF_PATH) {
                    return true;
                }

                if (diff_y_abs > SWIPE_MIN_DISTANCE &&
                        velocity_y > SWIPE_THRESHOLD_VELOCITY) {
                    Game.Direction direction = (diff_y > 0) ? Game.Direction.UP : Game.Direction.DOWN;
                    mGame.move(direction);
                    mScroller.startScroll(
                            (int) (mScroll.x * 1000),
                            (int) (mScroll.y * 1000),
                            0,
                            (int) (-diff_y * 1000));
                    postInvalidate();

                    mIsDown = false;

                    return false;
                }
            }

            return true;
        }
    }
}
