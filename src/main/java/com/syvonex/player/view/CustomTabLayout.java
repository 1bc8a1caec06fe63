package com.syvonex.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.design.widget.TabLayout;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * A tab layout that intercepts touch events while more than 1 touch pointer is down,
 * so that no tab gets selected in that case.
 * @see TabLayout
 */

public class CustomTabLayout extends TabLayout {
    public CustomTabLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public CustomTabLayout(Context context) {
        super(context);
    }

    public CustomTabLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * With more than one pointer down, the layout takes the whole gesture, so no tab receives it.
     * A single pointer gets the default handling.
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        //prevent tab touching in case that 2 fingers on the screen
        return ev.getPointerCount() == 1 ? super.onInterceptTouchEvent(ev) : true;
    }
    /**
     * Only delegates to the base class; the annotation silences the lint warning for overriding
     * onTouchEvent.
     */
    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return super.onTouchEvent(event);
    }
}
