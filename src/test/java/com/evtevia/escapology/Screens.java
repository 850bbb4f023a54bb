/*
 * Collects the static helpers that the screen tests share. start() builds an activity and moves it
 * to the resumed state with worldID and levelID extras. idle() advances the paused main looper's
 * clock so that posted and delayed work runs. play() turns a string of L, R, U and D into swipe
 * gestures on the game view. text(), click() and isVisible() read or press views, and hits()
 * counts analytics log lines.
 */
package com.evtevia.escapology;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.evtevia.escapology.widget.GameView;
import com.google.analytics.tracking.android.Tracker;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.time.Duration;

/** Test helper: starts screens as the app does and acts on them as a player does. */
final class Screens {
    private Screens() {
    }

    static <T extends Activity> ActivityController<T> start(Class<T> screen, int world, int level) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen)
                .putExtra("worldID", world).putExtra("levelID", level);
        // setup() carries the activity through create, start and resume, so its views are ready on
        // return.
        return Robolectric.buildActivity(screen, intent).setup();
    }

    static void idle(long millis) {
        // Advances the looper clock by the given time and runs every task due within it, such as
        // the level switch delayed after a win.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Swipes across the board with one finger, then lets the slide finish as a frame would. */
    static void play(Activity game, String moves) {
        GameView view = game.findViewById(R.id.game_view);
        for (char move : moves.toCharArray()) {
            // Each letter becomes a 100 px offset: 'U' gives dx 0, dy -100. Any other character
            // gives 0, 0, a touch that does not move.
            float dx = move == 'L' ? -100 : move == 'R' ? 100 : 0;
            float dy = move == 'U' ? -100 : move == 'D' ? 100 : 0;
            long t = SystemClock.uptimeMillis();
            float x = view.getWidth() / 2f;
            float y = view.getHeight() / 2f;
            // All three events share the down time t. The move and the lift come 50 and 60 ms
            // later from the board's centre.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x + dx, y + dy, 0));
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, x + dx, y + dy, 0));
            // The 250 ms of looper time let the gesture's posted work run before the slide is
            // completed.
            idle(250);
            view.computeScroll();
        }
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
        idle(10);
    }

    /** How many analytics hits so far contain the given text. */
    static int hits(String text) {
        int count = 0;
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(Tracker.TAG)) {
            count += item.msg.contains(text) ? 1 : 0;
        }
        return count;
    }

    static boolean isVisible(View view) {
        return view.getVisibility() == View.VISIBLE;
    }
}
