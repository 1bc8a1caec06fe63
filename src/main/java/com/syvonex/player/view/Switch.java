/*
 * Three-way segmented toggle made of left, center and right buttons laid out horizontally. The
 * selected position is kept in a field, set either by a button click or by setSwitchToggleState.
 * updateButtonStates then gives the selected button the selected color and state and gives the
 * others the normal color. Button clicks also notify the ToggleListener. The buttons are created
 * the first time setLabels runs, which the attribute constructor does. With the context-only
 * constructor, setLabels must be called before anything that reads the buttons.
 */
package com.syvonex.player.view;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import syvonex.socialgoal.R;

public class Switch extends LinearLayout {

    private static final String TAG = Switch.class.getSimpleName();
    /**
     * Starts at LEFT, which is why addLeftButton colors its text as selected.
     */
    private Position position = Position.LEFT;
    private ToggleListener toggleListener;
    private String leftText;
    private String centerText;
    private String rightText;
    /**
     * Both colors come from XML attributes in the two-argument constructor; the context-only
     * constructor leaves them at 0.
     */
    private int normalTextColor;
    private int selectedTextColor;

    public Switch(Context context) {
        super(context);
        initOrientation();
    }

    public Switch(Context context, AttributeSet attrs) {
        super(context, attrs);

        initOrientation();

        // The indices refer to entries of R.styleable.Switch: 3, 1 and 4 are the left,
        // center and right labels; 2 is the normal color, defaulting to white; 0 is the selected
        // color, defaulting to black.
        TypedArray a = getContext().obtainStyledAttributes(attrs, R.styleable.Switch);
        String leftText = a.getString(3);
        String centerText = a.getString(1);
        String rightText = a.getString(4);
        normalTextColor = a.getColor(2,
                getResources().getColor(android.R.color.white));
        selectedTextColor = a.getColor(0,
                getResources().getColor(android.R.color.black));

        // Recycling returns the TypedArray for reuse, so every value has already been copied into
        // locals and fields before this call.
        a.recycle();

        // Throws IllegalArgumentException if any of the three label attributes is missing or
        // empty, so every XML use must set all three.
        setLabels(leftText, centerText, rightText);

        setBackgroundResource(R.drawable.switch_background);
    }

    public void setSwitchToggleListener(ToggleListener toggleListener) {
        this.toggleListener = toggleListener;
    }

    /**
     * Does not call the ToggleListener; only button clicks do. The buttons must already exist,
     * because updateButtonStates uses them directly.
     */
    public void setSwitchToggleState(Position position) {
        this.position = position;
        updateButtonStates();
    }

    /**
     * All three labels are required, and a null or empty one throws IllegalArgumentException. The
     * first successful call adds the buttons; later calls only change their text, finding each
     * button by id.
     */
    public void setLabels(String leftText, String centerText, String rightText) {
        this.leftText = leftText;
        this.centerText = centerText;
        this.rightText = rightText;

        if (leftText == null || leftText.isEmpty()) {
            throw new IllegalArgumentException("switchLeftText cannot be empty");
        } else {
            this.leftText = leftText;
        }

        if (centerText == null || centerText.isEmpty()) {
            throw new IllegalArgumentException("switchCenterText cannot be empty");
        } else {
            this.centerText = centerText;
        }

        if (rightText == null || rightText.isEmpty()) {
            throw new IllegalArgumentException("switchRightText cannot be empty");
        } else {
            this.rightText = rightText;
        }

        if (findViewById(R.id.leftButton) == null) {
            addButtons();
        } else {
            ((Button) findViewById(R.id.leftButton)).setText(leftText);
            ((Button) findViewById(R.id.centerButton)).setText(centerText);
            ((Button) findViewById(R.id.rightButton)).setText(rightText);
        }
    }

    /**
     * Looks the button up by id, so this does nothing before setLabels has created the buttons.
     */
    public void setButtonVisibility(Position position, int visibility) {
        View button = null;
        switch (position) {
            case LEFT:
                button = findViewById(R.id.leftButton);
                break;
            case CENTER:
                button = findViewById(R.id.centerButton);
                break;
            case RIGHT:
                button = findViewById(R.id.rightButton);
                break;
        }

        if (button != null) {
            button.setVisibility(visibility);
        }
    }

    public enum Position {
        LEFT, CENTER, RIGHT
    }

    /**
     * Shared by all three buttons, with the view id choosing the new position. Every click
     * notifies the listener, even a click on the button that is already selected.
     */
    private View.OnClickListener buttonClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            switch (v.getId()) {
                case R.id.leftButton:
                    position = Position.LEFT;
                    break;
                case R.id.centerButton:
                    position = Position.CENTER;
                    break;
                case R.id.rightButton:
                    position = Position.RIGHT;
                    break;
            }
            notifyToggle();
        }
    };

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addCenterButton() {
        // Inflated detached so that the parent supplies layout parameters. It then gets the fixed
        // id that setLabels, updateButtonStates and the click listener look up.
        Button centerButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_button, this, false);
        centerButton.setOnClickListener(buttonClickListener);
        centerButton.setId(R.id.centerButton);
        centerButton.setGravity(Gravity.CENTER);
        centerButton.setText(centerText);
        centerButton.setTextColor(normalTextColor);
        centerButton.setBackgroundResource(R.drawable.switch_background);

        addView(centerButton);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addLeftButton() {
        Button leftButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_button, this, false);
        leftButton.setOnClickListener(buttonClickListener);
        leftButton.setId(R.id.leftButton);
        leftButton.setText(leftText);
        // Only the left button starts with the selected color, matching the default LEFT position
        // before any call to updateButtonStates.
        leftButton.setTextColor(selectedTextColor);
        leftButton.setSingleLine(true);
        leftButton.setBackgroundResource(R.drawable.switch_background);

        addView(leftButton);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void addRightButton() {
        Button rightButton = (Button) LayoutInflater.from(getContext()).inflate(R.layout.layout_mode_button, this, false);
        rightButton.setOnClickListener(buttonClickListener);
        rightButton.setId(R.id.rightButton);
        rightButton.setGravity(Gravity.CENTER);
        rightButton.setText(rightText);
        rightButton.setTextColor(normalTextColor);
        rightButton.setBackgroundResource(R.drawable.switch_background);

        addView(rightButton);
    }

    /**
     * The order of the addView calls sets the on-screen order: left, center, right.
     */
    private void addButtons() {
        addLeftButton();
        addCenterButton();
        addRightButton();
    }

    private void initOrientation() {
        setOrientation(HORIZONTAL);
        // The weight sum is fixed at 3, one share for each button.
        setWeightSum(3.0f);
    }

    private void notifyToggle() {
        // Button states are updated before the listener runs, so the new selection is already
        // shown when the listener is called.
        updateButtonStates();
        if (toggleListener != null) {
            toggleListener.onToggle(position);
        }
    }

    private void updateButtonStates() {
        Button leftButton = (Button) findViewById(R.id.leftButton);
        Button rightButton = (Button) findViewById(R.id.rightButton);
        Button centerButton = (Button) findViewById(R.id.centerButton);

        // Every button is reset first, so exactly one button is marked selected after the switch.
        leftButton.setTextColor(normalTextColor);
        rightButton.setTextColor(normalTextColor);
        centerButton.setTextColor(normalTextColor);

        leftButton.setSelected(false);
        centerButton.setSelected(false);
        rightButton.setSelected(false);

        switch (position) {
            case LEFT:
                leftButton.setTextColor(selectedTextColor);
                leftButton.setSelected(true);
                break;
            case CENTER:
                centerButton.setTextColor(selectedTextColor);
                centerButton.setSelected(true);
                break;
            case RIGHT:
                rightButton.setTextColor(selectedTextColor);
                rightButton.setSelected(true);
                break;
            default:
                // Not reached for any of the three enum values.
                Log.e(TAG, " Undefined button number");
        }
    }

    /**
     * Receives the new position after each button click.
     */
    public interface ToggleListener {
        void onToggle(Position position);
    }

}
