package com.sydanix.camera.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.view.animation.LinearInterpolator;

/**
 * ValueAnimator wrapper. setValueAnimator makes a new animator each time, so the listeners added
 * after it belong to that animator only; one still running is ended first, with its end listeners.
 */
public class AnimUtil {
    private ValueAnimator valueAnimator;

    public void setValueAnimator(float from, float to, long duration) {
        if (valueAnimator != null && valueAnimator.isStarted()) {
            valueAnimator.end();
        }
        valueAnimator = ValueAnimator.ofFloat(from, to);
        valueAnimator.setDuration(duration);
        valueAnimator.setInterpolator(new LinearInterpolator());
    }

    public void addUpdateListener(final UpdateListener updateListener) {
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                updateListener.progress((float) animation.getAnimatedValue());
            }
        });
    }

    public void addEndListner(final EndListener endListener) {
        valueAnimator.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                endListener.endUpdate(animation);
            }
        });
    }

    public void startAnimator() {
        valueAnimator.start();
    }

    public interface UpdateListener {
        void progress(float progress);
    }

    public interface EndListener {
        void endUpdate(Animator animator);
    }
}
