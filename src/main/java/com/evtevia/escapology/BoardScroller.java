package com.evtevia.escapology;

import android.content.Context;
import android.view.animation.Interpolator;
import android.widget.Scroller;

/**
 * Extension of the Scroller class to provide a neater way of using it with the
 * Escapology game: it locks one axis so only vertical or horizontal movement can occur and it
 * snaps the movement to be a whole number of scroller units.
 */
public class BoardScroller extends Scroller {
  /**
   * Duration in milliseconds of every snapped scroll, whatever distance the caller asked for.
   */
  protected static final int SCROLL_TIME = 200;
  
  public BoardScroller(Context context) {
    super(context);
  }

  public BoardScroller(Context context, Interpolator interpolator) {
    super(context, interpolator);
  }

  public BoardScroller(Context context, Interpolator interpolator, boolean flywheel) {
    super(context, interpolator, flywheel);
  }

  /**
   *
   * @return a value between 0.0f and 1.0f indicating the progress of the scroll from the start (0)
   *          to the end (1).
   */
  public float getProgress() {
    float progress;
    // A finished scroll reports 0 rather than 1, so callers must test isFinished() before treating
    // progress as complete.
    if (isFinished()) {
      progress = 0.0f;
    } else {
      int distance_x = getFinalX() - getStartX();
      int distance_y = getFinalY() - getStartY();
      // Progress is measured along the dominant axis; startScroll only moves one axis, so the
      // other distance is zero and would divide by zero.
      if (Math.abs(distance_x) > Math.abs(distance_y)) {
        progress = (float)(getCurrX() - getStartX()) / (float)distance_x;
      } else {
        progress = (float)(getCurrY() - getStartY()) / (float)distance_y;
      }
    }
    
    return progress;
  }
  
  @Override
  public void startScroll(int startX, int startY, int dx, int dy) {
    // Lock to horizontal or vertical movement
    int scroll_x = 0;
    int scroll_y = 0;
    // Only the sign of the larger component is kept and the move is always exactly one unit of
    // 1000. Ties, including dx == dy == 0, fall to the vertical branch and move down.
    if (Math.abs(dx) > Math.abs(dy)) {
      if (dx > 0.0f) {
        scroll_x = 1000;
      } else {
        scroll_x = -1000;
      }
    } else {
      if (dy > 0.0f) {
        scroll_y = 1000;
      } else {
        scroll_y = -1000;
      }
    }
    
    // Snap to nearest whole number of scroller units
    int start_x = startX - (startX % 1000);
    // Java's % keeps the dividend's sign, so negative positions round toward zero: -1500 snaps to
    // -1000, not -2000.
    int start_y = startY - (startY % 1000);
    
    super.startScroll(start_x, start_y, scroll_x, scroll_y, SCROLL_TIME);
  }
}
