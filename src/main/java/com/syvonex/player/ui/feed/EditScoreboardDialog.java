/*
 * A bottom-sheet dialog that shows one event's sport icon, name and two teams with their logos,
 * and lets the user enter a score for each team. newInstance stores the event in the fragment
 * arguments. onCreateView binds the views, builds the Glide options, reads the event back, fills
 * in the views and hides the score inputs. Every click is handled in onViewClicked, which may
 * change the event in place, reports to the ScoreboardListener if one is set, and dismisses the
 * dialog. Score entry needs two taps in order: add_score shows the inputs and enables ok, then ok
 * validates, parses and saves.
 */
package com.syvonex.player.ui.feed;

import android.content.Context;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.design.widget.BottomSheetDialogFragment;
import android.support.v7.widget.AppCompatButton;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;
import butterknife.Unbinder;

import com.bumptech.glide.Glide;
import com.bumptech.glide.Priority;
import com.bumptech.glide.RequestManager;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.syvonex.player.SyvonexApplication;
import com.syvonex.player.auth.UiUtils;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.team.Team;
import com.syvonex.player.core.util.ValidationUtils;
import com.syvonex.player.ui.createEvent.custom.CustomEditText;
import com.syvonex.player.ui.sport.SportTypeIconMapper;

import syvonex.socialgoal.R;

public class EditScoreboardDialog extends BottomSheetDialogFragment {

    public static final String TAG = "EditScoreboardDialog";

    @BindView(R.id.header_divider)
    View headerDivider;
    @BindView(R.id.sport_type_icon)
    ImageView sportTypeIcon;
    @BindView(R.id.event_name)
    TextView eventName;
    @BindView(R.id.edit)
    ImageView edit;
    @BindView(R.id.footer_divider)
    View footerDivider;
    @BindView(R.id.first_team_logo)
    ImageView firstTeamLogo;
    @BindView(R.id.first_team_name)
    TextView firstTeamName;
    @BindView(R.id.second_team_logo)
    ImageView secondTeamLogo;
    @BindView(R.id.second_team_name)
    TextView secondTeamName;
    @BindView(R.id.add_score)
    AppCompatButton addScore;
    @BindView(R.id.ok)
    AppCompatButton ok;
    @BindView(R.id.later)
    AppCompatButton later;
    @BindView(R.id.textView4)
    TextView textView4;
    @BindView(R.id.first_team_score)
    CustomEditText firstTeamScore;
    @BindView(R.id.second_team_score)
    CustomEditText secondTeamScore;
    /**
     * Set by ButterKnife.bind in onCreateView. onDestroyView unbinds it and sets it to null.
     */
    private Unbinder unbinder;
    /**
     * The event read from the arguments, changed in place by the later and ok actions. It stays
     * null when there is no arguments bundle.
     */
    private Event event;
    /**
     * May be null, so every call through it is guarded. It is kept only in this field and not in
     * the arguments, so a recreated instance has no listener until setListener is called again.
     */
    private ScoreboardListener listener;
    /**
     * Used two ways: as Glide's placeholder while a logo loads, and set directly when a team has
     * no logo.
     */
    private VectorDrawableCompat placeholder;
    private ToastProvider toastPresenter;
    private RequestManager requestManager;
    private RequestOptions requestOptions;

    public EditScoreboardDialog() {
    }

    /**
     * The event goes into the arguments bundle under the key "event", which is the same key
     * onCreateView reads back.
     */
    public static EditScoreboardDialog newInstance(Event event) {
        EditScoreboardDialog fragment = new EditScoreboardDialog();
        Bundle bundle = new Bundle();
        bundle.putParcelable("event", event);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layout_edit_scoreboard_view, container, false);
        // Binding has to happen before any bound field is used, which includes populateEvent and
        // resetScoreInputs below.
        unbinder = ButterKnife.bind(this, view);

        Context context = view.getContext();

        placeholder = UiUtils.getCachedDrawable(context, R.drawable.icv_team_name_placeholder);
        toastPresenter = SyvonexApplication.getInstance().getComponent().getToastProvider();
        requestManager = Glide.with(context);
        // The same dimension is used for width and height, so logos are decoded into a square.
        // centerInside scales each logo to fit inside that square without cropping.
        requestOptions = new RequestOptions()
                .placeholder(placeholder)
                .override(context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_scoreboard_team_logo_size), context.getResources().getDimensionPixelSize(R.dimen.edit_dialog_scoreboard_team_logo_size))
                .priority(Priority.NORMAL)
                .diskCacheStrategy(DiskCacheStrategy.AUTOMATIC)
                .centerInside();

        Bundle bundle = getArguments();
        // With no arguments bundle, event stays null and the views keep their layout defaults. A
        // bundle without an event throws instead.
        if (bundle != null) {
            Event argEvent = bundle.getParcelable("event");
            if (argEvent == null) {
                throw new IllegalArgumentException("Don't forget to ");
            }
            event = argEvent;
            populateEvent(this.event);
        }

        // Runs whether or not an event was found, so every new view starts with only add_score
        // visible and ok disabled.
        resetScoreInputs();

        return view;
    }

    @Override
    public void onDestroyView() {
        // The null check together with resetting the field to null means a repeated call never
        // reaches unbind twice, which would throw.
        if (unbinder != null) {
            unbinder.unbind();
            unbinder = null;
        }
        super.onDestroyView();
    }

    @OnClick({R.id.edit, R.id.add_score, R.id.ok, R.id.later})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            // Marks the event as seen and notifies the listener even when event is null.
            // dismissAllowingStateLoss lets the dismissal go through even after the fragment's
            // state has been saved.
            case R.id.later: {
                if (event != null) {
                    event.setHasAlreadySeenEditDialog(true);
                }
                if (listener != null) {
                    listener.onLater(event);
                }
                dismissAllowingStateLoss();
                return;
            }
            // Unlike later and ok, this path does not mark the event as seen.
            case R.id.edit: {
                if (listener != null) {
                    listener.onEditRequested();
                }
                dismissAllowingStateLoss();
                return;
            }
            case R.id.ok: {
                // Focus moves to the button first, away from the score fields.
                ok.requestFocus();
                // validateScores only rejects blank fields, so non-numeric text gets past it and
                // is caught by the parse below.
                if (validateScores()) {
                    // Parsing stops at the first entry that is not a whole int, e.g. "3000000000".
                    // The failing field is then highlighted and the dialog stays open, saving nothing.
                    Integer firstTeamValue = null;
                    Integer secondTeamValue = null;
                    try {
                        firstTeamValue = Integer.valueOf(firstTeamScore.getText().toString());
                        secondTeamValue = Integer.valueOf(secondTeamScore.getText().toString());
                    } catch (NumberFormatException ex) {
                        ex.printStackTrace();
                        // Example: with "12" and "x", the first parse succeeds and the second
                        // throws. firstTeamValue is then non-null, so the second field is the one
                        // highlighted.
                        highlightField(firstTeamValue == null ? firstTeamScore : secondTeamScore);
                        return;
                    }
                    // When event is null the dialog still dismisses, but nothing is saved and the
                    // listener is not called.
                    if (event != null) {
                        event.setFirstTeamScore(firstTeamValue);
                        event.setSecondTeamScore(secondTeamValue);
                        event.setHasAlreadySeenEditDialog(true);
                        if (listener != null) {
                            listener.onScoreSaved(event);
                        }

                    }
                    dismissAllowingStateLoss();
                } else {
                    // The blank fields were already highlighted by validateScores. The dialog
                    // stays open and only a toast is shown.
                    toastPresenter.showDelayed(R.string.create_event_validation_please_fill_in, 1, 1, 0.2F);
                }
                return;
            }
            // This is the only place ok is enabled, so ok cannot be used before the score inputs
            // are visible.
            case R.id.add_score: {
                addScore.setVisibility(View.GONE);
                firstTeamScore.setVisibility(View.VISIBLE);
                secondTeamScore.setVisibility(View.VISIBLE);
                firstTeamScore.setVisibility(View.VISIBLE);
                textView4.setVisibility(View.VISIBLE);
                ok.setEnabled(true);
                firstTeamScore.requestFocus();
            }
            return ;
        }
    }

    public void setListener(ScoreboardListener listener) {
        this.listener = listener;
    }

    /**
     * Both fields are always checked with no short-circuit, so each one's highlight gets updated.
     * Example: first blank, second "2": the first check gives false, and the second keeps false
     * while clearing its own highlight.
     */
    private boolean validateScores() {
        boolean result = validateScore(firstTeamScore, true);
        result = validateScore(secondTeamScore, result);
        return result;
    }

    /**
     * Passing current through folds the results into a logical AND. A non-blank field returns
     * current unchanged, and a blank one forces false.
     */
    private boolean validateScore(EditText field, boolean current) {
        if (ValidationUtils.isNotBlank(field.getText().toString())) {
            unhighlightField(field);
            return current;
        } else {
            highlightField(field);
            return false;
        }
    }

    private void resetScoreInputs() {
        addScore.setVisibility(View.VISIBLE);
        firstTeamScore.setVisibility(View.GONE);
        secondTeamScore.setVisibility(View.GONE);
        textView4.setVisibility(View.GONE);
        ok.setEnabled(false);
    }

    /**
     * The activated state marks an invalid field. Views that are not a CustomEditText are left
     * unchanged.
     */
    private void highlightField(View view) {
        if (view instanceof CustomEditText) {
            view.setActivated(true);
        }
    }

    private void unhighlightField(View view) {
        if (view instanceof CustomEditText) {
            view.setActivated(false);
        }
    }

    private void loadTeamLogos(Event event) {
        loadTeamLogo(firstTeamLogo, event.getFirstTeam());
        loadTeamLogo(secondTeamLogo, event.getSecondTeam());
    }

    /**
     * clear cancels any pending request on this view first, so an earlier load cannot overwrite
     * the new logo or the placeholder.
     */
    private void loadTeamLogo(ImageView logoView, Team team) {
        requestManager.clear(logoView);
        if (team != null && ValidationUtils.isNotBlank(team.getSmallestLogo())) {
            requestManager.load(team.getSmallestLogo())
                    .apply(requestOptions)
                    .into(logoView);
        } else {
            logoView.setImageDrawable(placeholder);
        }
    }

    /**
     * Returns early, changing nothing, when event is null or the fragment is not added. The team
     * name lines expect both teams to be present, while logo loading alone tolerates a missing
     * team.
     */
    private void populateEvent(Event event) {
        if (event == null) {
            Log.w(TAG, "event is null.. ");
            return;
        }

        if (!isAdded()) {
            Log.w(TAG, "Fragment is not added yet..");
            return;
        }
        // The sport icon resource is looked up from the event's sport type and tinted with
        // general_blue_gray.
        sportTypeIcon.setImageDrawable(UiUtils.getCachedTintedDrawable(getContext(), R.color.general_blue_gray, SportTypeIconMapper.INSTANCE.getSportIconRes(event.getSportType())));
        loadTeamLogos(event);
        eventName.setText(event.getName());
        firstTeamName.setText(event.getFirstTeam().getName());
        secondTeamName.setText(event.getSecondTeam().getName());
    }

    /**
     * Callbacks for the three ways the dialog closes: scores saved, postponed and edit requested.
     * Each one is called just before the dismiss.
     */
    interface ScoreboardListener {
        void onScoreSaved(Event event);

        void onLater(Event event);

        void onEditRequested();
    }
}
