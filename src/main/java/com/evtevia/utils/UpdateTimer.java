/*
 * Calls a callback on the activity's UI thread at a fixed rate from a background Timer, and stops
 * itself once the activity is finishing. start and stop share the monitor of mTimerLock, so
 * repeated starts keep the first timer and stop can be called from any thread, including the
 * timer's own.
 */
package com.evtevia.utils;

import android.app.Activity;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.locks.Lock;
import java.util.concurrent.locks.ReentrantLock;

public class UpdateTimer {
    public interface Callback {
        void update();
    }

    protected Activity mActivity;
    protected Callback mCallback;

    private Timer mTimer;
    private final Lock mTimerLock = new ReentrantLock();

    public UpdateTimer(Activity activity, Callback callback) {
        mActivity = activity;
        mCallback = callback;
    }

    public boolean isStarted() {
        synchronized (mTimerLock) {
            return mTimer != null;
        }
    }

    public void start(long interval) {
        synchronized (mTimerLock) {
            if (mTimer == null) {
                mTimer = new Timer();
                // Delay 0 means the first update is posted at once, then every interval
                // milliseconds.
                mTimer.scheduleAtFixedRate(new UpdateTask(), 0, interval);
            }
        }
    }

    public void stop() {
        synchronized (mTimerLock) {
            if (mTimer != null) {
                mTimer.cancel();
                mTimer = null;
            }
        }
    }

    private class UpdateTask extends TimerTask {
        @Override
        public void run() {
            // Checked on the timer thread before posting, so no new update is queued after the
            // activity starts finishing.
            if (mActivity.isFinishing()) {
                stop();
            } else {
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (mCallback != null) {
                            mCallback.update();
                        }
                    }
                });
            }
        }
    }
}
