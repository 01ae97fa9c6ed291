/*
 * Builds MotionEvents on a worker thread and has each one dispatched through the activity on the
 * main thread, one at a time. makeSwipe produces the down, move and up events with a shared down
 * time. send posts one event and blocks until it has been handled or two seconds have passed.
 */
package com.lanlevan.PanoramaPlayerDemo.utils;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;

/**
 * Injects a swipe into this app's own window. Each event is handed to the activity on the main
 * thread and waited for, so it must be called off the main thread.
 */
public class SwipeEvent {

    /**
     * Pause between moves, so a 10-step swipe takes about 100 ms plus dispatch time.
     */
    private static final long STEP_MS = 10;

    /**
     * A down at (x1, y1), steps moves evenly towards (x2, y2), then an up at (x2, y2).
     */
    public static void makeSwipe(Context context, float x1, float y1, float x2, float y2, int steps) {
        // Returns silently for a non-Activity context or when called on the main thread, where
        // waiting on the posted event would block the very thread that has to run it.
        if (!(context instanceof Activity) || Looper.myLooper() == Looper.getMainLooper()) {
            return;
        }
        Activity activity = (Activity) context;
        // All events reuse this down time, which ties them into one gesture.
        long downTime = SystemClock.uptimeMillis();
        send(activity, MotionEvent.obtain(downTime, downTime, MotionEvent.ACTION_DOWN, x1, y1, 0));
        for (int i = 1; i <= steps; i++) {
            // Step i places the move i/steps of the way along. From (0,0) to (100,50) in 4 steps,
            // the moves are (25,12.5), (50,25), (75,37.5) and (100,50), so the last move already
            // sits on the end point. With steps of 0 or less, only the down and the up are sent.
            float x = x1 + (x2 - x1) * i / steps;
            float y = y1 + (y2 - y1) * i / steps;
            SystemClock.sleep(STEP_MS);
            send(activity, MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_MOVE, x, y, 0));
        }
        send(activity, MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), MotionEvent.ACTION_UP, x2, y2, 0));
    }

    private static void send(final Activity activity, final MotionEvent event) {
        final CountDownLatch done = new CountDownLatch(1);
        new Handler(Looper.getMainLooper()).post(() -> {
            // An event for a finishing activity is dropped, but it is still recycled and the latch
            // is still counted down, so the waiting thread is released.
            if (!activity.isFinishing()) {
                activity.dispatchTouchEvent(event);
            }
            event.recycle();
            done.countDown();
        });
        try {
            // After two seconds the caller moves on even if the main thread has not yet run the
            // post, and the event may still be delivered later.
            done.await(2, TimeUnit.SECONDS);
        } catch (InterruptedException e) {
            // Restores the interrupt flag. With the flag set, each later await in the same swipe
            // throws at once, so the remaining events are posted without waiting.
            Thread.currentThread().interrupt();
        }
    }
}
