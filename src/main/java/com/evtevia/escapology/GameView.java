/*
 * Draws an Escapology board and turns drags into game moves. Touches go to a GestureDetector whose
 * listener calls mGame.move on the dominant drag axis and starts a BoardScroller. computeScroll
 * turns the scroller's values, 1000 units per cell, into mScroll in cells for the checkerboard
 * background and for interpolating balls in onDraw. onDraw paints in layers: checkerboard,
 * destinations, balls, then stones and arrows. mGame is read by onDraw and by the gesture
 * callbacks, so setGame must be called before the view is drawn or touched.
 */
package com.evtevia.escapology;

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

import java.util.ArrayList;

public class GameView extends View  {
	/**
	 * Source of the board, the current and previous ball positions and the win flag; stays null
	 * until setGame.
	 */
	protected Game mGame;
	protected Resources mResources;
	protected GestureDetector mGestureDetector;
	protected GestureListener mGestureListener;
	/**
	 * Animates in thousandths of a cell; BoardScroller forces each scroll onto a single axis, one
	 * whole cell long.
	 */
	protected BoardScroller mScroller;
	/**
	 * Board offset in cells, written by computeScroll and read by drawCheckerboard.
	 */
	protected PointF mScroll;
	private int mBoardHeight;
	private int mBoardWidth;
	/**
	 * Pixel edge of one cell, recomputed at the start of every onDraw and used by every draw
	 * helper.
	 */
	private int mStoneSize;
	/**
	 * Canvas of the onDraw call in progress; the draw helpers use it, so they only work during
	 * onDraw.
	 */
	private Canvas mCanvas;
	/**
	 * Set by onDown and cleared after onScroll makes a move, so one drag produces at most one
	 * move.
	 */
	private boolean mIsDown;
  /**
   * Per-cell flags handed to getStoneType; reallocated and cleared on every draw.
   */
  private boolean[] mCellFlags;	
  private Paint mAntiAliasPaint;
  private Paint mShadowPaint;

  BitmapDrawable mStaticStoneDrawable;
  BitmapDrawable mStaticStoneVerticalDrawable;
  BitmapDrawable mStaticStoneHorizontalDrawable;
  BitmapDrawable mMagneticStoneDrawable;
  BitmapDrawable mMagneticStoneVerticalDrawable;
  BitmapDrawable mMagneticStoneHorizontalDrawable;
  BitmapDrawable mDestinationDrawable;
  /**
   * Only the right arrow is loaded as a resource; the other three arrows are rotated copies built
   * in constructorCommon.
   */
  BitmapDrawable mArrowRightDrawable;
  BitmapDrawable mArrowUpDrawable;
  BitmapDrawable mArrowLeftDrawable;
  BitmapDrawable mArrowDownDrawable;
  BitmapDrawable mBallDrawable;
	
	public GameView(Context context) {
		super(context);
		
		// Common constructor stuff
		constructorCommon(context);
	}

	public GameView(Context context, AttributeSet attributes) {
		super(context, attributes);

		// Common constructor stuff
		constructorCommon(context);
	}

	public GameView(Context context, AttributeSet attributes, int defaultStyle) {
    super(context, attributes, defaultStyle);

    // Common constructor stuff
    constructorCommon(context);
  }

	/**
	 * Associates a new game with the view.
	 */
	public void setGame(Game game) {
		// Restarts whatever game is passed in, so a null game throws here.
		mGame = game;
		mGame.restart();
	}
	
	/**
	 * Instructs the view to scroll in the given direction.
	 */
	public void scroll(Game.Direction direction) {
	  // Start positions are mScroll scaled to scroller units; for example mScroll.x = 2.0 gives a
	  // start of 2000, and LEFT then ends at 1000, one cell back.
	  switch (direction) {
      case LEFT:
        mScroller.startScroll((int)(mScroll.x * 1000.0f), (int)(mScroll.y * 1000.0f), -1000, 0);
        break;
      case RIGHT:
        mScroller.startScroll((int)(mScroll.x * 1000.0f), (int)(mScroll.y * 1000.0f), 1000, 0);
        break;
      case UP:
        mScroller.startScroll((int)(mScroll.x * 1000.0f), (int)(mScroll.y * 1000.0f), 0, -1000);
        break;
      case DOWN:
        mScroller.startScroll((int)(mScroll.x * 1000.0f), (int)(mScroll.y * 1000.0f), 0, 1000);
        break;
	  }

		// The redraw makes the framework call computeScroll, which advances mScroll while the
		// animation runs.
		postInvalidate();

		return;
	}
	
	/**
	 * Shrinks the view to a square on its shorter side, e.g. 720 x 1100 px measures as 720 x 720
	 * px.
	 */
	@Override
  public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    
    // Reset measured dimensions to a square
    int new_dimension = Math.min(getMeasuredWidth(), getMeasuredHeight());
    
    setMeasuredDimension(new_dimension, new_dimension);
  }

	@Override
	public boolean onTouchEvent(MotionEvent motion_event) {
		// When onDown returns false the detector reports the event as unhandled, so the view gets
		// no further events of that touch.
		return mGestureDetector.onTouchEvent(motion_event);
	}
	
	/**
	 * Translates gestures into single-cell moves; it shares mIsDown, mScroller and mScroll with
	 * the outer view.
	 */
	protected class GestureListener extends GestureDetector.SimpleOnGestureListener  {		
		@Override
    public boolean onDown(MotionEvent event) {
      mIsDown = true;
      
      // The gesture is accepted only while the game is not won and no scroll animation is running.
      return (mGame.mWin ? false : mScroller.isFinished()); 
    }

    @Override
    public boolean onFling(MotionEvent event1, MotionEvent event2, float velocityX, float velocityY) {
      // These distances are only logged; moves come from onScroll alone.
      float distance_x = event2.getX() - event1.getX();
      float distance_y = event2.getY() - event1.getY();
      
      Log.d("Escapology", "GameView.onFling(): x: " + distance_x + " y: " + distance_y);
      
      return true;
    }

    @Override
    public boolean onScroll(MotionEvent event1, MotionEvent event2, float distanceX, float distanceY) {
	    Log.d("Escapology", "GameView.onScroll(): x: " + distanceX + " y: " + distanceY);
	    
	    boolean processed = false;
	    // GestureDetector reports distance as previous minus current position, so a positive
	    // distanceX means the finger moved left and a positive distanceY means it moved up.
	    if (mScroller.isFinished() && mIsDown) {
	      if (Math.abs(distanceX) > Math.abs(distanceY)) {
	        mGame.move(distanceX > 0.0f ? Game.Direction.LEFT : Game.Direction.RIGHT);
	        // The delta is scaled to scroller units, but BoardScroller replaces it with one cell:
	        // distanceX = 12.5 gives dx = -12500, which becomes -1000.
	        mScroller.startScroll(
	            (int)(mScroll.x * 1000.0f), (int)(mScroll.y * 1000.0f), 
	            (int)(-distanceX * 1000.0f), 0);
	        postInvalidate();
	      } else {
	        mGame.move(distanceY > 0.0f ? Game.Direction.UP : Game.Direction.DOWN);
	        mScroller.startScroll(
	            (int)(mScroll.x * 1000.0f), (int)(mScroll.y * 1000.0f), 
	            0, (int)(-distanceY * 1000.0f));
          postInvalidate();
	      }
	      
	      // Later onScroll calls of the same drag are ignored until the next onDown re-arms the
	      // flag.
	      mIsDown = false;
        processed = true;
	    }

      
      return processed;
    }	
	}
	
	@Override
	public void computeScroll() {
	  // computeScrollOffset still returns true on the call that ends the animation, so the
	  // finished branch runs once and snaps to whole cells.
	  if (mScroller != null && mScroller.computeScrollOffset()) {
	    if (mScroller.isFinished()) {
	      // Rounding removes drift on the last frame, e.g. getCurrX() = 2999 gives mScroll.x = 3.
	      mScroll.x = Math.round((float)mScroller.getCurrX() / 1000.0f);
	      mScroll.y = Math.round((float)mScroller.getCurrY() / 1000.0f);
	    } else {
	      mScroll.x = (float)mScroller.getCurrX() / 1000.0f;
	      mScroll.y = (float)mScroller.getCurrY() / 1000.0f;
	    }
	    // Each redraw calls computeScroll again, which keeps the animation going frame by frame.
	    postInvalidate();
	  }	  
	}
	
  /**
   * Cell size comes from the view's measured width and the board size, and is recomputed on every
   * draw.
   */
  @Override
	protected void onDraw(Canvas canvas) {
	  mCanvas = canvas;
	  
	  int num_squares_wide = mGame.mBoard.mWidth;
	  int num_squares_high = mGame.mBoard.mHeight; 
	  
		int x = getMeasuredWidth();
		int y = getMeasuredHeight();
		
	  // The board fills the whole view
		mBoardWidth = x;
		mBoardHeight = y;
		// Cell size is the view width divided by the board's mHeight, e.g. 720 / 8 = 90 px per
		// cell.
		mStoneSize = mBoardWidth / num_squares_high;
		

		mCellFlags = new boolean[num_squares_wide * num_squares_high];
		
		// Reset all cells to not processed
		for (int i = 0; i < (num_squares_wide * num_squares_high); i++) {
      mCellFlags[i] = false;
		}
		
		// Drawn first as the bottom layer; the colour is white with alpha 13 of 255, and the size
		// point is passed as (high, wide).
		drawCheckerboard(new RectF(0, 0, mBoardWidth, mBoardHeight), new Point(num_squares_high, num_squares_wide), mScroll, 0x0dffffff);
		
		// Pass 2: destinations
		for (int column = 0; column < num_squares_wide; column++) {
      for (int row = 0; row < num_squares_high; row++) {
        Point cell = new Point(row, column); 
        ArrayList<Integer> types = mGame.mBoard.get(cell);

        for (Integer type : types) {
          switch (type) {
            // Destination
            case 3 : 
              drawSprite(mDestinationDrawable, cell);
              break;

            default :
              break;
          }
        }
      }
		}
		
    // Pass 3: balls
		if (mScroller.isFinished()) {
      for (int i = 0; i < mGame.mBalls.size(); i++) {
        Point p = mGame.mBalls.get(i);

        drawBall(mBallDrawable, new PointF(p.x, p.y));
      }		  		  
		} else {
      // Loops over the previous-ball list and indexes the current list with the same index, so
      // both lists must pair up ball by ball.
      for (int i = 0; i < mGame.mPreviousBalls.size(); i++) {
        Point current = mGame.mBalls.get(i);
        Point previous = mGame.mPreviousBalls.get(i);
        // With previous (2, 3), current (5, 3) and progress 0.4 the ball is drawn at (5 * 0.4 + 2
        // * 0.6, 3) = (3.2, 3).
        float alpha = mScroller.getProgress();
        float invalpha = 1.0f - alpha;
        
        drawBall(mBallDrawable, 
            new PointF(
                (current.x * alpha) + (previous.x * invalpha), 
                (current.y * alpha) + (previous.y * invalpha))
        );
      }		  
		}
		
		// Traverse the grid and display the stones and arrows that cells have
		for (int column = num_squares_wide - 1; column >= 0; column--) {
      for (int row = 0; row < num_squares_high; row++) {
        Point cell = new Point(row, column); 
        ArrayList<Integer> types = mGame.mBoard.get(cell);

        for (Integer type : types) {
          switch (type) {
          // Static stone
          case 1:
            // The same mCellFlags array is passed on every call during this draw, so getStoneType
            // sees flags left by cells visited earlier.
            Items.StoneType stoneType = mGame.mBoard.getStoneType(type, cell, mCellFlags);
            switch (stoneType) {
              case SMALL:
                drawStone(mStaticStoneDrawable, cell);
                break;
                
              case HORIZONTAL:
                drawHorizontalStone(mStaticStoneHorizontalDrawable, cell);
                break;

              case VERTICAL:
                drawVerticalStone(mStaticStoneVerticalDrawable, cell);
                break;
            }
            break; 
            
          // Magnetic stone
          case 2:
            stoneType = mGame.mBoard.getStoneType(type, cell, mCellFlags);
            switch (stoneType) {
              case SMALL:
                drawStone(mMagneticStoneDrawable, cell);
                break;
                
              case HORIZONTAL:
                drawHorizontalStone(mMagneticStoneHorizontalDrawable, cell);
                break;

              case VERTICAL:
                drawVerticalStone(mMagneticStoneVerticalDrawable, cell);
                break;
            }
            break; 
            
          // Up arrow
          case 4:
            drawSprite(mArrowUpDrawable, cell);
            break;
            
          // Down arrow
          case 5:
            drawSprite(mArrowDownDrawable, cell);
            break;
            
          // Left arrow
          case 6:
            drawSprite(mArrowLeftDrawable, cell);
            break;
            
          // Right arrow
          case 7:
            drawSprite(mArrowRightDrawable, cell);
            break;

          default :
            break;
          }
        }
      }
		}
	}
	
	/**
	 * Shared by all three constructors: it loads sprites, builds the rotated arrows, and creates
	 * the scroller, gesture detector and paints.
	 */
	private void constructorCommon(Context context) {
		mResources = getResources();
		
    // Create drawables for each of the sprites we can draw
    mBallDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.ball);
    mDestinationDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.destination);
    mStaticStoneDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.static_stone);
    mStaticStoneVerticalDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.static_stone_vertical);
    mStaticStoneHorizontalDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.static_stone_horizontal);
    mMagneticStoneDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.magnetic_stone);
    mMagneticStoneVerticalDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.magnetic_stone_vertical);
    mMagneticStoneHorizontalDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.magnetic_stone_horizontal);
    mArrowRightDrawable = (BitmapDrawable)mResources.getDrawable(R.drawable.arrow);
		
    // A missing resource is only logged; each draw helper skips a null sprite.
    if ((mBallDrawable == null) ||
        (mDestinationDrawable == null) ||
        (mStaticStoneDrawable == null) ||
        (mStaticStoneVerticalDrawable == null) ||
        (mStaticStoneHorizontalDrawable == null) ||
        (mMagneticStoneDrawable == null) ||
        (mMagneticStoneVerticalDrawable == null) ||
        (mMagneticStoneHorizontalDrawable == null) ||
        (mArrowRightDrawable == null)) {
      Log.e("Escapology", "GameView.constructorCommon(): failed to load drawable resources");
    }
    
    // Now generate rotated arrows from the right pointed arrow 
    if (mArrowRightDrawable != null) {
      Bitmap bmp;
      Canvas canvas;
      
      bmp = mArrowRightDrawable.getBitmap();
      bmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bmp);
      canvas.rotate(90.0f, bmp.getWidth() / 2, bmp.getHeight() / 2);
      canvas.drawBitmap(mArrowRightDrawable.getBitmap(), 0.0f, 0.0f, null);
      mArrowDownDrawable = new BitmapDrawable(bmp);
      
      bmp = mArrowRightDrawable.getBitmap();
      bmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bmp);
      canvas.rotate(180.0f, bmp.getWidth() / 2, bmp.getHeight() / 2);
      canvas.drawBitmap(mArrowRightDrawable.getBitmap(), 0.0f, 0.0f, null);
      mArrowLeftDrawable = new BitmapDrawable(bmp);
      
      bmp = mArrowRightDrawable.getBitmap();
      bmp = Bitmap.createBitmap(bmp.getWidth(), bmp.getHeight(), Bitmap.Config.ARGB_8888);
      canvas = new Canvas(bmp);
      canvas.rotate(270.0f, bmp.getWidth() / 2, bmp.getHeight() / 2);
      canvas.drawBitmap(mArrowRightDrawable.getBitmap(), 0.0f, 0.0f, null);
      mArrowUpDrawable = new BitmapDrawable(bmp);
    }
    
    // Create a scroller for scrolling the board
    mScroller = new BoardScroller(context);
    
    // The board starts unscrolled at cell offset (0, 0).
    mScroll = new PointF(0.0f, 0.0f);
    
    // Create and set gesture detector
    mGestureListener = new GestureListener();
  	mGestureDetector = new GestureDetector(mGestureListener);
  	
  	// Set up paints for anti-aliased drawing of the game items
  	DisplayMetrics metrics = mResources.getDisplayMetrics();
    mAntiAliasPaint = new Paint();
    mAntiAliasPaint.setAntiAlias(true);
    mAntiAliasPaint.setFilterBitmap(true);
    mAntiAliasPaint.setDither(true);
    
    // Set up paints for drawing of the shadow
    mShadowPaint = new Paint();
    mShadowPaint.setAntiAlias(true);
    mShadowPaint.setColor(0);
    // Blur radius and offsets are in density-independent units, e.g. at density 2.0 the radius is
    // 14 px and the offset is 4 px right and 4 px down, in black at alpha 200.
    mShadowPaint.setShadowLayer(7.0f * metrics.density, 2.0f * metrics.density, 2.0f * metrics.density, Color.argb(200, 0, 0, 0));
    
    // On newer versions switch to software rendering so the shadow layer is drawn
    if (Build.VERSION.SDK_INT >= 11) {
      setLayerType(View.LAYER_TYPE_SOFTWARE, null);        
    }
	}
	
	/**
	 * The pattern repeats every two cells, so only the parity and fraction of the scroll matter;
	 * scroll.x = 3.25 gives x_offset = 1 + 0.25 - 2 = -0.75 cells. Starting two cells early and
	 * drawing four extra rows and columns keeps the view covered while it shifts.
	 */
	private void drawCheckerboard(RectF rect, Point boardSize, PointF scroll, int color) {
	  int x_int = (int)scroll.x;
	  float x_frac = scroll.x - x_int;
	  float x_offset = (x_int % 2) + x_frac - 2.0f;
	  
	  int y_int = (int)scroll.y;
    float y_frac = scroll.y - y_int;
    float y_offset = (y_int % 2) + y_frac - 2.0f;

    // Create a paint that we can use for drawing
	  Paint paint = new Paint();
	  paint.setColor(color);
	  
    mCanvas.save();
    
    float start_x = rect.left + (x_offset * (float)mStoneSize);
    float start_y = rect.top + (y_offset * (float)mStoneSize);
	  
  	for (int y = 0; y < boardSize.y + 4; y++ ) {
      float row_y = start_y + (float)(y * mStoneSize);
      int start = y % 2; // Adjacent rows are off-phase by one square
      
	    // Only every other square is filled; the gaps show whatever lies behind the view.
	    for (int x = start; x < boardSize.x + 4; x += 2 ) {
	      float row_x = start_x + (float)(x * mStoneSize);
	      
	      mCanvas.drawRect(row_x, row_y, row_x + mStoneSize, row_y + mStoneSize, paint);
	    }
	  }
  
	  mCanvas.restore();
  
	  return;	  
  }
	
	/**
	 * Stretches the sprite over one whole cell, with x giving the horizontal position.
	 */
	private void drawSprite(BitmapDrawable sprite, Point coordinate) {
    if (sprite != null) {
      sprite.setBounds(coordinate.x * mStoneSize, coordinate.y * mStoneSize,
          (coordinate.x + 1) * mStoneSize, (coordinate.y + 1) * mStoneSize);
      sprite.draw(mCanvas);
    }
	}
	
  /**
   * The shadow rectangle is painted first so the bitmap, scaled whole into the cell, covers it and
   * only the offset blur shows.
   */
  private void drawStone(BitmapDrawable sprite, Point coordinate) {
    if (sprite != null) {
      Bitmap bmp = sprite.getBitmap();
      
      Rect dst_rect = new Rect(coordinate.x * mStoneSize, coordinate.y * mStoneSize,
        (coordinate.x + 1) * mStoneSize, (coordinate.y + 1) * mStoneSize);
      
      mCanvas.save();
      mCanvas.drawRect(dst_rect, mShadowPaint);
      mCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst_rect, mAntiAliasPaint);
      mCanvas.restore();
    }
  }
  
  /**
   * Spans two cells to the right, from coordinate.x to coordinate.x + 2.
   */
  private void drawHorizontalStone(BitmapDrawable sprite, Point coordinate) {
    if (sprite != null) {
      Bitmap bmp = sprite.getBitmap();
      
      Rect dst_rect = new Rect(coordinate.x * mStoneSize, coordinate.y * mStoneSize,
        (coordinate.x + 2) * mStoneSize, (coordinate.y + 1) * mStoneSize);
      
      mCanvas.save();
      mCanvas.drawRect(dst_rect, mShadowPaint);
      mCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst_rect, mAntiAliasPaint);
      mCanvas.restore();
    }
  }
  
  /**
   * Covers the given cell and the one above it; cell (3, 4) at 90 px spans y 270 to 450.
   */
  private void drawVerticalStone(BitmapDrawable sprite, Point coordinate) {
    if (sprite != null) {
      Bitmap bmp = sprite.getBitmap();
      
      Rect dst_rect = new Rect(coordinate.x * mStoneSize, (coordinate.y - 1) * mStoneSize,
        (coordinate.x + 1) * mStoneSize, (coordinate.y + 1) * mStoneSize);
      
      mCanvas.save();
      mCanvas.drawRect(dst_rect, mShadowPaint);
      mCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst_rect, mAntiAliasPaint);
      mCanvas.restore();
    }
  }
  
  /**
   * Takes fractional coordinates so interpolated balls can sit between cells; the shadow circle
   * has a radius of half a cell.
   */
  private void drawBall(BitmapDrawable sprite, PointF coordinate) {
    if (sprite != null) {
      Bitmap bmp = sprite.getBitmap();
      
      RectF dst_rect = new RectF(
          coordinate.x * mStoneSize, coordinate.y * mStoneSize,
          (coordinate.x + 1.0f) * mStoneSize, (coordinate.y + 1.0f) * mStoneSize);

      mCanvas.save();
      mCanvas.drawCircle(dst_rect.centerX(), dst_rect.centerY(), dst_rect.width() * 0.5f, mShadowPaint);
      mCanvas.drawBitmap(bmp, new Rect(0, 0, bmp.getWidth(), bmp.getHeight()), dst_rect, mAntiAliasPaint);
      mCanvas.restore();
    }
  }
}
