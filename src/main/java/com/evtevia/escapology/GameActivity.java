/*
 * Runs one play session of a level inside a world. It loads the level's Game from the level
 * manager and shows it in the game view, with a title, a star rating, elapsed-time and move-count
 * readouts, and undo, redo and restart buttons. The Game reports moves, undos, redos, restarts and
 * wins through GameEventsListener, which refreshes the readouts and the button states. A win
 * records progress and analytics, then after a delay fades the view out. mFadeOutListener, which
 * restart also uses, then loads the next or the same level and fades it in, or finishes once the
 * world's last level is done.
 */
package com.evtevia.escapology;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.evtevia.escapology.widget.GameView;
import com.evtevia.escapology.widget.StarsView;
import com.evtevia.utils.Analytics;
import com.evtevia.utils.AndroidUtils;
import com.evtevia.utils.Log;
import com.evtevia.utils.MathUtils;
import com.evtevia.utils.UpdateTimer;

import java.io.IOException;

public class GameActivity extends BaseActivity {
    private static final String TAG = "com.evtevia.escapology.GameActivity";

    /**
     * Current level's game state. It is replaced on each loadLevel and keeps its old value if
     * loading throws.
     */
    protected Game mGame;

    /**
     * World and level indices come from the worldID and levelID extras, or are 0. mLevel goes up
     * by one after each win, so it can end up equal to the world's level count, which marks the
     * world as done.
     */
    protected int mWorld;

    protected int mLevel;

    /**
     * Wall-clock milliseconds used as the level's start. onResume moves it forward by the length
     * of each pause, so elapsed time counts only play.
     */
    protected long mStartTime;

    /**
     * Wall-clock time of the last onPause, or 0 when no pause is pending. Whenever a level is
     * loaded it is reset to 0, along with mStartTime.
     */
    protected long mPauseStartTime;

    protected GameView mGameView;

    protected TextView mTimeTextView;

    protected TextView mMovesTextView;

    /**
     * While running, its callback calls updateTime. It is started on resume and stopped on pause.
     */
    private UpdateTimer mUpdateTimer;

    /**
     * Set by onWin, then read and cleared in mFadeOutListener, so each dialog request lasts for a
     * single fade-out.
     */
    private boolean mShowRatingRequest;

    private boolean mShowPurchaseLevelsRequest;

    /**
     * Receives the Game's callbacks. A new instance is attached to each Game that loadLevel loads.
     */
    protected class GameEventsListener implements Game.GameEventsListener {
        /**
         * Sets the undo and redo buttons from the game's history. The move, undo and redo handlers
         * also call it, so the button states follow every change.
         */
        @Override
        public void onRestart() {
            Log.d(TAG, "GameEventsListener.onRestart()");

            Button button = (Button) findViewById(R.id.redo_button);
            if( button != null)
                button.setEnabled(mGame.canRedo());

            button = (Button) findViewById(R.id.undo_button);
            if (button != null)
                button.setEnabled(mGame.canUndo());
        }

        @Override
        public void onMove(Game.Direction direction) {
            updateMoves();
            onRestart();
        }

        /**
         * Scrolls the view opposite to the undone move's direction, so a move made to the right
         * animates back to the left.
         */
        @Override
        public void onUndo(Game.Direction direction) {
            mGameView.scroll(Game.getOppositeDirection(direction));
            updateMoves();
            onRestart();
        }

        /**
         * Replays the move by scrolling the view in the move's own direction.
         */
        @Override
        public void onRedo(Game.Direction direction) {
            mGameView.scroll(direction);
            updateMoves();
            onRestart();
        }

        @Override
        public void onWin() {
            Log.d(TAG, "GameEventsListener.onWin()");

            // No interstitial is shown when ads are disabled in the progress info.
            if (!mProgressInfo.adsDisabled)
                mChartboost.showInterstitial();

            // Read before setLevelFinished, so it tells whether this is the first completion of
            // the level. Both dialogs below are offered only on a first completion.
            boolean old_level = mProgressInfo.isLevelFinished(mWorld, mLevel);
            long playTime = System.currentTimeMillis() - mStartTime;
            mProgressInfo.setLevelFinished(mWorld, mLevel, playTime, mGame.moveCount);

            // True only for a first win in world 0 or 1 that leaves both of those worlds finished.
            // An example is finishing the last open level of world 1 while world 0 is already
            // done.
            mShowRatingRequest = !old_level && (mWorld == 0 || mWorld == 1)
                    && mProgressInfo.isWorldFinished(0) &&
                    mProgressInfo.isWorldFinished(1);

            // The level-pack offer follows the same pattern. It applies only while extra levels
            // are not enabled, and only for a first win in worlds 0 to 3 that leaves all four
            // finished.
            mShowPurchaseLevelsRequest = !mProgressInfo.levelsEnabled && !old_level && (mWorld == 0
                    || mWorld == 1 || mWorld == 2
                    || mWorld == 3)
                    && mProgressInfo.isWorldFinished(0)
                    && mProgressInfo.isWorldFinished(1)
                    && mProgressInfo.isWorldFinished(2)
                    && mProgressInfo.isWorldFinished(3);

            // A label looks like new:01:07 for a first win of world 1, level index 7. The moves
            // variant appends the count padded to four digits (new:01:07;0042). The time variant
            // appends the play time run through roundNearest with step 100, divided by 100 and
            // padded to six digits.
            String level = String.format("%s:%02d:%02d", old_level ? "old" : "new", mWorld, mLevel);
            String level_moves = String.format("%s:%02d:%02d;%04d", old_level ? "old" : "new", mWorld, mLevel, mGame.moveCount);
            String level_time = String.format("%s:%02d:%02d;%06d", old_level ? "old" : "new", mWorld, mLevel, MathUtils.roundNearest((int) playTime, 100) / 100);

            Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_win_moves, level, mGame.moveCount);
            Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_win_moves_statistics, level_moves, mGame.moveCount);
            Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_win_time, level, playTime);
            Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_win_time_statistics, level_time, playTime);

            // After 750 ms the level index is advanced and the game view fades out, and the end of
            // that fade loads the next level or finishes. The view is looked up again, so nothing
            // happens if it is gone.
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    GameView view = (GameView) findViewById(R.id.game_view);
                    if (view != null) {
                        // Advanced before the fade so that onAnimationEnd loads the following
                        // level. After the last level it equals the world's level count.
                        mLevel++;

                        Animation animation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.fade_out);
                        if (animation == null)
                            Log.e(TAG, "WinRunnable.run(): failed to load animation");
                        else {
                            // fillAfter keeps the view faded out until the fade-in replaces it.
                            animation.setAnimationListener(mFadeOutListener);
                            animation.setFillAfter(true);

                            view.clearAnimation();
                            view.startAnimation(animation);
                        }
                    }
                }
            }, 750);

            // Fills the stars for a first win. For a level won before, loadLevel had already
            // filled them.
            StarsView stars_view = (StarsView) findViewById(R.id.stars_view);
            if (stars_view != null && !stars_view.isFilled())
                stars_view.animateToState(true);
        }
    }

    /**
     * Ends both the win fade-out and the restart fade-out. A restart leaves mLevel unchanged, so
     * the same level is reloaded with a fresh clock; after a win mLevel has already moved on.
     */
    private final Animation.AnimationListener mFadeOutListener = new Animation.AnimationListener() {
        @Override
        public void onAnimationStart(Animation animation) {
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            GameView view = (GameView) findViewById(R.id.game_view);
            // If the game view is gone, the activity simply closes.
            if (view == null)
                finish();
            else {
                // The rating request takes priority; the purchase request is shown only when no
                // rating request is pending. Each is shown once for its win, so a restart does not
                // show it again.
                final boolean dialog_shown = mShowRatingRequest || mShowPurchaseLevelsRequest;
                if (mShowRatingRequest)
                    showRatingRequest();
                else if (mShowPurchaseLevelsRequest)
                    showPurchaseLevelsRequest();
                mShowRatingRequest = false;
                mShowPurchaseLevelsRequest = false;

                // mLevel was already advanced by the win runnable, so reaching
                // LEVEL_COUNTS[mWorld] means the world is done. When a dialog is showing,
                // finishing is left to that dialog's buttons so it stays visible.
                if (mLevel < WorldLevelManager.LEVEL_COUNTS[mWorld]) {
                    // Resets the clock as onCreate does, so the new level's time starts at zero.
                    mStartTime = System.currentTimeMillis();
                    mPauseStartTime = 0;
                    loadLevel(mWorld, mLevel);

                    Animation fade_in_animation = AnimationUtils.loadAnimation(GameActivity.this, R.anim.fade_in);
                    if (fade_in_animation == null)
                        Log.e(TAG, "FadeOutListener.onAnimationEnd(): failed to load animation");
                    else {
                        fade_in_animation.setFillAfter(true);

                        view.clearAnimation();
                        view.startAnimation(fade_in_animation);
                    }
                } else if (!dialog_shown)
                    finish();
            }
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }
    };

    /**
     * Sends the four analytics events that a win sends, but under give-up actions, with the moves
     * and time reached so far. Progress is not changed.
     */
    protected void onGiveUp() {
        Log.d(TAG, "onGiveUp()");

        boolean old_level = mProgressInfo.isLevelFinished(mWorld, mLevel);
        long playTime = System.currentTimeMillis() - mStartTime;

        String level = String.format("%s:%02d:%02d", old_level ? "old" : "new", mWorld, mLevel);
        String level_moves = String.format("%s:%02d:%02d;%04d", old_level ? "old" : "new", mWorld, mLevel, mGame.moveCount);
        String level_time = String.format("%s:%02d:%02d;%06d", old_level ? "old" : "new", mWorld, mLevel, MathUtils.roundNearest((int) playTime, 100) / 100);

        Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_give_up_moves, level, mGame.moveCount);
        Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_give_up_moves_statistics, level_moves, mGame.moveCount);
        Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_give_up_time, level, playTime);
        Analytics.sendEvent(R.string.ga_category_game, R.string.ga_action_give_up_time_statistics, level_time, playTime);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.d(TAG, "onCreate()");

        // The timer's callback refreshes only the time readout; the move count updates through
        // game events.
        mUpdateTimer = new UpdateTimer(this, new UpdateTimer.Callback() {
            @Override
            public void update() {
                updateTime();
            }
        });

        setContentView(R.layout.game);

        // Applies the app's default font across the content layout.
        ViewGroup view = (ViewGroup) findViewById(R.id.content_layout);
        if (view == null)
            Log.d(TAG, "onCreate(): failed to find content layout");
        else
            AndroidUtils.overrideFonts(this, view, Escapology.getDefaultFont());

        mTimeTextView = (TextView) findViewById(R.id.time_text_view);
        if (mTimeTextView == null)
            Log.e(TAG, "onCreate(): failed to find time text view");

        mMovesTextView = (TextView) findViewById(R.id.moves_text_view);
        if (mMovesTextView == null)
            Log.e(TAG, "onCreate(): failed to find moves text view");

        mGameView = (GameView) findViewById(R.id.game_view);
        if (mGameView == null)
            Log.e(TAG, "onCreate(): failed to find game view");
        else {
            WindowManager windowManager = (WindowManager) getSystemService(WINDOW_SERVICE);

            // Each side gets a margin of about 5% of the display width. A 1080 px wide screen
            // gives (int)(1080 × 0.10000002384185791 × 0.5) = 54 px on all four sides.
            int w = windowManager.getDefaultDisplay().getWidth();
            @SuppressWarnings("deprecation")
            int margins = (int) (w * 0.10000002384185791 * 0.5);

            // The params are cast to FrameLayout params, so the game view's parent must be a
            // FrameLayout. The margins are applied only if params exist.
            FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) mGameView.getLayoutParams();
            if (params != null) {
                params.setMargins(margins, margins, margins, margins);
                mGameView.setLayoutParams(params);
            }
        }

        Button button = (Button) findViewById(R.id.undo_button);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onUndoButtonClick();
                }
            });

        button = (Button) findViewById(R.id.redo_button);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRedoButtonClick();
                }
            });

        button = (Button) findViewById(R.id.restart_button);
        if (button != null)
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onRestartButtonClick();
                }
            });

        // Without extras the game starts at world 0, level 0. If the bundle exists but a key is
        // missing, Bundle.getInt also yields 0.
        mLevel = 0;
        mWorld = 0;

        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mWorld = bundle.getInt("worldID");
            mLevel = bundle.getInt("levelID");
        }

        mStartTime = System.currentTimeMillis();
        mPauseStartTime = 0;
        loadLevel(mWorld, mLevel);
    }

    @Override
    protected void onStart() {
        super.onStart();
        Log.d(TAG, "onStart()");
        Analytics.sendView(R.string.ga_view_game);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Log.d(TAG, "onResume()");

        // A stored pause time moves the start forward by the length of the pause. For example,
        // started at 0, paused at 10 000 and resumed at 15 000 gives a start of 5 000, so the
        // clock resumes at 10 s.
        if (mPauseStartTime != 0) {
            long pause_time = System.currentTimeMillis() - mPauseStartTime;
            mPauseStartTime = 0;
            mStartTime += pause_time;
        }

        mUpdateTimer.start(500);

        // Once the flag is set, later resumes skip the tutorial toast.
        if (!mProgressInfo.gameTutorialDisabled) {
            showToast(getString(R.string.tutorial_game_message), Toast.LENGTH_LONG);
            mProgressInfo.gameTutorialDisabled = true;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        Log.d(TAG, "onPause()");
        // The pause start is recorded here and used up in onResume.
        mPauseStartTime = System.currentTimeMillis();
        mUpdateTimer.stop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        Log.d(TAG, "onDestroy()");

        // Leaving before the game is won counts as giving up for analytics.
        if (!mGame.isWin)
            onGiveUp();
    }

    /**
     * Rebuilds the stars, the title and the Game for mWorld and mLevel, attaches a new listener,
     * and refreshes both readouts. It reads the fields rather than its arguments, which are only
     * logged; both callers pass those fields. Call it after setting mStartTime, because updateTime
     * reads it.
     */
    private void loadLevel(int world, int level) {
        Log.d(TAG, "loadLevel(): world: " + world + " level: " + level);

        StarsView view = (StarsView) findViewById(R.id.stars_view);
        if (view != null) {
            view.removeAllViews();
            // The stars come from the world's STAR_RATINGS entry and are filled when the level was
            // finished before.
            view.constructView(WorldLevelManager.STAR_RATINGS[mWorld], false);

            if (mProgressInfo.isLevelFinished(mWorld, mLevel) && !view.isFilled())
                view.animateToState(true);
        }

        TextView title_text_view = (TextView) findViewById(R.id.title_text_view);
        // The title shows the world name and the level number counted from 1, so index 4 shows as
        // 5.
        if (title_text_view != null)
            title_text_view.setText(String.format("%s - %d", WorldLevelManager.WORLD_NAMES[mWorld], mLevel + 1));

        // On an IOException the error is only logged, and mGame keeps its previous value, which is
        // null on the first load.
        try {
            mGame = mLevelManager.loadLevel(mWorld, mLevel);
        } catch (IOException e) {
            Log.e(TAG, "loadLevel(): failed to load level", e);
        }

        if (mGame != null) {
            mGame.setGameEventsListener(new GameEventsListener());
            mGameView.setGame(mGame);
        }

        updateTime();
        updateMoves();
    }

    private void updateTime() {
        if (mTimeTextView != null) {
            // Whole elapsed seconds are split into minutes and seconds, so 125 s fills
            // game_time_pattern with 2 and 5.
            int seconds = (int) ((System.currentTimeMillis() - mStartTime) / 1000);

            int min = seconds / 60;
            int sec = seconds % 60;

            mTimeTextView.setText(mResources.getString(R.string.game_time_pattern, min, sec));
        }
    }

    private void updateMoves() {
        if (mMovesTextView != null) {

            // Shows 0 moves when no game is loaded. The plural form is chosen from the count.
            int moves = 0;
            if (mGame != null)
                moves = mGame.moveCount;

            mMovesTextView.setText(mResources.getQuantityString(R.plurals.game_moves_plural, moves, moves));
        }
    }

    private void onUndoButtonClick() {
        Log.d(TAG, "onUndoButtonClick()");
        // Undo works only when undoEnabled is set; otherwise the tap starts a purchase of the
        // undo/redo product. Redo below follows the same rule.
        if (mProgressInfo.undoEnabled) {
            Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press, R.string.ga_label_undo_button);
            mGame.undo();
        } else
            requestPurchase("com.evtevia.escapology.iap.undoredo");
    }

    private void onRedoButtonClick() {
        Log.d(TAG, "onRedoButtonClick()");
        if (mProgressInfo.undoEnabled) {
            Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press, R.string.ga_label_redo_button);
            mGame.redo();
        } else
            requestPurchase("com.evtevia.escapology.iap.undoredo");
    }

    private void onRestartButtonClick() {
        Log.d(TAG, "onRestartButtonClick()");
        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_button_press, R.string.ga_label_restart_button);

        // Restart reuses the win fade-out listener. Because mLevel is unchanged, the end of the
        // fade reloads the same level from scratch, which also resets the time and the moves.
        Animation hide_animation = AnimationUtils.loadAnimation(this, R.anim.fade_out);
        if (hide_animation == null)
            Log.e(TAG, "onRestartButtonClick(): failed to load animation");
        else {
            hide_animation.setAnimationListener(mFadeOutListener);
            hide_animation.setFillAfter(true);

            mGameView.clearAnimation();
            mGameView.startAnimation(hide_animation);
        }
    }

    /**
     * Asks for a store rating while the activity stays open. Each outcome finishes the activity
     * only if mLevel has passed the world's last level; otherwise play continues on the next
     * level, which is already loaded.
     */
    private void showRatingRequest() {
        Log.d(TAG, "showRatingRequest()");
        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_rating_request, R.string.ga_label_dialog_shown);

        new AlertDialog.Builder(this)
                .setTitle(R.string.rate_request_dialog_title)
                .setMessage(R.string.rate_request_dialog_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_rating_request, R.string.ga_label_dialog_confirmed);

                        // Opens the store URI from resources. NO_HISTORY keeps the opened activity
                        // out of the back stack once the user leaves it.
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW);
                        browserIntent.setData(Uri.parse(GameActivity.this.getString(R.string.google_play_uri)));
                        browserIntent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY |
                                Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);

                        startActivity(browserIntent);

                        if (mLevel >= WorldLevelManager.LEVEL_COUNTS[mWorld])
                            finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_rating_request, R.string.ga_label_dialog_declined);

                        if (mLevel >= WorldLevelManager.LEVEL_COUNTS[mWorld])
                            finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_rating_request, R.string.ga_label_dialog_cancelled);

                        if (mLevel >= WorldLevelManager.LEVEL_COUNTS[mWorld])
                            finish();
                    }
                })

                .show();
    }

    /**
     * Offers the level pack, using the same finishing rule as the rating dialog. Confirming starts
     * the purchase flow before the activity may finish.
     */
    private void showPurchaseLevelsRequest() {
        Log.d(TAG, "showPurchaseLevelsRequest()");
        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_purchase_levels_request, R.string.ga_label_dialog_shown);

        new AlertDialog.Builder(this)
                .setTitle(R.string.purchase_levels_request_dialog_title)
                .setMessage(R.string.purchase_levels_request_dialog_message)
                .setPositiveButton(android.R.string.yes, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_purchase_levels_request, R.string.ga_label_dialog_confirmed);

                        requestPurchase("com.evtevia.escapology.iap.levelpack1");

                        if (mLevel >= WorldLevelManager.LEVEL_COUNTS[mWorld])
                            finish();
                    }
                })
                .setNegativeButton(android.R.string.no, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_purchase_levels_request, R.string.ga_label_dialog_declined);

                        if (mLevel >= WorldLevelManager.LEVEL_COUNTS[mWorld])
                            finish();
                    }
                })
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        Analytics.sendEvent(R.string.ga_category_ui, R.string.ga_action_purchase_levels_request, R.string.ga_label_dialog_cancelled);

                        if (mLevel >= WorldLevelManager.LEVEL_COUNTS[mWorld])
                            finish();
                    }
                })

                .show();
    }
}
