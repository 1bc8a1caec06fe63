/*
 * Drives a three-step header (sport, type, details) in which each step is a button image plus a
 * label. ButterKnife binds the six views from the header view in the constructor; every later
 * method changes the activated, selected or enabled state of a button and its label together,
 * picking the pair either by enum constant or by the view's id. setActiveStep clears activation on
 * all three steps before activating one, and resetButtons clears activation and selection. After
 * unbind the view fields are null, so calls to the state methods fail.
 */
package com.syvonex.player.ui.createEvent.custom;

import android.content.Context;
import android.os.Build;
import android.support.v7.widget.AppCompatImageView;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.util.SystemUtils;

import syvonex.socialgoal.R;

public class CustomStepperHandler {
    private static final String TAG = "CustomStepperHandler";
    /**
     * Bound fields are package-private so the generated binding class can assign and clear them.
     */
    @BindView(R.id.step_button_sport)
    ImageView stepButtonSport;
    @BindView(R.id.step_button_type)
    ImageView stepButtonType;
    @BindView(R.id.step_button_details)
    AppCompatImageView stepButtonDetails;
    @BindView(R.id.step_label_sport)
    TextView stepLabelSport;
    @BindView(R.id.step_label_type)
    TextView stepLabelType;
    @BindView(R.id.step_label_details)
    TextView stepLabelDetails;

    /**
     * Holds the binding from the constructor; it is set to null in unbind so that unbinding
     * happens once.
     */
    private Unbinder unbinder;

    public CustomStepperHandler(View headerView) {
        unbinder = ButterKnife.bind(this, headerView);

        Context context = headerView.getContext();

        // Below Lollipop the three button images are replaced with cached drawables tinted with
        // create_event_step_button_image.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            stepButtonSport.setImageDrawable(UiUtils.getCachedTintedDrawable(context,
                    R.color.create_event_step_button_image,
                    R.drawable.icv_event_sport_type_basketball));
            stepButtonType.setImageDrawable(UiUtils.getCachedTintedDrawable(context,
                    R.color.create_event_step_button_image,
                    R.drawable.icv_create_event_step_type));
            stepButtonDetails.setImageDrawable(UiUtils.getCachedTintedDrawable(context,
                    R.color.create_event_step_button_image,
                    R.drawable.icv_create_event_step_details));
        }
    }

    /**
     * The null check turns a second call into a no-op instead of reaching the binding's "Bindings
     * already cleared." exception.
     */
    public void unbind() {
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
    }

    /**
     * Callback type that receives the chosen step as an enum constant.
     */
    public interface StepListener {
        void onStepSelected(StepperButton selected);
    }

    /**
     * The view must be one of the three step buttons, matched by id. Selection is only ever set to
     * true here, so earlier steps stay selected. Example: activating sport and then type leaves
     * sport selected but not activated, and type both selected and activated; resetButtons clears
     * both states. The log line shows the view's state before any change.
     */
    public void setActiveStep(ImageView view) {
        Log.d(TAG, " active= " + view.isActivated() + " selected = " + view.isSelected() + " enabled = " + view.isEnabled());

        setActivatedButton(StepperButton.STEP_DETAILS, false);
        setActivatedButton(StepperButton.STEP_TYPE, false);
        setActivatedButton(StepperButton.STEP_SPORT, false);
        setActivatedButton(view, true);
        setSelectedButton(view, true);
    }


    /**
     * Finds the pair by the view's id. Any other id is logged; it also throws
     * IllegalStateException when SystemUtils.isNotReleaseBuild("release") returns true, and
     * otherwise returns with nothing changed.
     */
    public void setActivatedButton(View buttonView, boolean activated) {
        switch (buttonView.getId()) {
            case R.id.step_button_sport:
                stepButtonSport.setActivated(activated);
                stepLabelSport.setActivated(activated);
                break;
            case R.id.step_button_type:
                stepButtonType.setActivated(activated);
                stepLabelType.setActivated(activated);
                break;
            case R.id.step_button_details:
                stepButtonDetails.setActivated(activated);
                stepLabelDetails.setActivated(activated);
                break;
            default:
                Log.e(TAG, " setActivatedButton() failed;Undefined button view = " + buttonView + " state = " + activated);
                if (SystemUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + " setActivatedButton() failed;Undefined button view = " + buttonView + " state = " + activated);

                }
                break;
        }
    }

    /**
     * Same as the view-based overload but picks the pair by enum constant; the default branch is
     * reached only by a constant not listed in the switch.
     */
    public void setActivatedButton(StepperButton stepperButton, boolean activated) {

        switch (stepperButton) {
            case STEP_SPORT:
                stepButtonSport.setActivated(activated);
                stepLabelSport.setActivated(activated);
                break;
            case STEP_TYPE:
                stepButtonType.setActivated(activated);
                stepLabelType.setActivated(activated);
                break;
            case STEP_DETAILS:
                stepButtonDetails.setActivated(activated);
                stepLabelDetails.setActivated(activated);
                break;
            default:
                Log.e(TAG, "setActivatedButton() failed;  Undefined button stepperButton = " + stepperButton+ " state = " + activated);
                if (SystemUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + "setActivatedButton() failed;  Undefined button stepperButton = " + stepperButton + " state = " + activated);

                }
                break;
        }
    }


    /**
     * Clears activated and selected on all three steps; the enabled state is left as it is.
     */
    public void resetButtons() {
        setActivatedButton(StepperButton.STEP_DETAILS, false);
        setActivatedButton(StepperButton.STEP_TYPE, false);
        setActivatedButton(StepperButton.STEP_SPORT, false);
        setSelectedButton(StepperButton.STEP_DETAILS, false);
        setSelectedButton(StepperButton.STEP_TYPE, false);
        setSelectedButton(StepperButton.STEP_SPORT, false);
    }


    /**
     * Enables or disables the button and its label together, with the same log-or-throw handling
     * for an unknown step.
     */
    public void setEnabledButton(StepperButton stepperButton, boolean enabled) {

        switch (stepperButton) {
            case STEP_SPORT:
                stepButtonSport.setEnabled(enabled);
                stepLabelSport.setEnabled(enabled);
                break;
            case STEP_TYPE:
                stepButtonType.setEnabled(enabled);
                stepLabelType.setEnabled(enabled);
                break;
            case STEP_DETAILS:
                stepButtonDetails.setEnabled(enabled);
                stepLabelDetails.setEnabled(enabled);
                break;
            default:
                Log.e(TAG, "setEnabledButton() failed;  Undefined button stepperButton = " + stepperButton+ " state = " + enabled);
                if (SystemUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + "setEnabledButton() failed;  Undefined button stepperButton = " + stepperButton + " state = " + enabled);

                }
                break;
        }

    }


    /**
     * Despite the parameter name, this sets the selected state, picking the pair by the view's id.
     */
    public void setSelectedButton(View buttonView, boolean enabled) {
        switch (buttonView.getId()) {
            case R.id.step_button_sport:
                stepButtonSport.setSelected(enabled);
                stepLabelSport.setSelected(enabled);
                break;
            case R.id.step_button_type:
                stepButtonType.setSelected(enabled);
                stepLabelType.setSelected(enabled);
                break;
            case R.id.step_button_details:
                stepButtonDetails.setSelected(enabled);
                stepLabelDetails.setSelected(enabled);
                break;
            default:
                Log.e(TAG, " setSelectedButton() failed;Undefined button view = " + buttonView + " state = " + enabled);
                if (SystemUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + " setSelectedButton() failed;Undefined button view = " + buttonView + " state = " + enabled);

                }
                break;
        }
    }



    /**
     * Enum form of the selected-state setter; the parameter is again the selected flag, not
     * enablement.
     */
    public void setSelectedButton(StepperButton stepperButton, boolean enabled) {
        switch (stepperButton) {
            case STEP_SPORT:
                stepButtonSport.setSelected(enabled);
                stepLabelSport.setSelected(enabled);
                break;
            case STEP_TYPE:
                stepButtonType.setSelected(enabled);
                stepLabelType.setSelected(enabled);
                break;
            case STEP_DETAILS:
                stepButtonDetails.setSelected(enabled);
                stepLabelDetails.setSelected(enabled);
                break;
            default:
                Log.e(TAG, "setSelectedButton() failed;  Undefined button stepperButton = " + stepperButton+ " state = " + enabled);
                if (SystemUtils.isNotReleaseBuild("release")) {
                    throw new IllegalStateException(TAG + "setSelectedButton() failed;  Undefined button stepperButton = " + stepperButton + " state = " + enabled);

                }
                break;
        }
    }

    /**
     * Names the steps apart from view ids so callers can address them without holding the views.
     */
    public enum StepperButton {
        STEP_SPORT,
        STEP_TYPE,
        STEP_DETAILS
    }
}
