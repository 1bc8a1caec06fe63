/*
 * Shows the sport types as a two-column grid where only one can be selected, and keeps the choice
 * in the shared EventData. Picking a sport clears any camera chosen for a different sport and sets
 * the event type to OTHER when the sport is OTHER. When the sport supports exactly one camera,
 * that camera is picked automatically. The host activity then moves to the details step if event
 * type and camera are both known, and to the type step otherwise. updateUi redraws the selection
 * from EventData, and onPause writes it back.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.content.Context
import android.os.Bundle
import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.RecyclerView
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.ui.createEvent.CreateEventActivity
import com.syvonex.player.ui.createEvent.custom.CustomStepperHandler
import com.syvonex.player.ui.createEvent.custom.single_selector.SingleSelectedRecyclerViewAdapter
import com.syvonex.player.ui.createEvent.custom.single_selector.SportTypeOption
import syvonex.socialgoal.R

class CreateEventSportFragment : BaseCreateEventFragment() {

    private var adapter: SingleSelectedRecyclerViewAdapter<SportTypeOption>? = null

    @BindView(R.id.sport_type_buttons_list)
    lateinit var sportTypeButtonsRecyclerView: RecyclerView

    /**
     * This fragment's step index, read from the arguments in onCreate; it stays 0 when no
     * arguments were given, and isCurrentStep compares against it.
     */
    private var currentStep = 0

    override fun createFragmentTag(): String {
        return TAG
    }

    override fun initUi(context: Context, eventData: EventData) {
        val layoutManager = GridLayoutManager(context, 2)

        sportTypeButtonsRecyclerView.setHasFixedSize(true)
        sportTypeButtonsRecyclerView.setLayoutManager(layoutManager)

        // The option list depends on the string resolver and on whether the event is being edited.
        val options = SportTypeOption.createOptionsDisabled(commonFactory.stringResolver, isEditMode)
        adapter = SingleSelectedRecyclerViewAdapter(context, options, R.layout.layout_create_event_sport_type_button)
        adapter!!.setOnItemSelectedListener(object : SingleSelectedRecyclerViewAdapter.OnItemSelectedListener<SportTypeOption> {
            override fun onItemSelected(option: SportTypeOption) {
                // Only a real change of sport clears the camera, so tapping the already selected
                // sport keeps a camera picked earlier.
                if (eventData.sportType != option.value) {
                    eventData.cameraType = null
                }

                eventData.sportType = option.value
                if (eventData.sportType === SportType.OTHER) eventData.eventType = EventType.OTHER

                val activity = activity as CreateEventActivity?
                if (activity != null) {
                    val supportedCameraMap = activity.getCameraTypes(eventData.sportType)
                    // A sport with a single supported camera gets that camera preselected
                    if (eventData.cameraType == null && supportedCameraMap != null && supportedCameraMap.size == 1) {
                        eventData.cameraType = supportedCameraMap[0].value
                        eventData.cameraTypeLocalized = supportedCameraMap[0].localizedName
                    }

                    // Example: a sport with one camera and an event type already set jumps
                    // straight to details; if either is still null, the user goes to the type
                    // step.
                    if (eventData.eventType != null && eventData.cameraType != null) activity.onStepSelected(CustomStepperHandler.StepperButton.STEP_DETAILS)
                    else activity.onStepSelected(CustomStepperHandler.StepperButton.STEP_TYPE)
                } else Log.e(TAG, "Can't change step; Activity == null ")
            }
        })

        sportTypeButtonsRecyclerView.setAdapter(adapter)

        updateUi(context, eventData)
    }

    override fun updateUi(context: Context, eventData: EventData) {
        // Fails when the shared EventData is missing, before the adapter is touched.
        SystemUtils.checkNotNull(eventData, "Failed update UI; EventData == null")

        // Needs the adapter from initUi; calling this earlier makes adapter!! throw.
        if (eventData.sportType != null) {
            // Only the sport value comes from EventData; the name and the -1 passed here are
            // fixed.
            adapter!!.selectItem(SportTypeOption(eventData.sportType!!, "", -1))
        }
    }

    override fun bindContext(context: Context) {
        updateUi(context, eventData)
    }

    override fun isCurrentStep(step: Int): Boolean {
        return currentStep == step
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null)
            currentStep = arguments!!.getInt("argument_current_step")
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // The activity must be attached here, or activity!! throws.
        bindActivity(activity!!)

        val root = inflater.inflate(R.layout.fragment_create_event_sport, container, false)

        // Binding must come before initUi, which uses the lateinit RecyclerView.
        unbinder = ButterKnife.bind(this, root)

        initUi(context!!, eventData)

        return root
    }

    override fun onPause() {
        super.onPause()
        // Saving on pause keeps the sport in EventData while other steps are shown; with no
        // selection, EventData is left as it is.
        saveSelection()
    }

    private fun saveSelection() {
        val sportTypeResource = adapter!!.selectedItem
        if (sportTypeResource != null) {
            eventData.sportType = sportTypeResource.value

        } else
            Log.d(TAG, " sportTypeResource == null")
    }

    companion object {
        private val TAG = CreateEventSportFragment::class.java!!.simpleName

        fun createInstance(currentStep: Int): CreateEventSportFragment {
            val createEventSportFragment = CreateEventSportFragment()
            val args = Bundle()
            // The key must match the one read in onCreate, or the step silently stays 0.
            args.putInt("argument_current_step", currentStep)
            createEventSportFragment.arguments = args
            return createEventSportFragment
        }
    }
}
