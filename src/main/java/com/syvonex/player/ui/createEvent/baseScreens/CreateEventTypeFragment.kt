/*
 * Builds the type step as two sections, event type and camera type, inside the holder view, each a
 * title over a two-column grid. The sections are added once in initUi, and updateUi (also reached
 * from bindContext when the activity rebinds) recreates both adapters from the shared EventData. A
 * tap in either grid writes its value into EventData and calls openNextStep, which moves to the
 * details step only when both values are set. View references are cleared in onDestroyView, so a
 * later updateUi only rebuilds the adapters and leaves the views alone.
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
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.EventType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.ui.createEvent.CreateEventActivity
import com.syvonex.player.ui.createEvent.custom.CustomStepperHandler
import com.syvonex.player.ui.createEvent.custom.single_selector.EventTypeOption
import com.syvonex.player.ui.createEvent.custom.single_selector.SingleSelectedRecyclerViewAdapter
import com.syvonex.player.ui.createEvent.custom.single_selector.TextSelectableOption
import syvonex.socialgoal.R

/**
 * Type step of event creation: the event type and the camera type. Camera types are the ones the
 * activity loaded (events/sport-types) for the chosen sport. When both are set the details step
 * opens.
 */
class CreateEventTypeFragment : BaseCreateEventFragment() {

    /**
     * Set by ButterKnife in onCreateView, so it exists only after binding; initUi must run after
     * that.
     */
    @BindView(R.id.holder)
    lateinit var holderLayout: ViewGroup

    /**
     * Nullable so that updateUi, when called after onDestroyView, skips these views through safe
     * calls.
     */
    private var eventTypeList: RecyclerView? = null
    private var cameraTypeTitle: TextView? = null
    private var cameraTypeList: RecyclerView? = null

    /**
     * Replaced on every updateUi; the old adapter and its listener are dropped.
     */
    private var eventTypeAdapter: SingleSelectedRecyclerViewAdapter<EventTypeOption>? = null
    private var cameraTypeAdapter: SingleSelectedRecyclerViewAdapter<TextSelectableOption>? = null

    /**
     * Step index taken from the arguments, or 0 if there are none.
     */
    private var currentStep = 0

    override fun createFragmentTag(): String {
        return TAG
    }

    override fun initUi(context: Context, eventData: EventData) {
        // Clears earlier sections so a repeated initUi does not stack duplicate titles and grids.
        holderLayout.removeAllViews()

        // Two sections, each a title over a two-column button grid.
        addTitle(context, R.string.create_event_type_title_event_type)
        eventTypeList = addButtonList(context)
        // Only the camera title is kept, because its visibility is switched in updateUi; the event
        // type title is always shown.
        cameraTypeTitle = addTitle(context, R.string.create_event_type_title_camera_type)
        cameraTypeList = addButtonList(context)

        updateUi(context, eventData)
    }

    override fun updateUi(context: Context, eventData: EventData) {
        SystemUtils.checkNotNull(eventData, "Failed update UI; EventData == null")

        // The sport may have changed since the last bind, so both lists are rebuilt.
        val eventTypeOptions = EventTypeOption.createOptionsFiltered(commonFactory.stringResolver, eventData.sportType, isEditMode)
        // The option list depends on the current sport and on isEditMode, which is why it is
        // rebuilt here rather than once in initUi.
        eventTypeAdapter = SingleSelectedRecyclerViewAdapter(context, eventTypeOptions, R.layout.layout_create_event_sport_type_button)
        eventTypeAdapter!!.setOnItemSelectedListener(object : SingleSelectedRecyclerViewAdapter.OnItemSelectedListener<EventTypeOption> {
            override fun onItemSelected(option: EventTypeOption) {
                // Stores the choice first, so openNextStep sees it; if the camera is still unset
                // and the sport has several cameras, the page stays open.
                eventData.eventType = option.value
                openNextStep(eventData)
            }
        })
        eventTypeList?.adapter = eventTypeAdapter

        // For sport OTHER with no type yet, OTHER is filled in silently; openNextStep is not
        // called, so the page does not advance here.
        if (eventData.sportType === SportType.OTHER && eventData.eventType == null) eventData.eventType = EventType.OTHER
        if (eventData.eventType != null) {
            // The option is built from the stored value with an empty label, used only to mark the
            // saved choice.
            eventTypeAdapter!!.selectItem(EventTypeOption(eventData.eventType!!, ""))
        }

        // Null when the fragment is detached or the sport's list is missing; both cases give an
        // empty list and a hidden section.
        val cameraTypes = (activity as CreateEventActivity?)?.getCameraTypes(eventData.sportType)
        val cameraOptions = cameraTypes?.map { TextSelectableOption(it.value, it.localizedName) } ?: emptyList()
        for (option in cameraOptions) {
            // In edit mode the camera choices are shown but cannot be picked.
            option.setSelectable(!isEditMode)
        }
        cameraTypeAdapter = SingleSelectedRecyclerViewAdapter(context, cameraOptions, R.layout.layout_create_event_sport_type_button)
        cameraTypeAdapter!!.setOnItemSelectedListener(object : SingleSelectedRecyclerViewAdapter.OnItemSelectedListener<TextSelectableOption> {
            override fun onItemSelected(option: TextSelectableOption) {
                eventData.cameraType = option.value
                eventData.cameraTypeLocalized = option.label
                openNextStep(eventData)
            }
        })
        cameraTypeList?.adapter = cameraTypeAdapter

        // Until the list for this sport has loaded, the camera section stays hidden.
        val cameraVisibility = if (cameraOptions.isEmpty()) View.GONE else View.VISIBLE
        cameraTypeTitle?.visibility = cameraVisibility
        cameraTypeList?.visibility = cameraVisibility

        // A stored camera is marked only when options exist to match it against.
        if (eventData.cameraType != null && cameraOptions.isNotEmpty()) {
            cameraTypeAdapter!!.selectItem(TextSelectableOption(eventData.cameraType!!, ""))
        }
    }

    /**
     * Opens the details step once both the event type and the camera type are set. A sport with a
     * single camera gets that camera preselected.
     */
    private fun openNextStep(eventData: EventData) {
        val activity = activity as CreateEventActivity?
        if (activity == null) {
            Log.e(TAG, "Can't change step; Activity == null ")
            return
        }
        val supportedCameras = activity.getCameraTypes(eventData.sportType)
        // Example: if the sport lists exactly one camera, choosing an event type fills that
        // camera, both values are set, and details opens; with two cameras the user must tap one.
        if (eventData.cameraType == null && supportedCameras != null && supportedCameras.size == 1) {
            eventData.cameraType = supportedCameras[0].value
            eventData.cameraTypeLocalized = supportedCameras[0].localizedName
        }
        if (eventData.eventType != null && eventData.cameraType != null) {
            activity.onStepSelected(CustomStepperHandler.StepperButton.STEP_DETAILS)
        }
    }

    private fun addTitle(context: Context, titleRes: Int): TextView {
        // Inflated with the holder as parent for its layout params but not attached; the addView
        // order sets the section order.
        val title = LayoutInflater.from(context).inflate(R.layout.layout_create_event_type_title, holderLayout, false) as TextView
        title.setText(titleRes)
        holderLayout.addView(title)
        return title
    }

    private fun addButtonList(context: Context): RecyclerView {
        val list = RecyclerView(context)
        list.layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        // Two columns per row for the option buttons.
        list.layoutManager = GridLayoutManager(context, 2)
        // The holder scrolls as a whole.
        list.isNestedScrollingEnabled = false
        holderLayout.addView(list)
        return list
    }

    override fun bindContext(context: Context) {
        // Rebuilds the lists from the current EventData without re-adding any views.
        updateUi(context, eventData)
    }

    override fun isCurrentStep(step: Int): Boolean {
        return currentStep == step
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (arguments != null)
            // getInt gives 0 when the key is absent, matching the default.
            currentStep = arguments!!.getInt(ARGUMENT_CURRENT_STEP)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Runs before initUi, which reads eventData.
        bindActivity(activity!!)

        val root = inflater.inflate(R.layout.fragment_create_event_type, container, false)
        unbinder = ButterKnife.bind(this, root)

        // Non-null while the fragment is attached during onCreateView.
        initUi(context!!, eventData)

        return root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Dropped here so the destroyed views are not held; updateUi then leaves them untouched.
        eventTypeList = null
        cameraTypeTitle = null
        cameraTypeList = null
    }

    companion object {
        private val TAG = CreateEventTypeFragment::class.java.simpleName
        private const val ARGUMENT_CURRENT_STEP = "argument_current_step"

        /**
         * The step is stored in the arguments, which the framework restores when it recreates the
         * fragment, so currentStep survives that.
         */
        fun createInstance(currentStep: Int): CreateEventTypeFragment {
            val fragment = CreateEventTypeFragment()
            val args = Bundle()
            args.putInt(ARGUMENT_CURRENT_STEP, currentStep)
            fragment.arguments = args
            return fragment
        }
    }
}
