/*
 * Shows a dialog that picks one date and time with a DatePicker and a TimePicker placed in a
 * ViewSwitcher, plus a text line showing the combined value. show() puts the caller's tag value,
 * the initial time and the bounds into the arguments and adds the fragment. onCreateView reads
 * them back, or reads a saved instant instead, into a shared Calendar. Both pickers, a delayed
 * touch handler and the AM/PM buttons write into that Calendar, and the accept and cancel buttons
 * report its time to the listener. An accept press in continue mode first switches views and does
 * not confirm.
 */
package com.syvonex.player.ui.createEvent.picker.date_time_picker;

import android.app.DialogFragment;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.ViewSwitcher;

import java.text.DateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;
import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

/**
 * Date and time picker dialog
 */
public class DateTimeDialog extends DialogFragment {

    private static final String TAG = "ContentValues";

    /**
     * Created once when the class loads, so it keeps the default locale of that moment and uses
     * its short date and short time styles.
     */
    public static DateFormat dateTimeFormat = DateFormat.getDateTimeInstance(
            DateFormat.SHORT, DateFormat.SHORT, Locale.getDefault());

    /**
     * The cancel button calls onDateSelected; the accept button calls onDateConfirmed, but only
     * when not in continue mode. Both pass the calendar's current time and return extraData
     * unchanged.
     */
    public interface SelectionListener {
        void onDateSelected(int extraData, Date date);

        void onDateConfirmed(int extraData, Date date);
    }


    private SelectionListener listener;

    private ViewSwitcher dateSwitcher;

    private ViewGroup sectionView;
    private ImageButton switchButton;

    /**
     * Holds the current selection and is shared by every handler below. The year to minute fields
     * start from the current time, but onCreateView overwrites them before the pickers use them.
     */
    private Calendar calendar = Calendar.getInstance();
    private int year = calendar.get(Calendar.YEAR);
    private int month = calendar.get(Calendar.MONTH);
    private int day = calendar.get(Calendar.DAY_OF_MONTH);
    private int hour = calendar.get(Calendar.HOUR_OF_DAY);
    private int minute = calendar.get(Calendar.MINUTE);

    private TextView valueText;
    private TextView cancelButton;
    private TextView acceptButton;

    /**
     * When true, the accept button shows the continue label and switches views on its first press
     * instead of confirming.
     */
    private boolean continueMode = false;

    /**
     * The caller's tag value, passed back to the listener. It also decides which switcher child is
     * shown first.
     */
    private int extraData;

    private long selectedTime;

    /**
     * Bounds in milliseconds. A negative maxTime means no upper limit. minTime is always applied
     * on SDK 21 and later.
     */
    private long minTime;
    private long maxTime;

    public static String formatCalendar(Calendar cal) {
        return "" + dateTimeFormat.format(cal.getTimeInMillis());
    }

    public static String formatDate(Date date) {
        return "" + dateTimeFormat.format(date.getTime());
    }

    /**
     * commitAllowingStateLoss lets the dialog be added even after the host has saved its state,
     * where commit would throw IllegalStateException. Every call adds a new fragment under the
     * same tag.
     */
    private static void addFragment(Fragment to, FragmentManager m) {
        final String FRG_PICKER_TAG = "picker_dialog";
        FragmentTransaction ft = m.beginTransaction();
        ft.add(to, FRG_PICKER_TAG);
        ft.commitAllowingStateLoss();
    }

    /**
     * Times are epoch milliseconds. The listener and continueMode are set only on this instance
     * and not in the arguments, so a fragment recreated by the system starts with no listener and
     * continueMode false.
     */
    public static void show(int extraData, long selectedTime, long minTime, long maxTime,
                            SelectionListener listener, boolean continueMode, FragmentManager m) {
        DateTimeDialog dateTimeDialog = new DateTimeDialog();

        Bundle args = new Bundle();
        args.putInt("extra_data", extraData);
        args.putLong("selected_time", selectedTime);
        args.putLong("min_time", minTime);
        args.putLong("max_time", maxTime);
        dateTimeDialog.continueMode = continueMode;
        dateTimeDialog.setArguments(args);
        dateTimeDialog.setListener(listener);
        addFragment(dateTimeDialog, m);
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Sets the style before the dialog is created; onCreateView sets it again.
        setStyle(STYLE_NO_TITLE, R.style.CustomView_CreateEvent_DateTimeDialogPicker);
    }

    @Override
    public View onCreateView(LayoutInflater inflater,
                             ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.dialog_switch_datetime_picker, container, false);
        setStyle(STYLE_NO_TITLE, R.style.CustomView_CreateEvent_DateTimeDialogPicker);

        // No title
        Window window = getDialog().getWindow();
        if (window != null) {
            window.requestFeature(Window.FEATURE_NO_TITLE);
        }

        cancelButton = (TextView) view.findViewById(R.id.button_cancel);
        acceptButton = (TextView) view.findViewById(R.id.button_accept);

        // Without arguments, extraData, minTime, maxTime and selectedTime stay 0. The calendar
        // then starts at the epoch and the minimum date becomes the epoch's local day.
        Bundle args = getArguments();
        if (args != null) {

            extraData = args.getInt("extra_data");

            minTime = args.getLong("min_time");
            maxTime = args.getLong("max_time");

            selectedTime = args.getLong("selected_time");
        }
        // The saved instant takes priority, so the user's edits survive recreation. For example,
        // if the user picked a later day and then rotated the screen, STATE_DATETIME holds that
        // day while selectedTime still holds the original value.
        calendar.setTimeInMillis(savedInstanceState != null
                ? savedInstanceState.getLong("STATE_DATETIME") : selectedTime);
        year = calendar.get(Calendar.YEAR);
        month = calendar.get(Calendar.MONTH);
        day = calendar.get(Calendar.DAY_OF_MONTH);
        hour = calendar.get(Calendar.HOUR_OF_DAY);
        minute = calendar.get(Calendar.MINUTE);

        // A saved state moves calendar and the value text to the saved instant. The year to minute
        // fields above come from that same instant, and the pickers start from those.
        if (savedInstanceState != null) {
            calendar.setTime(new Date(savedInstanceState.getLong("STATE_DATETIME")));
        } else {
            calendar.setTimeInMillis(selectedTime);
        }

        View pickerRoot = view.findViewById(R.id.datetime_picker);

        sectionView = (ViewGroup) pickerRoot.findViewById(R.id.section_add);

        TimePicker timePicker = (TimePicker) pickerRoot.findViewById(R.id.timePicker);
        valueText = (TextView) pickerRoot.findViewById(R.id.value);
        valueText.setText(formatCalendar(calendar));

        if (acceptButton != null) {
            acceptButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // In continue mode the first press only switches the view and clears the mode,
                    // which turns the label into OK; the second press then confirms and dismisses.
                    if (!continueMode) {
                        if (listener != null) {
                            listener.onDateConfirmed(extraData, calendar.getTime());
                        } else {
                            Log.e(TAG, "Error occures; okButton clicked; Listener == null");
                        }
                        dismiss();
                    } else {
                        setContinueMode(false);
                        toggleView();
                    }
                }
            });
        } else {
            Log.e(TAG, "okButton == null; Cant set listener");
        }
        if (cancelButton != null) {
            cancelButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Cancel still reports the calendar's current time, including any edits,
                    // before dismissing.
                    if (listener != null) {
                        listener.onDateSelected(extraData, calendar.getTime());
                    } else {
                        Log.e(TAG, "Error occures; cancelButton clicked; Listener == null");
                    }
                    dismiss();
                }
            });
        } else {
            Log.e(TAG, "cancelButton == null; Cant set listener");
        }

        dateSwitcher = (ViewSwitcher) pickerRoot.findViewById(R.id.dateSwitcher);
        switchButton = (ImageButton) pickerRoot.findViewById(R.id.button_switch);
        switchButton.setBackgroundColor(Color.TRANSPARENT);
        switchButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A manual switch also clears continue mode, so after it a single accept press
                // confirms.
                setContinueMode(false);
                toggleView();
            }
        });

        // Dialogs for the start or end time field open on child 1 with the clock icon. Any other
        // value leaves the switcher on child 0 and is only logged.
        if (extraData == R.id.field_end_time || extraData == R.id.field_start_time) {
            dateSwitcher.setDisplayedChild(1);
            dateSwitcher.invalidate();
            switchButton.setImageResource(R.drawable.ic_clock_32dp);
        } else {
            Log.e(TAG, " Undefined time/date field selected; id = " + extraData);
        }

        // Must run after acceptButton is looked up, because setContinueMode only changes the label
        // when the button exists.
        setContinueMode(continueMode);

        setupAmPmButtons(timePicker);

        // Follows the device's 12-hour or 24-hour setting.
        if (android.text.format.DateFormat.is24HourFormat(timePicker.getContext())) {
            timePicker.setIs24HourView(true);
        } else {
            timePicker.setIs24HourView(false);
        }
        // setHour and setMinute exist only from API 23, so older versions use the deprecated
        // setCurrentHour and setCurrentMinute.
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setHour(hour);
        } else {
            timePicker.setCurrentHour(hour);
        }
        if (Build.VERSION.SDK_INT >= 23) {
            timePicker.setMinute(minute);
        } else {
            timePicker.setCurrentMinute(minute);
        }
        // Registered after the initial hour and minute are set, so those first calls do not run
        // it. Each later change copies the hour and minute into the calendar and refreshes the
        // text.
        timePicker.setOnTimeChangedListener(new TimePicker.OnTimeChangedListener() {
            @Override
            public void onTimeChanged(TimePicker timePicker, int hourOfDay, int minute) {
                calendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
                calendar.set(Calendar.MINUTE, minute);
                valueText.setText(formatCalendar(calendar));
            }
        });

        final DatePicker datePicker = (DatePicker) pickerRoot.findViewById(R.id.datePicker);
        if (datePicker != null) {

            // Date bounds are applied only on SDK 21 and later. Older versions hide the spinners
            // and get no bounds.
            if (Build.VERSION.SDK_INT >= 21) {
                applyMaxDate(datePicker, maxTime);
                applyMinDate(datePicker, minTime);
            } else {
                datePicker.setSpinnersShown(false);
            }

            // Sets the starting date, taken from the calendar above, and the change listener in
            // one call. Each date change copies year, month and day into the calendar.
            datePicker.init(year, month, day, new DatePicker.OnDateChangedListener() {
                @Override
                public void onDateChanged(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
                    calendar.set(Calendar.YEAR, year);
                    calendar.set(Calendar.MONTH, monthOfYear);
                    calendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
                    valueText.setText(formatCalendar(calendar));
                }
            });
        } else {
            Log.e(TAG, "Initialisation failed; datePicker == null");
        }

        // Gives a second update path that re-reads both pickers after each gesture ends, in
        // addition to the change listeners.
        setupTouchListener(view, timePicker, datePicker);

        return view;
    }


    @SuppressWarnings("deprecation")
    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the calendar's instant, which onCreateView reads back under the same key.
        outState.putLong("STATE_DATETIME", calendar.getTimeInMillis());
        super.onSaveInstanceState(outState);
    }

    public void setListener(SelectionListener listener) {
        this.listener = listener;
    }


    /**
     * After a finger lifts or a gesture is cancelled anywhere inside the picker root, this waits
     * 50 ms and then copies hour, minute, year, month and day from both pickers into the calendar.
     * If the root is missing or is not a CustomLinearLayout, the exception is caught and logged
     * and no touch updates happen.
     */
    public void setupTouchListener(final View view, final TimePicker timePicker, final DatePicker datePicker) {
        try {
            CustomLinearLayout dateTimePickerRoot = (CustomLinearLayout) view.findViewById(R.id.datetime_picker);
            dateTimePickerRoot.setOnUpdateListener(new CustomLinearLayout.TouchListener() {
                @Override
                public void onTouch(MotionEvent ev) {
                    final int action = ev.getAction();
                    if (action == MotionEvent.ACTION_UP ||
                            action == MotionEvent.ACTION_CANCEL) {
                        // The intercept call comes before the child handles the event. Reading the
                        // pickers immediately would miss the change made by that final touch, so
                        // the read is posted to run later.
                        view.postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                if (datePicker != null && timePicker != null && calendar != null) {
                                    if (Build.VERSION.SDK_INT >= 23) {
                                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getHour());
                                        calendar.set(Calendar.MINUTE, timePicker.getMinute());
                                    } else {
                                        calendar.set(Calendar.HOUR_OF_DAY, timePicker.getCurrentHour());
                                        calendar.set(Calendar.MINUTE, timePicker.getCurrentMinute());
                                    }
                                    calendar.set(Calendar.YEAR, datePicker.getYear());
                                    calendar.set(Calendar.MONTH, datePicker.getMonth());
                                    calendar.set(Calendar.DAY_OF_MONTH, datePicker.getDayOfMonth());
                                    valueText.setText(formatCalendar(calendar));
                                } else {
                                    Log.e(TAG, "Cant update selected time; datePicker or timePicker == null ");
                                }
                            }
                        }, 50);
                    }
                }

            });
        } catch (Exception e) {
            Log.e(TAG, "Error occures in TimePicker; Time may be corrupted");
            e.printStackTrace();
        }
    }

    /**
     * Reaches into the TimePicker's internal view tree by fixed child indices, which differ below
     * API 23, and replaces the click handlers of the AM and PM buttons. If the tree does not
     * match, the cast or null error is caught and logged, and the default buttons stay as they
     * are.
     */
    public void setupAmPmButtons(final TimePicker picker) {
        try {
            ViewGroup rootPicker = (ViewGroup) ((ViewGroup) picker.getChildAt(0)).getChildAt(0);
            ViewGroup amPmContainer;
            if ((Build.VERSION.SDK_INT < 23)) {
                ViewGroup valuesContainer = (ViewGroup) rootPicker.getChildAt(0);
                amPmContainer = (ViewGroup) valuesContainer.getChildAt(3);
            } else {
                amPmContainer = (ViewGroup) rootPicker.getChildAt(3);
            }
            View.OnClickListener amPmClickListener = new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The first button selects the morning hour and the second the afternoon
                    // hour. For example, PM turns 9 into 21 and AM turns 21 into 9.
                    int hourOfHalfDay = picker.getCurrentHour() % 12;
                    boolean isAm = ((ViewGroup) v.getParent()).getChildAt(0) == v;
                    picker.setCurrentHour(isAm ? hourOfHalfDay : hourOfHalfDay + 12);
                }
            };
            View amButton = amPmContainer.getChildAt(0);
            View pmButton = amPmContainer.getChildAt(1);
            amButton.setOnClickListener(amPmClickListener);
            pmButton.setOnClickListener(amPmClickListener);
        } catch (Exception e) {
            Log.e(TAG, "Error occures in TimePicker; Time may be corrupted");
            e.printStackTrace();
        }
    }

    private void applyMaxDate(DatePicker picker, long maxDateMillis) {
        // A negative value means no upper bound. Zero still counts as a limit, namely the epoch's
        // local day.
        if (maxDateMillis >= 0) {
            final Calendar maxCalendar = Calendar.getInstance();
            maxCalendar.setTimeZone(TimeZone.getDefault());
            maxCalendar.setTimeInMillis(maxDateMillis);

            maxCalendar.set(Calendar.HOUR_OF_DAY, 0);
            maxCalendar.set(Calendar.MINUTE, 0);
            maxCalendar.set(Calendar.SECOND, 0);
            maxCalendar.set(Calendar.MILLISECOND, 0);
            // Moves the limit to the last millisecond of its local day, so that whole day stays
            // selectable. For example, 14:30 becomes 23:59:59.999. The end is found by moving to
            // the next local midnight.
            maxCalendar.add(Calendar.DAY_OF_MONTH, 1);
            maxCalendar.add(Calendar.MILLISECOND, -1);

            picker.setMaxDate(maxCalendar.getTimeInMillis());
            maxCalendar.setTimeInMillis(maxDateMillis);
        }
    }

    /**
     * Always applied, even for 0 or negative values. The value is cut back to local midnight so
     * its whole first day stays selectable; for example, 14:30 becomes 00:00 of the same day.
     */
    private void applyMinDate(DatePicker picker, long minDateMillis) {
        final Calendar minCalendar = Calendar.getInstance();
        minCalendar.setTimeZone(TimeZone.getDefault());
        minCalendar.setTimeInMillis(minDateMillis);

        minCalendar.set(Calendar.HOUR_OF_DAY, 0);
        minCalendar.set(Calendar.MINUTE, 0);
        minCalendar.set(Calendar.SECOND, 0);
        minCalendar.set(Calendar.MILLISECOND, 0);
        picker.setMinDate(minCalendar.getTimeInMillis());
    }

    /**
     * Stores the flag even when acceptButton is null. getString needs the fragment to be attached,
     * so call this only after it is attached.
     */
    private void setContinueMode(boolean shouldShow) {
        continueMode = shouldShow;
        if (acceptButton != null) {
            if (shouldShow) {
                acceptButton.setText(getString(R.string.create_event_continue_button));
            } else {
                acceptButton.setText(getString(android.R.string.ok));
            }
        }
    }

    /**
     * Switches between the two children: from any child other than 1 it shows child 1 with the
     * clock icon, and from child 1 it goes back to child 0 with the calendar icon.
     */
    private void toggleView() {
        if (dateSwitcher.getDisplayedChild() != 1) {
            dateSwitcher.showNext();
            switchButton.setImageResource(R.drawable.ic_clock_32dp);

        } else if (dateSwitcher.getDisplayedChild() != 0) {
            dateSwitcher.showPrevious();
            switchButton.setImageResource(R.drawable.ic_calendar_32dp);

        }
    }
}
