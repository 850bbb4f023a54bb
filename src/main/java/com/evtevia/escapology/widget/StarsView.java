/*
 * Shows a row of stars and animates them between filled and empty; a star counts as filled when
 * its "shiny" image is shown. constructView inflates the stars and sums the widths of their shiny
 * images. onLayout uses that sum to pad the row so the stars sit centred.
 */
package com.evtevia.escapology.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.evtevia.escapology.R;
import com.evtevia.utils.Log;

public class StarsView extends LinearLayout {
	
	private static final String TAG = "com.evtevia.escapology.widget.StarsView";

	private int mStars;
    /**
     * Sum of the intrinsic widths of the shiny drawables, used by onLayout for centring.
     */
    private int mContentWidth;
	private boolean mFilled;
	
	public StarsView(Context context) {
		this(context, null);
	}
	
	public StarsView(Context context, AttributeSet attributes) {
		super(context, attributes);
		
		mStars = 0;
		mFilled = false;
		
        // With clipping off, star images and animations can draw beyond the bounds of the row
        // without being cut off.
        setClipChildren(false);
        setClipToPadding(false);
	}
	
	public boolean isFilled() {
		return mFilled;
	}

	/**
	 * Inflates one star per count and adds each to this row; the shiny image starts visible only
	 * when filled. Call this before layout, because onLayout re-centres only when the bounds
	 * change.
	 */
	public void constructView(int stars, boolean filled) {
		mStars = stars;
		mFilled = filled;
		mContentWidth = 0;
		
		Context context = getContext();
		if (context == null) {
			Log.e(TAG, "constructView(): context is null");
			
			return;
		}
		
		LayoutInflater inflater = LayoutInflater.from(context);
		
		for (int i = 0 ; i < mStars ; i++) {
			View star = inflater.inflate(R.layout.star_view, this, false);
			if (star == null) {
				Log.e(TAG, "constructView(): failed to inflate star view layout");
			} else {
		        FrameLayout layout = (FrameLayout) star.findViewById(R.id.star_view_layout);
		        layout.setClipChildren(false);
		        layout.setClipToPadding(false);
		        
		        ImageView shiny = (ImageView) layout.findViewById(R.id.star_view_shiny);
		        shiny.setVisibility(mFilled ? View.VISIBLE : View.GONE);
		        
		        Drawable drawable = shiny.getDrawable();
		        if (drawable != null) {
		            mContentWidth += drawable.getIntrinsicWidth();
		        }
		        addView(star);
			}
	    }
	}
	
	/**
	 * Filling makes each shiny image visible and plays show_star with a 200 ms stagger per star
	 * (0, 200 and 400 ms for three stars). Emptying plays fade_out on all stars at once without
	 * changing their visibility. setFillAfter keeps each image at the end state of its animation.
	 */
	public void animateToState(boolean filled) {
		Context context = getContext();
		if (context == null) {
			Log.e(TAG, "animateToState(): context is null");
			
			return;
		}
		
		int count = getChildCount();
		
		if (filled) {
			for (int i = 0 ; i < count ; i++) {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.show_star);
				if (animation == null) {
					Log.e(TAG, "animateToState(): failed to load animation");
				} else {
					animation.reset();
					animation.setFillAfter(true);
					animation.setStartOffset(i * 200);
					
					View star = getChildAt(i);
					if (star != null) {
						ImageView shiny = (ImageView) star.findViewById(R.id.star_view_shiny);
						shiny.setVisibility(View.VISIBLE);
						
						shiny.startAnimation(animation);
					}
				}
			}
		} else {
			for (int i = 0 ; i < count ; i++) {
				Animation animation = AnimationUtils.loadAnimation(context, R.anim.fade_out);
				if (animation == null) {
					Log.e(TAG, "animateToState(): failed to load animation");
				} else {
					animation.reset();
					animation.setFillAfter(true);
					
					View star = getChildAt(i);
					if (star != null) {
						ImageView shiny = (ImageView) star.findViewById(R.id.star_view_shiny);
						shiny.startAnimation(animation);
					}
				}
			}
		}
		
		mFilled = filled;
	}
	
	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);

		if (changed) {
			// Splits the space the stars leave over equally into left and right padding; a 600 px
			// row with 360 px of stars gets 120 px on each side, and there is no padding when the
			// stars fill or exceed the row.
			int total = right - left;
			int width = total - mContentWidth;
			if (width > 0) {
				width >>= 1;
			} else {
				width = 0;
			}
			
			setPadding(width, 0, width, 0);
		}
	}
}
