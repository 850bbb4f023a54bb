/*
 * Scroller that turns any scroll request into a single 1000-unit step along one axis, lasting 200
 * ms. Each step starts at the start position truncated toward zero to a multiple of 1000, and the
 * scroller reports how far through that step it is.
 */
package com.evtevia.escapology.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.view.animation.Interpolator;
import android.widget.Scroller;

public class BoardScroller extends Scroller {

	protected final static int SCROLL_TIME = 200;

	public BoardScroller(Context context) {
		super(context);
	}

	public BoardScroller(Context context, Interpolator interpolator) {
		super(context, interpolator);		
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public BoardScroller(Context context, Interpolator interpolator, boolean flywheel) {
		super(context, interpolator, flywheel);		
	}
	
	/**
	 * Returns the fraction of the step covered along the axis with the larger distance; once
	 * finished it returns 0 rather than 1.
	 */
	public float getProgress() {
		float progress = 0;
		
		if (!isFinished()) {
			int distance_x = getFinalX() - getStartX();
			int distance_y = getFinalY() - getStartY();
			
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
		int scroll_x = 0, scroll_y = 0;
		
		// Always scroll exactly one step of 1000 along the dominant axis
		if (Math.abs(dx) > Math.abs(dy)) {
			if (dx > 0)
				scroll_x = 1000;
			else
				scroll_x = -1000;
		} else {
			if (dy > 0)
				scroll_y = 1000;
			else
				scroll_y = -1000;
		}
		
		// Zero starting point
		int start_x = startX - startX % 1000;
		// Java's remainder keeps the sign, so 2350 becomes 2000 and -2350 becomes -2000.
		int start_y = startY - startY % 1000;
			
		super.startScroll(start_x, start_y, scroll_x, scroll_y, SCROLL_TIME);
	}
}
