/*
 * Bottom-sheet dialog for viewing and adjusting a running event's end time. newInstance stores the
 * Event as a parcelable argument; onCreateView binds the views, reads the event back, shows its
 * icon, name and minutes remaining, and starts a ten-second refresh loop on a Handler, which
 * onDestroyView stops. The add and remove buttons move the end date by ten minutes, "end now"
 * slides in a confirmation panel, and the ok, edit and yes actions notify the EventActionListener
 * set through setListener before the dialog dismisses itself.
 */
package com.syvonex.player.ui.feed;

import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.design.widget.FloatingActionButton;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.syvonex.player.core.TimeConstants;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.ui.sport.SportTypeIconMapper;

import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

import syvonex.socialgoal.R;

public class EditEventDialog extends BottomSheetDialogFragment {

    public static final String TAG = EditEventDialog.class.getSimpleName();
    /**
     * 10,000 ms between automatic refreshes of the remaining-time label.
     */
    public static final long AUTO_REFRESH_INTERVAL = TimeUnit.SECONDS.toMillis(10);
    /**
     * 600,000 ms per add or remove tap; updateTimeRemaining also uses it to decide whether adding
     * is allowed.
     */
    private static final long ADJUST_DURATION = TimeUnit.MINUTES.toMillis(10);


    @BindView(R.id.main_edit_event_content)
    ConstraintLayout mainContent;

    @BindView(R.id.secondary_content)
    ConstraintLayout secondaryContent;

    /**
     * Main view elements
     */
    @BindView(R.id.footer_divider)
    View footerDivider;


    @BindView(R.id.header_divider)
    View headerDivider;

    @BindView(R.id.edit)
    ImageView edit;

    @BindView(R.id.sport_type_icon)
    ImageView sportTypeIcon;

    @BindView(R.id.event_name)
    TextView eventName;

    @BindView(R.id.end_now)
    AppCompatButton endNow;

    @BindView(R.id.ok)
    AppCompatButton ok;

    @BindView(R.id.timeRemainingValue)
    TextView timeRemainingValue;

    @BindView(R.id.textView3)
    TextView textView3;

    @BindView(R.id.remove)
    FloatingActionButton remove;

    @BindView(R.id.add)
    FloatingActionButton add;

    @BindView(R.id.remove_label)
    TextView removeLabel;

    @BindView(R.id.add_label)
    TextView addLabel;

    /**
     * Secondary view elements
     */
    @BindView(R.id.secondary_footer_divider)
    View secondaryFooterDivider;

    @BindView(R.id.cancel_action)
    AppCompatButton cancelAction;

    @BindView(R.id.yes_action)
    AppCompatButton yesAction;


    private Unbinder unbinder;

    /**
     * Kept so a running slide can be cancelled before a new one starts and when the view is
     * destroyed.
     */
    AnimatorSet animatorSet;

    private Handler handler;

    private Event event;

    private EventActionListener listener;

    /**
     * Callbacks are fired from onViewClicked just before the dialog dismisses itself, and only if
     * a listener was set.
     */
    interface EventActionListener{
        void onEditRequested();

        void onSaveRequested(Event event);

        void onYesConfirmed(Event event);
    }

    private Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            updateTimeRemaining(event);
            // Reschedules only while the fragment is added, so the loop ends once it is removed.
            if (isAdded()) {
                handler.postDelayed(this, AUTO_REFRESH_INTERVAL);
            }
        }
    };

    public static EditEventDialog newInstance(Event event){
        EditEventDialog dialog = new EditEventDialog();
        Bundle args = new Bundle();
        // The key must match the one read in onCreateView.
        args.putParcelable("event", event);
        dialog.setArguments(args);
        return dialog;
    }

    public EditEventDialog() {
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The no-argument Handler posts to the Looper of the thread running onCreate.
        handler = new Handler();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_edit_event_view, container, false);
        unbinder = ButterKnife.bind(this, view);

        Bundle args = getArguments();
        if (args != null) {
            // Without arguments the event stays null and bindEvent is skipped.
            event = args.getParcelable("event");
            bindEvent(event);
        }

        // Both step labels show the fixed ten-minute step, using the same format as the remaining
        // time.
        addLabel.setText(getString(R.string.format_min, 10L));
        removeLabel.setText(getString(R.string.format_min, 10L));

        // The first automatic refresh comes one interval after the view is created; the initial
        // value comes from bindEvent.
        startTicking();
        return view;
    }

    @Override
    public void onDestroyView() {

        // Ticking stops before unbind, so the task does not run against cleared views.
        stopTicking();

        if(animatorSet != null && animatorSet.isRunning()){
            animatorSet.cancel();
        }

        if(unbinder != null){
            unbinder.unbind();
            unbinder = null;
        }

        super.onDestroyView();
    }

    @OnClick({R.id.end_now, R.id.remove, R.id.add, R.id.edit, R.id.cancel_action, R.id.ok, R.id.yes_action})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.remove: {
                // Sets the returned end Date ten minutes earlier via setTime, then redraws the
                // label and button states from event.
                Date endTime = event.getEndDate();
                endTime.setTime(endTime.getTime() - ADJUST_DURATION);
                updateTimeRemaining(event);
                break;
            }
            case R.id.add: {
                // Sets the returned end Date ten minutes later, then redraws the label and button
                // states.
                Date endTime = event.getEndDate();
                endTime.setTime(endTime.getTime() + ADJUST_DURATION);
                updateTimeRemaining(event);
                break;
            }
            case R.id.end_now: {
                animateSlide(true);
                break;
            }
            case R.id.cancel_action: {
                animateSlide(false);
                break;
            }
            case R.id.ok:
                if(listener != null){
                    listener.onSaveRequested(event);
                }
                // Dismissal goes ahead even if the fragment state has already been saved.
                dismissAllowingStateLoss();
                break;
            case R.id.edit:
                if(listener != null){
                    listener.onEditRequested();
                }
                dismissAllowingStateLoss();
                break;
            // With a listener, the end date becomes one minute from now before onYesConfirmed. The
            // dialog dismisses whether or not a listener is set.
            case R.id.yes_action:
                if(listener != null){
                    Calendar calendar = Calendar.getInstance();
                    calendar.add(Calendar.MINUTE, 1);
                    event.setEndDate(calendar.getTime());
                    listener.onYesConfirmed(event);
                }
                dismissAllowingStateLoss();
                break;
        }
    }

    /*================================================ Public methods ====================================================*/

    public void setListener(EventActionListener listener) {
        this.listener = listener;
    }

    /*================================================ Private  methods ====================================================*/

    private void startTicking() {
        handler.postDelayed(refreshTask, AUTO_REFRESH_INTERVAL);
    }

    private void stopTicking() {
        handler.removeCallbacks(refreshTask);
    }

    /**
     * Example with a width of 1080 px, sliding in: the secondary panel is placed at 1080, then it
     * moves to 0 and fades to full alpha while the main panel moves to -1080. Sliding back: the
     * main panel goes to 0, and the secondary panel goes to 1080 and fades out.
     */
    private void animateSlide(boolean endPanel) {

        if(animatorSet != null && animatorSet.isRunning()){
            animatorSet.cancel();
        }

        animatorSet = new AnimatorSet();

        if(endPanel) {
            // The panel is placed off the right edge first so that it slides in from there; the
            // reverse slide starts from wherever the panels are.
            secondaryContent.setTranslationX(mainContent.getWidth());
        }

        ObjectAnimator animator2 = ObjectAnimator.ofFloat(mainContent, View.TRANSLATION_X, endPanel ? -mainContent.getWidth() : 0);
        ObjectAnimator animator1 = ObjectAnimator.ofFloat(secondaryContent, View.TRANSLATION_X, endPanel ? 0 : mainContent.getWidth());
        ObjectAnimator animator3 = ObjectAnimator.ofFloat(secondaryContent, View.ALPHA, endPanel ? 1.0f : 0.0f);

        animatorSet.playTogether(animator2, animator1, animator3);
        animatorSet.setDuration(300);
        animatorSet.start();
    }

    private void updateTimeRemaining(Event event) {
        Calendar current = new GregorianCalendar(Locale.ENGLISH);
        // toMinutes truncates, so 9 min 59 s shows as 9; a passed end time gives a negative value
        // and the label shows 0.
        long timeRemaining = event.getEndDate().getTime() - current.getTimeInMillis();
        long remainingMinutes = TimeUnit.MILLISECONDS.toMinutes(timeRemaining);

        if(remainingMinutes > 0){
            timeRemainingValue.setText(getString(R.string.format_min, remainingMinutes));
        } else {
            timeRemainingValue.setText(getString(R.string.format_min, 0));
        }

        // Adding is allowed only if the time from now until start plus SESSION_TIMEOUT is strictly
        // greater than the remaining time plus one step. Example: with that limit 30 min away and
        // 15 min remaining, 30 > 25 enables it; with 25 remaining, 30 > 35 fails.
        boolean canAdd =  event.getStartDate().getTime() + TimeConstants.SESSION_TIMEOUT - current.getTimeInMillis() > ADJUST_DURATION + timeRemaining;
        add.setEnabled(canAdd);
        addLabel.setEnabled(canAdd);

        // Needs more than 10 whole minutes: 11 enables removal and leaves at least 1 min after the
        // step, while 10 disables it.
        boolean canRemove = remainingMinutes > 10;
        remove.setEnabled(canRemove);
        removeLabel.setEnabled(canRemove);
    }

    private void bindEvent(Event event) {
        if(event == null) {
            Log.w(TAG, "event is null.. ");
            return;
        }
        // onCreateView runs only after attach, so this check normally passes there.
        if(!isAdded()){
            Log.w(TAG, "Fragment is not added yet..");
            return;
        }
        // The sport icon is tinted general_blue_gray through the cached-drawable helper.
        sportTypeIcon.setImageDrawable(UiUtils.getCachedTintedDrawable(getContext(), R.color.general_blue_gray, SportTypeIconMapper.INSTANCE.getSportIconRes(event.getSportType())));
        eventName.setText(event.getName());
        updateTimeRemaining(event);
    }
}
