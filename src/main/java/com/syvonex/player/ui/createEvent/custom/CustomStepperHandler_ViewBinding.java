/*
 * Binds the CustomStepperHandler's six step views from a source view and clears them again. The
 * constructor looks up each view by id and casts it to the field's type through ButterKnife's
 * required lookup, which fails if a view is missing or of another type. unbind nulls every field
 * and the target reference, so a second unbind throws.
 */
package com.syvonex.player.ui.createEvent.custom;

import android.support.v7.widget.AppCompatImageView;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import syvonex.socialgoal.R;

public class CustomStepperHandler_ViewBinding implements Unbinder {
    private CustomStepperHandler target;

    public CustomStepperHandler_ViewBinding(CustomStepperHandler target, View source) {
        this.target = target;

        // The description string names the field in the error raised when the view is missing or
        // has the wrong type.
        target.stepButtonSport = Utils.findRequiredViewAsType(source, R.id.step_button_sport, "field 'stepButtonSport'", ImageView.class);
        target.stepButtonType = Utils.findRequiredViewAsType(source, R.id.step_button_type, "field 'stepButtonType'", ImageView.class);
        target.stepButtonDetails = Utils.findRequiredViewAsType(source, R.id.step_button_details, "field 'stepButtonDetails'", AppCompatImageView.class);
        target.stepLabelSport = Utils.findRequiredViewAsType(source, R.id.step_label_sport, "field 'stepLabelSport'", TextView.class);
        target.stepLabelType = Utils.findRequiredViewAsType(source, R.id.step_label_type, "field 'stepLabelType'", TextView.class);
        target.stepLabelDetails = Utils.findRequiredViewAsType(source, R.id.step_label_details, "field 'stepLabelDetails'", TextView.class);
    }

    @Override
    public void unbind() {
        CustomStepperHandler target = this.target;
        // The target is cleared before the fields, so any later unbind finds null and throws this
        // exception.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.stepButtonSport = null;
        target.stepButtonType = null;
        target.stepButtonDetails = null;
        target.stepLabelSport = null;
        target.stepLabelType = null;
        target.stepLabelDetails = null;
    }
}
