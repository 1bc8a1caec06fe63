/*
 * A LinearLayout that passes each touch event reaching its intercept step to an optional listener,
 * then intercepts exactly as a plain LinearLayout would. Because of this, touches aimed at child
 * views are still reported to the listener.
 */
package com.syvonex.player.ui.createEvent.picker.date_time_picker;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.LinearLayout;

public class CustomLinearLayout extends LinearLayout  {
    private TouchListener touchListener;

    /**
     * Runs before a child handles the event, so the listener sees each event earlier than the
     * child does. The return value is left to the superclass, so the listener never takes events
     * away from children.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if( touchListener != null)
            touchListener.onTouch(ev);
        return super.onInterceptTouchEvent(ev);
    }

    public CustomLinearLayout(Context context) {
        super(context);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @TargetApi(21)
    public CustomLinearLayout(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
    }

    public interface TouchListener {
        void onTouch(MotionEvent ev);
    }

    /**
     * Replaces any earlier listener; passing null stops the notifications.
     */
    public void setOnUpdateListener(TouchListener listener) {
        touchListener = listener;
    }
}
