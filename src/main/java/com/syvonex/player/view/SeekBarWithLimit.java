/*
 * Keeps touch input from pushing the progress beyond a limit. For down, move and up,
 * handleTouchLimit converts the touch X to a progress the same way for LTR and mirrored RTL; when
 * that exceeds the limit, it sets the progress to the limit and the event is swallowed. Touches
 * within the limit reach the base seek bar unchanged. Each constructor reads the RTL mirror flag
 * from a private ProgressBar field by reflection.
 */
package com.syvonex.player.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.support.v7.widget.AppCompatSeekBar;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.widget.AbsSeekBar;
import android.widget.ProgressBar;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Seek bar whose progress cannot be moved by touch past a limit.
 */
public class SeekBarWithLimit extends AppCompatSeekBar {

    private static final String TAG = SeekBarWithLimit.class.getSimpleName();
    /**
     * Zero or negative turns the limit off, since handleTouchLimit only clamps when limit > 0.
     * Only touch is limited; setProgress can still go past it.
     */
    private int limit;
    /**
     * Stays false if reflection fails, which makes touch mapping treat RTL layouts as unmirrored.
     */
    boolean mirrorForRtl = false;

    public SeekBarWithLimit(Context context) {
        super(context);
        readMirrorFlag();
    }

    public SeekBarWithLimit(Context context, AttributeSet attrs) {
        super(context, attrs);
        readMirrorFlag();
    }

    public SeekBarWithLimit(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readMirrorFlag();
    }

    public int getLimit() {
        return limit;
    }

    public void setLimit(int limit) {

        Log.d(TAG, "setLimit:" + limit);

        this.limit = limit;

    }

    public boolean isRtl() {

        return getLayoutDirection() == LAYOUT_DIRECTION_RTL;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {


        // Only down, move, up and cancel are handled. Every other action returns false without
        // reaching the base handler.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A true result means progress was already set to the limit, so the event isn't
                // passed on and the thumb stays there.
                if (this.handleTouchLimit(event)) {
                    if (event.getAction() == MotionEvent.ACTION_UP) {
                        // End the base drag without moving the thumb past the limit.
                        MotionEvent cancel = MotionEvent.obtain(event);
                        cancel.setAction(MotionEvent.ACTION_CANCEL);
                        super.onTouchEvent(cancel);
                        cancel.recycle();
                    }
                    return true;
                }
                return super.onTouchEvent(event);
            case MotionEvent.ACTION_CANCEL:
                // Cancel always reaches the base so an active drag ends.
                return super.onTouchEvent(event);
        }
        return false;
    }


    private void readMirrorFlag() {
        try {
            // getDeclaredField needs the exact private field name; any other name ends in
            // NoSuchFieldException.
            Field field = ProgressBar.class.getDeclaredField("mMirrorForRtl");
            field.setAccessible(true);
            mirrorForRtl = field.getBoolean(this);
        } catch (NoSuchFieldException e) {
            Log.e(TAG, "No such field. Make sure you didn't use obfuscation or add this class to you excluding rules");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Log.e(TAG, "Can't access field. It may cause error for RTL layouts");
            e.printStackTrace();
        }
    }

    private boolean handleTouchLimit(MotionEvent event) {
        int width = getWidth();
        // Example: width 500 with padding 20 on each side gives 460 usable pixels. x = 250 maps to
        // 230 / 460 = 0.5 in either direction, so with max 100 the progress is 50.
        int available = width - getPaddingLeft() - getPaddingRight();
        int x = (int) event.getX();
        float scale;
        float progress = 0;
        final boolean isLayoutRtl = isRtl();
        int relativePadding;
        // Considering the case of layout direction
        if (isLayoutRtl && mirrorForRtl) {
            // Mirrored: the right end is progress 0 and the left end is max, so distance is
            // measured from the right padding edge.
            if (x > width - getPaddingRight()) {
                scale = 0.0f;
            } else if (x < getPaddingLeft()) {
                scale = 1.0f;
            } else {
                relativePadding = available + getPaddingLeft() - x;
                scale = (float) relativePadding / (float) available;
            }
        } else {
            // Touches beyond either padding edge clamp to 0 or 1.
            if (x < getPaddingLeft()) {
                scale = 0.0f;
            } else if (x > width - getPaddingRight()) {
                scale = 1.0f;
            } else {
                relativePadding = x - getPaddingLeft();
                scale = (float) relativePadding / (float) available;
            }
        }

        final int max = getMax();
        progress += scale * max;

        // A touch at 17.4% of a max-100 bar gives progress 17.4; with limit 10 it is clamped, and
        // with limit 20 the base handles it.
        if(limit > 0 && progress > limit) {
            Log.d(TAG, "trackTouchEvent :" + progress +" is bigger than " + limit);

            try {
                // getMethod also finds public methods AbsSeekBar inherits; setProgress(int,
                // boolean) with true animates the move to the limit.
                Method m = AbsSeekBar.class.getMethod("setProgress", int.class, boolean.class);
                m.invoke(SeekBarWithLimit.this, (int) limit, true);
                return true;
            } catch (NoSuchMethodException e) {
                try {
                    Log.d(TAG, "Method for AbsSeekBar isn't found.. Try to find in ProgressBar");

                    // fall back to ProgressBar's setProgress with the animate flag
                    Method m = ProgressBar.class.getMethod("setProgress", int.class, boolean.class);
                    m.invoke(SeekBarWithLimit.this, (int) limit, true);
                    return false;
                } catch (NoSuchMethodException e1) {
                    Log.d(TAG, "Method for ProgressBar isn't found..Set progress manually");

                    // just in case setProgress(int, boolean) isn't available in ProgressBar
                    setProgress(limit);
                    return true;
                } catch (IllegalAccessException e1) {
                    e1.printStackTrace();
                } catch (InvocationTargetException e1) {
                    e1.printStackTrace();
                }

            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Reached when the touch is within the limit, no limit is set, or a reflective call
        // failed; the caller then passes the event to the base handler.
        return false;
    }
}
