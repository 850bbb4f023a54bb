/*
 * Image view whose height always follows its measured width, keeping the board edge image at a
 * fixed aspect ratio whatever height the parent offers.
 */
package com.evtevia.escapology.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class BoardImageView extends ImageView {
	private static final float BOARD_EDGE_IMAGE_ASPECT = 1.1625f;
	
	public BoardImageView(Context context) {
		super(context);
	}
	
	public BoardImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public BoardImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
	
	@Override
	public void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
		
		int measuredWidth = getMeasuredWidth();
		// Height is width times 1.1625, truncated; a 400-pixel width gives 465 pixels.
		int measuredHeight = (int)(getMeasuredWidth() * BOARD_EDGE_IMAGE_ASPECT); 
		setMeasuredDimension(measuredWidth, measuredHeight);
	}
}
