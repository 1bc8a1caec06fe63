/*
 * Finds each view of the event-details layout inside the given root view, stores it in the
 * matching fragment field, and wires five of those views to fragment handler methods through click
 * listeners. The constructor does all lookups and wiring at once, so the fragment fields are
 * usable as soon as it returns. Unbind reverses this by clearing the fragment's fields and
 * detaching the listeners. Views that carry a listener are also kept in this object's own fields,
 * because the fragment's references are cleared first and the listeners still have to be removed
 * afterwards.
 */
package com.syvonex.player.ui.createEvent.baseScreens;

import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.syvonex.player.ui.createEvent.custom.CustomEditText;

import syvonex.socialgoal.R;

public final class CreateEventDetailsFragment_ViewBinding implements Unbinder {
  /**
   * Fragment whose fields are filled; null once unbind has run, which is how a repeated unbind is
   * detected.
   */
  private CreateEventDetailsFragment target;

  /**
   * Same view as the fragment's end-time field, held here so its listener can still be removed
   * after that field is nulled; the other view fields below serve the same purpose.
   */
  private View endTimeView;

  private View startTimeView;

  private View permissionView;

  private View deleteButtonView;

  private View createButtonView;

  /**
   * Each required lookup throws if the id is absent from source or its view has the wrong class,
   * so a layout lacking one of these views fails here instead of later with a null field.
   */
  public CreateEventDetailsFragment_ViewBinding(final CreateEventDetailsFragment target,
      View source) {
    this.target = target;

    // Scratch reference reused for every view that gets both a field and a click handler.
    View view;
    target.fieldEventName = Utils.findRequiredViewAsType(source, R.id.field_event_name, "field 'fieldEventName'", EditText.class);
    target.sportTypeName = Utils.findRequiredViewAsType(source, R.id.sport_type_name, "field 'sportTypeName'", TextView.class);
    target.sportTypeIcon = Utils.findRequiredViewAsType(source, R.id.sport_type_icon, "field 'sportTypeIcon'", ImageView.class);
    target.fieldSelectClub = Utils.findRequiredViewAsType(source, R.id.field_select_club, "field 'fieldSelectClub'", CustomEditText.class);
    target.fieldSelectSystem = Utils.findRequiredViewAsType(source, R.id.field_select_system, "field 'fieldSelectSystem'", CustomEditText.class);
    target.homeTeamImage = Utils.findRequiredViewAsType(source, R.id.home_team_image, "field 'homeTeamImage'", ImageView.class);
    target.guestTeamImage = Utils.findRequiredViewAsType(source, R.id.guest_team_image, "field 'guestTeamImage'", ImageView.class);
    target.fieldHomeTeam = Utils.findRequiredViewAsType(source, R.id.field_home_team, "field 'fieldHomeTeam'", CustomEditText.class);
    target.labelVs = Utils.findRequiredViewAsType(source, R.id.label_vs, "field 'labelVs'", TextView.class);
    target.fieldGuestTeam = Utils.findRequiredViewAsType(source, R.id.field_guest_team, "field 'fieldGuestTeam'", CustomEditText.class);
    // The description names both the field and the handler, so a failed lookup reports every
    // member that depends on this view.
    view = Utils.findRequiredView(source, R.id.field_start_time, "field 'fieldStartTime' and method 'showDateTimePickerDialog'");
    target.fieldStartTime = Utils.castView(view, R.id.field_start_time, "field 'fieldStartTime'", CustomEditText.class);
    startTimeView = view;
    // The debouncing listener collapses rapid repeated taps into one handled click.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Start and end time share one handler, and the clicked view passed as v is all that tells
        // them apart.
        target.showDateTimePickerDialog(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.field_end_time, "field 'fieldEndTime' and method 'showDateTimePickerDialog'");
    target.fieldEndTime = Utils.castView(view, R.id.field_end_time, "field 'fieldEndTime'", CustomEditText.class);
    endTimeView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.showDateTimePickerDialog(v);
      }
    });
    target.firstTeamScore = Utils.findRequiredViewAsType(source, R.id.first_team_score, "field 'firstTeamScore'", CustomEditText.class);
    target.secondTeamScore = Utils.findRequiredViewAsType(source, R.id.second_team_score, "field 'secondTeamScore'", CustomEditText.class);
    target.addEditScore = Utils.findRequiredViewAsType(source, R.id.add_edit_score, "field 'addEditScore'", TextView.class);
    // Looked up without a type check, so any View subclass fits this field.
    target.scoreLayout = Utils.findRequiredView(source, R.id.score_layout, "field 'scoreLayout'");
    view = Utils.findRequiredView(source, R.id.field_select_permission, "field 'fieldSelectPermission' and method 'onSelectPermission'");
    target.fieldSelectPermission = Utils.castView(view, R.id.field_select_permission, "field 'fieldSelectPermission'", CustomEditText.class);
    permissionView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onSelectPermission(v);
      }
    });
    view = Utils.findRequiredView(source, R.id.create_button, "field 'createButton' and method 'onCreateEvent'");
    target.createButton = Utils.castView(view, R.id.create_button, "field 'createButton'", Button.class);
    createButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        // Unlike the other handlers, this one is not given the clicked view.
        target.onCreateEvent();
      }
    });
    target.rootScrollView = Utils.findRequiredViewAsType(source, R.id.root_scroll_view, "field 'rootScrollView'", ScrollView.class);
    view = Utils.findRequiredView(source, R.id.delete_event_button, "field 'deleteEventButton' and method 'deleteEvent'");
    target.deleteEventButton = Utils.castView(view, R.id.delete_event_button, "field 'deleteEventButton'", TextView.class);
    deleteButtonView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.deleteEvent(v);
      }
    });
  }

  /**
   * Callable at most once; afterwards every bound fragment field is null and no click target keeps
   * a listener.
   */
  @Override
  public void unbind() {
    // The local copy lets this.target be cleared before the fields are reset, so any second call
    // fails the check.
    CreateEventDetailsFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    // Resetting the fragment's fields means the fragment no longer holds any views after unbind.
    target.fieldEventName = null;
    target.sportTypeName = null;
    target.sportTypeIcon = null;
    target.fieldSelectClub = null;
    target.fieldSelectSystem = null;
    target.homeTeamImage = null;
    target.guestTeamImage = null;
    target.fieldHomeTeam = null;
    target.labelVs = null;
    target.fieldGuestTeam = null;
    target.fieldStartTime = null;
    target.fieldEndTime = null;
    target.firstTeamScore = null;
    target.secondTeamScore = null;
    target.addEditScore = null;
    target.scoreLayout = null;
    target.fieldSelectPermission = null;
    target.createButton = null;
    target.rootScrollView = null;
    target.deleteEventButton = null;

    // Listeners are removed through the held references because the fragment's own fields are
    // already null; each reference is then cleared so this object holds no views either.
    startTimeView.setOnClickListener(null);
    startTimeView = null;
    endTimeView.setOnClickListener(null);
    endTimeView = null;
    permissionView.setOnClickListener(null);
    permissionView = null;
    createButtonView.setOnClickListener(null);
    createButtonView = null;
    deleteButtonView.setOnClickListener(null);
    deleteButtonView = null;
  }
}
