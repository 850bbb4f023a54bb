/*
 * Shows the splash layout, then opens WorldMenuActivity and finishes. A background thread waits up
 * to one second, checking every 100 ms, and a touch on the screen cuts the wait short.
 */
package com.evtevia.escapology;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;

public class SplashActivity extends Activity {
    /**
     * Written on the UI thread when the screen is touched and read by the splash thread, so
     * volatile makes the change visible to that thread.
     */
    private volatile boolean mActive;
    private static final int SPLASH_SCREEN_TIMEOUT = 1000;

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN) {
            mActive = false;
        }

        return true;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.splash);

        mActive = true;
        final Thread splash_thread = new Thread() {
            @Override
            public void run() {
                try {
                    int waited = 0;
                    // Ends after ten 100 ms sleeps, or at the first check after a touch clears
                    // mActive.
                    while (mActive && waited < SPLASH_SCREEN_TIMEOUT) {
                        sleep(100);

                        if (mActive) {
                            waited += 100;
                        }
                    }
                } catch(InterruptedException e) {
                    return;
                } finally {
                    // The finally block also runs when the sleep is interrupted and the catch
                    // returns, so the menu opens on every path. startActivity and finish are
                    // posted to the UI thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            startActivity(new Intent(SplashActivity.this,
                                                     WorldMenuActivity.class));
                            finish();
                        }
                    });

                    interrupt();
                }
            }
        };

        splash_thread.start();
    }
}
