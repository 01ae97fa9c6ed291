/*
 * Swaps a button's background between a pressed and a normal circle drawable as a touch goes down
 * and ends, then hands every touch to the standard button handling.
 */
package com.sydanix.camera.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.appcompat.widget.AppCompatButton;

import com.icatch.mobilecam.R;

public class PressCircleButton extends AppCompatButton {

    public PressCircleButton(Context context) {
        super(context);
    }

    public PressCircleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public PressCircleButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only DOWN, and UP or CANCEL, swap the background. Every other action leaves the current
        // background in place.
        switch (event.getAction()) {
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                setBackgroundResource(R.drawable.circle_button_bg);
                break;
            case MotionEvent.ACTION_DOWN:
                setBackgroundResource(R.drawable.circle_button_press);
                break;
        }
        // Returning the superclass result keeps clicks and pressed state working as for any
        // button.
        return super.onTouchEvent(event);
    }
}
