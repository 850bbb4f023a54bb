/*
 * Shows a four-column grid of levels for one world, picked by the "worldID" intent extra, with the
 * world's name and a star display above it. The screen width is read once in onCreate and sets
 * both the grid padding and the cell size passed to LevelViewAdapter. Tapping a cell starts
 * GameActivity with the same world and the cell position as the level. Each onResume refreshes the
 * cells and fills the stars once the world is finished, so results from a game played in between
 * show up when the player returns. The grid and adapter are created only when the intent has
 * extras, and onResume relies on both.
 */
package com.evtevia.escapology;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.analytics.tracking.android.EasyTracker;
import com.evtevia.escapology.widget.StarsView;
import com.evtevia.utils.Analytics;
import com.evtevia.utils.AndroidUtils;

public class LevelMenuActivity extends BaseActivity {
    private static final String TAG = LevelMenuActivity.class.getName();

    /**
     * Fraction of the screen width taken by the level grid; both the padding and the cell size are
     * derived from it.
     */
    public static final float BOARD_EDGE_WIDTH_PORTION = 0.90f;

    private LevelViewAdapter mLevelViewAdapter;
    private GridView mGridView;
    private StarsView mStarsView;

    private int mWorld;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.level_menu);

        ViewGroup content_layout =
                (ViewGroup) findViewById(R.id.content_layout);
        if (content_layout == null) {
            Log.e(TAG, "onCreate(): failed to find content layout");
        } else {
            AndroidUtils.overrideFonts(this, content_layout,
                                      Escapology.getDefaultFont());
        }

        mWorld = 0;

        final Bundle extras = getIntent().getExtras();
        if (extras != null) {
            // The world number indexes WORLD_NAMES, LEVEL_COUNTS and STAR_RATINGS, so it must lie
            // between 0 and WORLD_COUNT - 1.
            mWorld = extras.getInt("worldID");

            TextView tv = (TextView) findViewById(R.id.world_title);
            if (tv != null) {
                tv.setText(WorldLevelManager.WORLD_NAMES[mWorld]);
            }

            final WindowManager window_manager = (WindowManager)
                    this.getSystemService(Context.WINDOW_SERVICE);
            final int width = window_manager
                    .getDefaultDisplay()
                    .getWidth();

            mGridView = (GridView) findViewById(R.id.level_grid);

            // Pads each side by half of the width left over between 90% and 80% of the screen,
            // about 5% of the width. A 720 px screen gets about 36 px.
            final int padding =
                (int) (width * (BOARD_EDGE_WIDTH_PORTION - 0.8f) * 0.5f);
            mGridView.setPadding(padding, padding, padding, padding);

            mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent,
                                        View view,
                                        int pos,
                                        long id) {
                    final Intent intent =
                            new Intent(LevelMenuActivity.this, GameActivity.class);
                    intent.putExtra("worldID", mWorld);
                    // The grid position is used directly as the zero-based level index; the
                    // adapter disables cells at or past the world's level count.
                    intent.putExtra("levelID", pos);

                    startActivity(intent);
                }
            });

            // setOverScrollMode exists only from API level 9, so older devices skip the call.
            if (Build.VERSION.SDK_INT >= 9) {
                mGridView.setOverScrollMode(View.OVER_SCROLL_NEVER);
            }

            // A quarter of the 90% board width, which gives four square cells per row and matches
            // the adapter's fixed 4 by 4 grid. A 720 px screen gives cells of about 162 px.
            final float grid_size = width * BOARD_EDGE_WIDTH_PORTION * 0.25f;
            mLevelViewAdapter = new LevelViewAdapter(
                    this,
                    mWorld,
                    WorldLevelManager.LEVEL_COUNTS[mWorld],
                    grid_size);

            mStarsView = (StarsView) findViewById(R.id.stars_view);
            if (mStarsView != null) {
                mStarsView.constructView(WorldLevelManager.STAR_RATINGS[mWorld], false);

                // The stars start filled only when the world was already finished before this
                // screen opened.
                if (mProgressInfo.isWorldFinished(mWorld)) {
                    mStarsView.animateToState(true);
                }
            }
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        Log.d(TAG, "onStart()");

        Analytics.sendView(R.string.ga_view_level_menu);
    }

    @Override
    protected void onResume() {
        super.onResume();

        Log.d(TAG, "onResume()");

        // Rebinding the adapter redraws every cell, so a level finished in GameActivity since the
        // last visit shows its finished mark.
        mLevelViewAdapter.notifyDataSetChanged();
        mGridView.setAdapter(mLevelViewAdapter);

        // Checking isFilled keeps the fill animation from replaying on every resume once the stars
        // are already full.
        if (mStarsView != null &&
            mProgressInfo.isWorldFinished(mWorld) &&
            !mStarsView.isFilled()) {

            mStarsView.animateToState(true);
        }

        // The toast appears only while the flag is false, and the flag is set right after on the
        // shared progress object, so it shows once while that object lives.
        if (!mProgressInfo.levelTutorialDisabled) {
            showToast(getString(R.string.tutorial_level_message),
                      Toast.LENGTH_LONG);

            mProgressInfo.levelTutorialDisabled = true;
        }
    }

    @Override
    protected void onStop() {
        super.onStop();

        Log.d(TAG, "onStop()");

        EasyTracker.getInstance().activityStop(this);
    }
}
