/*
 * An EditText that reads icon, tint, text-color and background-tint resources from its XML
 * attributes when built, turns them into tinted start and end compound drawables, and applies
 * them. Each icon is tinted by its own tint if given, else by the text color resource, else left
 * untinted. It also passes focus changes to an extra listener, shows an error flag through the
 * activated state, and ties clickability and the pressed state to whether a click listener is set.
 */
package com.syvonex.player.ui.createEvent.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Rect;
import android.os.Build;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.AppCompatEditText;
import android.util.AttributeSet;
import android.view.View;

import com.syvonex.player.auth.UiUtils;

import syvonex.socialgoal.R;

public class CustomEditText extends AppCompatEditText {
    /**
     * -1 marks an unset resource id; every check in readAttributes compares these fields against
     * it.
     */
    private int endDrawableRes = -1;
    private int endTintRes = -1;
    private int startDrawableRes = -1;
    private int startTintRes = -1;
    private int textColorRes = -1;
    private int backgroundTintRes = -1;
    /**
     * Called after the superclass has handled the focus change, so it runs alongside any listener
     * set through setOnFocusChangeListener rather than replacing it.
     */
    private View.OnFocusChangeListener focusChangeListener;


    public CustomEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        readAttributes(context, attrs);
    }

    /**
     * This constructor skips readAttributes, so no icons, tints or text color resource are
     * applied.
     */
    public CustomEditText(Context context) {
        super(context);
    }

    public CustomEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        readAttributes(context, attrs);
    }

    @Override
    protected void onFocusChanged(boolean focused, int direction, Rect previouslyFocusedRect) {
        super.onFocusChanged(focused, direction, previouslyFocusedRect);
        if (focusChangeListener != null) {
            focusChangeListener.onFocusChange(this, focused);
        }
    }

    public void setSecondFocusChangeListener(View.OnFocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * The error is shown only through the activated state, so backgrounds or color lists with an
     * activated state draw it; passing false clears it.
     */
    public void setError(boolean isError){
        setActivated(isError);
    }

    /**
     * Clickability follows the listener: a non-null listener makes the field clickable and null
     * makes it not clickable, which in turn decides whether setPressed has any effect.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        super.setOnClickListener(l);
        if (l != null) {
            setClickable(true);
        } else {
            setClickable(false);
        }
    }

    /**
     * While the view is not clickable the pressed change is dropped, so no pressed appearance
     * shows.
     */
    @Override
    public void setPressed(boolean pressed) {
        if (isClickable()) {
            super.setPressed(pressed);
        }
    }

    /**
     * Indices are positions in R.styleable.CustomEditText: 0 background tint, 1 end
     * icon, 2 end tint, 3 start icon, 4 start tint. Reordering the styleable changes which value
     * each field gets.
     */
    private void readAttributes(Context context, AttributeSet attrs) {
        // Default style attribute and resource are both 0, so only the XML attributes and the
        // theme supply values; the finally block recycles the array even if a read throws.
        TypedArray styledAttributes = context.getTheme().obtainStyledAttributes(
                attrs,
                R.styleable.CustomEditText,
                0, 0
        );
        try {
            endDrawableRes = styledAttributes.getResourceId(1, -1);
            endTintRes = styledAttributes.getResourceId(2, -1);
            startDrawableRes = styledAttributes.getResourceId(3, -1);
            startTintRes = styledAttributes.getResourceId(4, -1);
            backgroundTintRes = styledAttributes.getResourceId(0, -1);
        } finally {
            styledAttributes.recycle();
        }

        // The text color is read as a resource id, so a literal color value in XML gives -1: the
        // icons then stay untinted and setTextColor below is skipped.
        TypedArray textAttributes = context.getTheme().obtainStyledAttributes(
                attrs,
                new int[]{android.R.attr.textColor},
                0, 0
        );
        try {
            textColorRes = textAttributes.getResourceId(0, -1);
        } finally {
            textAttributes.recycle();
        }

        // Example: an end icon with no end tint but textColor set to a color resource is tinted
        // with that text color; with neither tint it is untinted, and with no end icon it is null.
        VectorDrawableCompat endDrawable;
        if (endDrawableRes != -1 && endTintRes != -1)
            endDrawable = UiUtils.createTintedDrawable(context, endTintRes, endDrawableRes);
        else if (endDrawableRes != -1)
            endDrawable = textColorRes != -1 ?
                    UiUtils.createTintedDrawable(context, textColorRes, endDrawableRes) :
                    UiUtils.createDrawable(context, endDrawableRes);
        else
            endDrawable = null;

        VectorDrawableCompat startDrawable;
        if (startDrawableRes != -1 && startTintRes != -1)
            startDrawable = UiUtils.createTintedDrawable(context, startTintRes, startDrawableRes);
        else if (startDrawableRes != -1)
            startDrawable = textColorRes != -1 ?
                    UiUtils.createTintedDrawable(context, textColorRes, startDrawableRes) :
                    UiUtils.createDrawable(context, startDrawableRes);
        else
            startDrawable = null;

        // Top and bottom are passed as null, so any top or bottom compound drawable set before
        // this call is removed; start and end follow the layout direction.
        setCompoundDrawablesRelativeWithIntrinsicBounds(startDrawable, null, endDrawable, null);

        if (textColorRes != -1)
            setTextColor(context.getResources().getColorStateList(textColorRes));

        // The background tint is applied here only below Lollipop, through the support tint list.
        if (backgroundTintRes != -1 && Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            setSupportBackgroundTintList(getResources().getColorStateList(backgroundTintRes));
        }
    }
}
