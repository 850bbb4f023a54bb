/*
 * Shows the world-selection screen: a gallery of worlds plus an about button and a delayed intro
 * animation. Clicking a world either opens the level menu for it or starts the level-pack
 * purchase. On creation, any launch URI's campaign or referrer is passed to analytics. The last
 * clicked world index is kept so that onResume and the purchase callback can both rebuild the
 * gallery and return to that world.
 */
package com.evtevia.escapology;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.TextView;

import com.evtevia.utils.Analytics;
import com.evtevia.utils.AndroidUtils;
import com.evtevia.utils.Log;

public class WorldMenuActivity extends BaseActivity {
	private static final String TAG							= "com.evtevia.escapology.WorldMenuActivity";
	
	private Gallery mGallery;
	private WorldGalleryAdapter mGalleryAdapter;
	/**
	 * Index of the world last opened or offered for purchase, reselected after resume or a
	 * purchase; starts at 0, the first world.
	 */
	private int mLastSelectedWorld;
	
	@Override
	public void onPurchaseStateChanged(String sku) {
		Log.d(TAG, "onPurchaseStateChanged()");
		super.onPurchaseStateChanged(sku);
		
		// Only this pack changes which worlds unlock. Setting the adapter again redraws every item
		// with the new state and resets the selection, so the remembered world is selected again.
		if (sku.equals("com.evtevia.escapology.iap.levelpack1")) {
			mGallery.setAdapter(mGalleryAdapter);
			mGallery.setSelection(mLastSelectedWorld);
		}
	}
	
	@SuppressWarnings("unused")
	@Override
	protected void onCreate(Bundle savedInstanceState) {	
		super.onCreate(savedInstanceState);
		
		Intent intent = getIntent();
		Uri uri = intent.getData();
		
		// A referrer parameter is reported only when the URI has no utm_source. Otherwise, and
		// also when neither parameter is present, the URI path is recorded as the campaign.
		if (uri != null) {
			if (uri.getQueryParameter("utm_source") !=  null) {
				Analytics.setCampaign(uri.getPath());
			} else if (uri.getQueryParameter("referrer") != null) {
				Analytics.setReferrer(uri.getQueryParameter("referrer"));
			} else {
				Analytics.setCampaign(uri.getPath());
			}
		}
		
		setContentView(R.layout.world_menu);
		
		ViewGroup content_layout = (ViewGroup) findViewById(R.id.content_layout);
		
		if (content_layout != null)
			AndroidUtils.overrideFonts(this, content_layout, Escapology.getDefaultFont());
		else
			Log.d(TAG, "onCreate(): failed to find content layout");
		
		mGallery = (Gallery) findViewById(R.id.world_gallery);
		mGalleryAdapter = new WorldGalleryAdapter(this);
		mGallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
				boolean isPurchasable = WorldLevelManager.worldIsPurchasable(position);
				boolean canOpenWorld;
				
				// Purchasable worlds unlock through the inherited progress info's levelsEnabled
				// flag. All others unlock once total stars reach the world's requirement; for
				// example, 12 needed and 15 held opens it.
				if (isPurchasable) {
					canOpenWorld = mProgressInfo.levelsEnabled;
				} else {
					int neededStars = WorldLevelManager.getStarsNeeded(position);
					canOpenWorld = (neededStars <= mProgressInfo.stars);
				}
				
				if (canOpenWorld) {
					Intent intent = new Intent(WorldMenuActivity.this, LevelMenuActivity.class);
					intent.putExtra("worldID", position);
					startActivity(intent);
					mLastSelectedWorld = position;
				} else if (isPurchasable) {
					Log.d(TAG, "onCreate(): requesting purchase");
					mLastSelectedWorld = position;
					requestPurchase("com.evtevia.escapology.iap.levelpack1");
				}
			}			
		});
		
		WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
		int displayWidth = windowManager.getDefaultDisplay().getWidth();
		// Padding is half of a tenth of the screen width on every side; for example, 720 pixels
		// wide gives (int)(720 * 0.1 * 0.5) = 36.
		int galleryPadding = (int)(displayWidth
				* 0.10000002384185791 * 0.5);
		mGallery.setPadding(galleryPadding, galleryPadding, galleryPadding, galleryPadding);
			
		Button aboutButton = (Button) findViewById(R.id.start_about_button);
		
		aboutButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press,
						R.string.ga_label_info_button, 0L);
				
				Intent intent = new Intent(WorldMenuActivity.this, AboutActivity.class);
				startActivity(intent);
			}				
		});
			
		final IntroView intro = (IntroView) findViewById(R.id.intro_view);
		final View mainView = findViewById(R.id.main_view);
		final Animation showAnimation = AnimationUtils.loadAnimation(this, R.anim.intro_main);
			
		// The intro runs only if both the animation and the intro view exist. After a one-second
		// delay the main view animates in while the intro plays its own animation.
		if (showAnimation != null) {
			showAnimation.reset();

			if (intro != null) {
				intro.constructView();
				
				Handler handler = new Handler();
				handler.postDelayed(new Runnable() {
					@Override
					public void run() {					
						if (mainView != null)
							mainView.startAnimation(showAnimation);
							
						intro.doAnimation();
					}		
				}, 1000L);
			}
		}
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		Log.d(TAG, "onStart()");
		Analytics.sendView(R.string.ga_view_world_menu);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Log.d(TAG, "onResume()");
		TextView starText = (TextView) findViewById(R.id.star_count);
		// Refreshed on every resume so stars earned in the level menu appear. Resetting the
		// adapter likewise redraws locked and unlocked worlds.
		starText.setText(String.format("Total %d", mProgressInfo.stars));
		mGallery.setAdapter(mGalleryAdapter);
		mGallery.setSelection(mLastSelectedWorld);
	}
}
