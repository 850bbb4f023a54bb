package com.evtevia.escapology;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Class customizes linear layout to view stars side by side.
 * It automates inflation of views, and adds animation of stars.
 */
public class StarsView extends LinearLayout {
	/**
	 * Fields for storing stars count and saying if stars should
	 * shines or not
	 */
	private int mStars = 0;
	private boolean mFilled = false;

	/**
	 * Constructor for binding when programatic elements creation 
	 * @param context Context in which view will be inflated
	 */
	public StarsView(Context context) {
		super(context);
	    // Clipping is turned off so the star glow and animations can draw outside this view's
	    // bounds.
	    setClipChildren(false);
	    setClipToPadding(false);
	}

	/**
	 * Constructor for binding xml elements creation
	 * @param context Context in which view will be inflated
	 * @param attributes Attributes given for object in xml
	 */
	public StarsView(Context context, AttributeSet attributes) {
		super(context, attributes);
	    setClipChildren(false);
	    setClipToPadding(false);
	}
	
	/**
	 * Method to get view state
	 * @return state of view - filled or not
	 */
	public boolean isFilled() {
		return mFilled;
	}

	/**
     * Method inflate given amount of view, add them to this view
     * and set them to given state filled or not.
     * @param starCount Number of stars to be inflated
     * @param isFilled Stars with or without glow
     */
	public void constructView(int starCount, boolean isFilled) {
		/* Set fields for rec-call view states updates */
		mStars = starCount;
		mFilled = isFilled;
		/* Inflating stars count children int his view */
		for(int index = 0; index < mStars; index++) {
			// Each call appends mStars new children and never removes old ones, so calling this
			// twice shows both sets of stars. The null parent means no layout params come from
			// this view, and addView supplies defaults.
			View starView = ((LayoutInflater)getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.star_view, null);
			/* Disable clipping of star view */
		    FrameLayout starLayout = (FrameLayout)starView.findViewById(R.id.star_view_layout);
		    starLayout.setClipChildren(false);
		    starLayout.setClipToPadding(false);
			/* Assigning proper shader states to all stars in this view */
			ImageView shinyStar = (ImageView)starView.findViewById(R.id.star_view_shiny);
			if(!mFilled) {
				// Unfilled stars keep the shiny layer but make it fully transparent, so
				// animateToState can fade it in without inflating again.
				shinyStar.setAlpha(0);
			}
			/* Add child to this view group */
			addView(starView);
		}
	}

    /**
     * Method animates view to level stars to filed, or dm them
     * @param filled Bool indicates if stars will shine or not 
     */
    public void animateToState(boolean filled) {
	    int viewsNum = getChildCount();
	    /* Animating view to noted state */
	    if(filled){ 
		    for(int index = 0; index < viewsNum; index++) {
		    	/* Creating animation object and setting its state */
		    	Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.show_star);
		        fade.reset();
		        fade.setFillAfter(true);
		        // Each star starts 200 ms after the one before it. For example, the third star,
		        // index 2, starts 400 ms after the first.
		        fade.setStartOffset(index * 200);
		        /* Getting child and starting animation on shader view only */
		        View star = getChildAt(index);
		        ImageView shinyStar = (ImageView)star.findViewById(R.id.star_view_shiny);
		        // Alpha goes back to 255 because constructView set it to 0 for unfilled stars.
		        // Without this the show animation would run on an invisible image.
		        shinyStar.setAlpha(255);
		        shinyStar.startAnimation(fade);
		    }
	    } else {
	    	/* Animating all child views to lower alpha */
		    for(int index = 0; index < viewsNum; index++) {
		    	/* Creating animation and setting its properties */
		        Animation fade = AnimationUtils.loadAnimation(getContext(), R.anim.fade_out);
		        fade.reset();
		        // Fill-after keeps the faded last frame. The alpha is never lowered, so the dimmed
		        // look exists only while this animation stays on the view.
		        fade.setFillAfter(true);
		        View star = getChildAt(index);
		        ImageView shinyStar = (ImageView)star.findViewById(R.id.star_view_shiny);
		        /* Starting animation on shader view */
		        shinyStar.startAnimation(fade);
		    }
	    }
	    /* Setting field to toggled state */
	    mFilled = filled;
    }
    /**
     * Animation listener which keeps clipping of children and padding
     * disabled on the owning view when the animation ends.
     */
    public class FadeAnimationListener implements Animation.AnimationListener {
        /**
         * Owning view whose clipping and padding properties
         * are set to false when the animation ends.
         */
        public StarsView owner;
        /**
         * Animated view and the visibility it should end with.
         */
        private boolean mFinalVisibility;
        private ImageView mView;
        public void setViewAndVisibility(ImageView view, boolean finalVisibility) {
        	mView = view;
        	mFinalVisibility = finalVisibility;
        }
    	/**
    	 * owner must be set before the animation ends, or this call throws a NullPointerException.
    	 * Clipping is turned off again here so the glow stays visible after the animation.
    	 */
    	@Override
    	public void onAnimationEnd(Animation animation) {
            /* Turn off padding and clipping for parent StarView */
            owner.setClipChildren(false);
            owner.setClipToPadding(false);
        }
    	@Override
    	public void onAnimationRepeat(Animation animation) {
    	}
    	@Override
    	public void onAnimationStart(Animation animation) {
    	}
    }
}
