/*
 * Hosts a three-page wizard for creating or editing an event: sport, then type, then details. One
 * EventData object holds the user's answers, and each page fragment registers itself to get it.
 * The activity keeps weak references to those fragments so it can tell the one on a given page to
 * rebind before the pager shows that page. A stepper of three buttons mirrors the wizard:
 * setupStepper rebuilds it from whatever EventData already holds, and step clicks, back presses
 * and onStepSelected move the pager and the button states together. Camera types arrive per sport
 * from CameraTypesPresenter and are cached for the pages, and the user from MePresenter is checked
 * for the admin role.
 */
package com.syvonex.player.ui.createEvent;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.constraint.ConstraintLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.Toolbar;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.syvonex.player.core.api.EventApi;
import com.syvonex.player.core.model.UserInfoModel;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.event.ErrorListener;
import com.syvonex.player.core.presentation.event.PlaybackListener;
import com.syvonex.player.core.presentation.events.CameraTypesPresenter;
import com.syvonex.player.core.presentation.events.CameraTypesView;
import com.syvonex.player.core.presentation.model.CameraType;
import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.presentation.model.EventData;
import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.core.presentation.model.SportType;
import com.syvonex.player.core.presentation.model.UserRole;
import com.syvonex.player.core.presentation.model.mapper.EventMapper;
import com.syvonex.player.core.presentation.profile.MePresenter;
import com.syvonex.player.core.presentation.profile.MeView;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.util.ImageFileHelper;
import com.syvonex.player.ui.DownloadingActivity;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventPagerAdapter;
import com.syvonex.player.ui.createEvent.baseScreens.CreateEventScreen;
import com.syvonex.player.ui.createEvent.custom.CustomStepperHandler;
import com.syvonex.player.ui.createEvent.custom.NonSwipeAbleViewPager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

import syvonex.socialgoal.R;

/**
 * Acts as its own MeView, step listener, playback listener and error listener, so those presenters
 * and the stepper call straight back into this activity.
 */
public class CreateEventActivity extends DownloadingActivity implements BaseView, MeView, CustomStepperHandler.StepListener, PlaybackListener, ErrorListener {
    public static final String TAG = "CreateEventActivity";


    @BindView(R.id.activity_create_event)
    ConstraintLayout rootConstraintLayout;
    @BindView(R.id.toolbar)
    Toolbar toolbar;
    @BindView(R.id.view_pager)
    NonSwipeAbleViewPager viewPager;

    /**
     * Camera types per sport, filled only by cameraTypeListener; a sport with no answer yet has no
     * entry, so getCameraTypes returns null for it.
     */
    private final Map<SportType, List<? extends CameraType>> cameraTypesBySport = new HashMap<>();
    /**
     * Event passed in by launch; non-null means edit mode, and on a fresh start it seeds
     * eventData.
     */
    private Event originEvent;
    private boolean editMode;
    private boolean onlyFewFields;

    /**
     * The single answer object handed to every registered screen; in create mode a restored
     * instance replaces it, while in edit mode the saved values are copied into it with init.
     */
    private EventData eventData = new EventData();

    private CreateEventPagerAdapter pagerAdapter;

    /**
     * Weak references, so the activity does not keep destroyed fragments alive; entries whose
     * fragment is gone are pruned in unregisterFragment and notifyFragments.
     */
    private final List<WeakReference<CreateEventScreen>> fragmentRefs = new LinkedList<>();

    /**
     * Assigned anew by every setupStepper call, so the handler in this field changes on each start
     * and state restore.
     */
    private CustomStepperHandler stepperHandler;

    private MePresenter presenter;
    private CameraTypesPresenter cameraTypesPresenter;

    /**
     * A null originEvent opens the wizard in create mode; onlyFewFields is only stored here and
     * exposed through isOnlyFewFields.
     */
    public static void launch(Activity activity, Event originEvent, boolean onlyFewFields){
        Intent intent = new Intent(activity, CreateEventActivity.class);
        intent.putExtra("bundle_only_few_fields", onlyFewFields);
        intent.putExtra("bundle_event_origin", originEvent);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_event);
        // Binding must come before setSupportActionBar, because toolbar is a bound field and stays
        // null until then.
        unbinder = ButterKnife.bind(this);

        setSupportActionBar(toolbar);

        Intent dataIntent = getIntent();
        if (dataIntent != null){
            originEvent = dataIntent.getParcelableExtra("bundle_event_origin");
            onlyFewFields = dataIntent.getBooleanExtra("bundle_only_few_fields", false);
        }

        presenter = new MePresenter(appComponent, this, this);
        presenter.onAttach();

        // Edit mode: a fresh start copies the origin event's values through EventMapper, while a
        // restart takes the values saved in onSaveInstanceState, so edits survive recreation.
        if (originEvent != null) {
            if (savedInstanceState == null){
                eventData.init(EventMapper.INSTANCE.fromEventToData(originEvent));
            } else {
                eventData.init((EventData) savedInstanceState.getParcelable("bundle_event_data"));
            }
            setTitle(R.string.edit_event);
            editMode = true;
        } else { // Standard configuration
            // Create mode requires saved data after a restart; a fresh start only presets CLUB
            // permission and leaves sport empty, so the stepper opens on the first page.
            if(savedInstanceState != null) {
                EventData savedEvent = savedInstanceState.getParcelable("bundle_event_data");
                if (savedEvent != null) {
                    eventData = savedEvent;
                } else {
                    throw new IllegalStateException("Event data is null after ");
                }
            }
            else {
                eventData.setPermission(Permission.CLUB);
            }
            editMode = false;
            setTitle(R.string.create_event_screen_title_for_create);
        }

        // The camera types service is built with the stored access token; its results come back
        // through cameraTypeListener, not through this activity's own view methods.
        EventApi eventApi = appComponent.getApiClientFactory().createCachedService(appComponent.getApiHelper(), EventApi.class, appComponent.getAuthStorage().getAccessToken());
        cameraTypesPresenter = new CameraTypesPresenter(eventApi, appComponent, new ArrayList<>(),cameraTypeListener);
        cameraTypesPresenter.onAttach();

        pagerAdapter = new CreateEventPagerAdapter(getSupportFragmentManager());
        // With three pages, a limit of two keeps every page alive, so all screens stay registered
        // and reachable by notifyFragments.
        viewPager.setOffscreenPageLimit(2);
        viewPager.setAdapter(pagerAdapter);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int position) {
                appComponent.getExceptionLogger().logMessage(TAG, "onPageSelected -> Position:" + position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The stepper is rebuilt on every start from the current answers, and that rebuild also
        // moves the pager to the matching page.
        refreshStepper(eventData);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stepperHandler.unbind();
        if (presenter != null) {
            presenter.onDetach();
        }

        if (cameraTypesPresenter != null) {
            cameraTypesPresenter.onDetach();
        }
    }

    @Override
    protected void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);

        // Runs after onStart, with eventData already restored in onCreate, so the stepper is
        // rebuilt again from the restored answers.
        refreshStepper(eventData);
    }

    /**
     * Called by each screen to join notifications; it returns the shared EventData reference
     * itself, so a screen's edits land in the object that onSaveInstanceState saves.
     */
    public EventData registerFragment(CreateEventScreen fragment){
        fragmentRefs.add(new WeakReference<>(fragment));
        return eventData;
    }

    /**
     * Returns null until showCameraTypes has delivered a list for this sport.
     */
    public List<? extends CameraType> getCameraTypes(SportType sportType) {
        return cameraTypesBySport.get(sportType);
    }

    public Event getOriginEvent(){
        return originEvent;
    }

    public boolean isEditMode(){
        return editMode;
    }

    public boolean isOnlyFewFields(){
        return onlyFewFields;
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.create_event_menu, menu);
        return true;
    }

    @Override
    public void showError() {
        Log.e(TAG, "User profile update failed");
    }

    @Override
    public void showError(String error) {
        Log.e(TAG, error);
    }

    @Override
    public void showEmpty() {
    }

    /**
     * CreateEventPresenter's answer: the server has the new event, so the wizard closes.
     */
    @Override
    public void onReady() {
        finish();
    }

    /**
     * UpdateEventPresenter's answer (its success callback): the server has the changes, so the
     * edit screen closes.
     */
    @Override
    public void onError() {
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_create_event_close){
            leave();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Back goes one step, as a tap on the step before does; on the first step it leaves.
     */
    @Override
    public void onBackPressed(){
        // Example: on page 2, back acts like a tap on the type button and lands on page 1; on page
        // 1 it acts like a tap on the sport button and lands on page 0.
        if (viewPager.getCurrentItem() > 0) {
            onStepClick(findViewById(viewPager.getCurrentItem() == 2 ? R.id.step_button_type : R.id.step_button_sport));
            return;
        }
        leave();
    }

    private void leave(){
        // Cached image files are cleared, then the inherited back handling runs directly; calling
        // onBackPressed here would re-enter the step navigation above.
        ImageFileHelper.INSTANCE.clearCache(this, dataStore);
        super.onBackPressed();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);

        // Saved under the key that onCreate reads; in create mode a restart throws if this entry
        // is absent.
        outState.putParcelable("bundle_event_data", eventData);
    }

    @Override
    public void onStepSelected(CustomStepperHandler.StepperButton step) {

        // Only the chosen step ends up activated; it is also marked selected and enabled, and the
        // screen on its page rebinds before the pager moves there.
        stepperHandler.setActivatedButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
        stepperHandler.setActivatedButton(CustomStepperHandler.StepperButton.STEP_TYPE, false);
        stepperHandler.setActivatedButton(CustomStepperHandler.StepperButton.STEP_SPORT, false);
        stepperHandler.setActivatedButton(step, true);
        stepperHandler.setSelectedButton(step, true);
        stepperHandler.setEnabledButton(step, true);

        SystemUtils.hideKeyboard(this);


        switch (step){
            case STEP_SPORT:
                notifyFragments(this, 0);
                viewPager.setCurrentItem(0);
                break;
            case STEP_TYPE: {
                notifyFragments(this, 1);
                viewPager.setCurrentItem(1);
                break;
            }
            case STEP_DETAILS: {
                // Reaching details implies the type step is done, so that step is marked selected
                // and enabled too.
                stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
                stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);

                notifyFragments(this, 2);
                viewPager.setCurrentItem(2);
                break;
            }
            default:
                Log.e(TAG, " Undefined button id = " + step);
                // The throw for an unknown step happens only when SystemUtils.isNotReleaseBuild
                // returns true; otherwise the step is just logged.
                if (SystemUtils.isNotReleaseBuild("release")){
                    throw new IllegalStateException(" Undefined button selected id = " + step);
                }
                break;
        }
    }

    @Override
    public void showMe(UserInfoModel user) {
        // For any role other than ADMIN only a toast follows; the wizard stays open.
        UserRole currentUserRole = UserRole.fromString(user.getRole());
        // Check user role
        if (!UserRole.ADMIN.equals(currentUserRole)){
            Toast toast = messenger.makeToast(R.string.error_you_dont_have_permission_for_action,
                    1, 1, 0.18F);
            // makeToast may return null, so the toast is shown only when one was built.
            if (toast != null) {
                toast.show();
            }
        }
    }

    /**
     * Removes every entry equal to the fragment, duplicates included, and prunes entries whose
     * fragment was already collected along the way.
     */
    public void unregisterFragment(CreateEventScreen fragment){
        for (Iterator<WeakReference<CreateEventScreen>> it = fragmentRefs.iterator(); it.hasNext(); ) {
            CreateEventScreen compFragment = it.next().get();

            if (compFragment == null){
                it.remove();
                continue;
            }

            if (compFragment.equals(fragment)){
                it.remove();
            }
        }
    }

    /**
     * Calls bindContext on each live screen whose isCurrentStep matches requestedStep, or on all
     * live screens when requestedStep is -1.
     */
    private void notifyFragments(Context context, int requestedStep){
        for (Iterator<WeakReference<CreateEventScreen>> it = fragmentRefs.iterator(); it.hasNext(); ) {
            WeakReference<CreateEventScreen> createEventScreenWeakReference = it.next();
            CreateEventScreen screen = createEventScreenWeakReference.get();
            if (screen != null){
                // -1 notifies every screen
                if (requestedStep == -1 || screen.isCurrentStep(requestedStep)) {
                    screen.bindContext(context);
                }
            } else {
                // A collected entry means a fragment went away without unregistering; the entry is
                // dropped, and non-release builds throw.
                it.remove();
                if (SystemUtils.isNotReleaseBuild("release")){
                    throw new IllegalStateException("Don't unregister fragment before deletion");
                }
            }
        }
    }


    /**
     * Picks the page from how far EventData is filled: no sport gives page 0 with only sport
     * enabled; event type and camera type both set gives page 2 with all steps enabled; anything
     * else gives page 1 with details disabled. Example: sport and event type set but no camera
     * type falls to page 1.
     */
    private void setupStepper(EventData event) {
        stepperHandler = new CustomStepperHandler(rootConstraintLayout);
        // Each call starts from reset buttons, so only the states set below remain.
        stepperHandler.resetButtons();

        if (event.getSportType() == null) { // 1st screen
            stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setActivatedButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            viewPager.setCurrentItem(0);

            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_TYPE, false);
            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
        } else if (event.getEventType() != null && event.getCameraType() != null) { // last screen
            stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_DETAILS, true);
            stepperHandler.setActivatedButton(CustomStepperHandler.StepperButton.STEP_DETAILS, true);
            viewPager.setCurrentItem(2);

            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_DETAILS, true);
        } else { // second screen
            stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            stepperHandler.setActivatedButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            viewPager.setCurrentItem(1);

            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_SPORT, true);
            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_TYPE, true);
            stepperHandler.setEnabledButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
        }
    }

    private void refreshStepper(EventData event) {
        setupStepper(event);
    }

    @OnClick({R.id.step_button_type, R.id.step_button_sport, R.id.step_button_details})
    void onStepClick(ImageView stepView) {
        Log.d(TAG, " active= " + stepView.isActivated() + " selected = " + stepView.isSelected() + " enabled = " + stepView.isEnabled());
        // setActiveStep runs before the early returns below, so a click on the step already shown
        // still goes through the handler.
        stepperHandler.setActiveStep(stepView);

        SystemUtils.hideKeyboard(this);

        switch (stepView.getId()) {
            case R.id.step_button_sport:
                // A tap on the step already shown does nothing more.
                if (viewPager.getCurrentItem() == 0) {
                    return;
                }
                // Going back to sport unmarks details, and unmarks type as well unless an event
                // type was already chosen.
                if (eventData.getEventType() == null) {
                    stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_TYPE, false);
                }
                stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
                notifyFragments(this, 0);
                viewPager.setCurrentItem(0);
                break;
            case R.id.step_button_type:
                if (viewPager.getCurrentItem() == 1) {
                    return;
                }
                // Moving to type unmarks details, whichever page the wizard was on.
                stepperHandler.setSelectedButton(CustomStepperHandler.StepperButton.STEP_DETAILS, false);
                notifyFragments(this, 1);
                viewPager.setCurrentItem(1);
                break;
            case R.id.step_button_details:
                if (viewPager.getCurrentItem() == 2) {
                    return;
                }
                notifyFragments(this, 2);
                viewPager.setCurrentItem(2);
                break;
            default:
                Log.e(TAG, " Undefined button id = " + stepView.getId());
                if (SystemUtils.isNotReleaseBuild("release")){
                    throw new IllegalStateException(" Undefined button selected id = " + stepView.getId());
                }
                break;
        }
    }

    /**
     * Presenter callbacks for camera types, kept separate from the activity's own showError and
     * showEmpty, which only log.
     */
    private final CameraTypesView cameraTypeListener = new CameraTypesView() {
        @Override
        public void showCameraTypes(SportType sportType, List<? extends CameraType> cameraTypes) {
            // Every result is cached, even one for a sport other than the current one.
            cameraTypesBySport.put(sportType, cameraTypes);

            // Only a list for the current sport refreshes screens, starting with the page-1
            // screen.
            if (sportType == eventData.getSportType()) {
                notifyFragments(CreateEventActivity.this, 1);
                // Notify DetailsFragment as well
                // Update custom camera type name
                if (eventData.getCameraType() != null) {
                    // The localized name is found by matching the stored camera type against each
                    // entry's value; only a match updates it and rebinds the page-2 screen, and
                    // the loop stops at the first match.
                    for (CameraType cameraType : cameraTypes) {
                        if (eventData.getCameraType().equals(cameraType.value)) {
                            eventData.setCameraTypeLocalized(cameraType.localizedName);
                            notifyFragments(CreateEventActivity.this, 2);
                            break;
                        }
                    }
                }
            }
        }

        @Override
        public void showError(String errorMessage) {

        }

        @Override
        public void showEmpty() {

        }
    };

}
