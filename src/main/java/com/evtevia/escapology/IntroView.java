/*
 * Builds a splash intro from two images side by side, showing the left and right halves of the
 * splash background. constructView must run first to create and add them. doAnimation then plays a
 * separate animation on each half. Each half's OpenAnimationListener hides it when its animation
 * ends, uncovering whatever lies beneath.
 */
package com.evtevia.escapology;

import android.content.Context;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;

public class IntroView extends LinearLayout {
	private static final String TAG = "com.evtevia.escapology";
	
	private ImageView mLeftImage = null, mRightImage = null;
	
	/**
	 * Only this code-side constructor turns on clipping of children and padding, so the halves are
	 * drawn only within the view's bounds.
	 */
	public IntroView(Context context) {
		super(context);
		
		setClipChildren(true);
		setClipToPadding(true);
	}

	public IntroView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	public void constructView() {
		mLeftImage = new ImageView(getContext());
		mRightImage = new ImageView(getContext());

		if (mLeftImage == null || mRightImage == null)
			return;

		mLeftImage.setBackgroundResource(R.drawable.splash_screen_background_left);
		mRightImage.setBackgroundResource(R.drawable.splash_screen_background_right);

		// The params are read after addView, which gives each image LinearLayout params from this
		// layout; the casts below rely on that.
		addView(mLeftImage);
		addView(mRightImage);

		LinearLayout.LayoutParams left_image_layout = (LinearLayout.LayoutParams) mLeftImage.getLayoutParams(); 
		left_image_layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		left_image_layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
		// Equal weights of 0.5 split the layout's space evenly between the two halves.
		left_image_layout.weight = 0.5f;
		mLeftImage.setLayoutParams(left_image_layout);

		LinearLayout.LayoutParams right_image_layout = (LinearLayout.LayoutParams) mRightImage.getLayoutParams();
		right_image_layout.width = ViewGroup.LayoutParams.MATCH_PARENT;
		right_image_layout.height = ViewGroup.LayoutParams.MATCH_PARENT;
		right_image_layout.weight = 0.5f;
		mRightImage.setLayoutParams(right_image_layout);
	}

	/**
	 * Needs constructView first, because it animates mLeftImage and mRightImage. If the left
	 * animation fails to load, the failure is only logged and the right one still runs; if the
	 * right one fails, the method returns.
	 */
	public void doAnimation() {
		Context context = getContext();
		if (context == null) {
			Log.e(TAG, "doAnimation(): context is null");
			return;
		}

		Animation animation;

		animation = AnimationUtils.loadAnimation(context, R.anim.intro_left);
		if (animation == null) {
			Log.e(TAG, "doAnimation(): failed to load animation");
		} else {
			OpenAnimationListener left_listener = new OpenAnimationListener();
			left_listener.mView = mLeftImage;

			animation.reset();
			animation.setAnimationListener(left_listener);
			mLeftImage.startAnimation(animation);
		}

		animation = AnimationUtils.loadAnimation(context, R.anim.intro_right);
		if (animation == null) {
			Log.e(TAG, "doAnimation(): failed to load animation");
			return;
		}

		OpenAnimationListener right_listener = new OpenAnimationListener();
		right_listener.mView = mRightImage;

		animation.reset();
		animation.setAnimationListener(right_listener);
		mRightImage.startAnimation(animation);
	}

	/**
	 * Hides its view when the animation ends, so the image does not jump back to where it started,
	 * as a view animation without fill-after would.
	 */
	public class OpenAnimationListener implements Animation.AnimationListener {
		public View mView = null;

		public void onAnimationEnd(Animation animation) {
			if (mView != null)
				mView.setVisibility(View.GONE);
		}

		public void onAnimationRepeat(Animation animation) {
		}

		public void onAnimationStart(Animation animation) {
		}
	}
}
