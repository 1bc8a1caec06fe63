/*
 * Edits the details of an event being created or changed, all stored in the EventData shared
 * through CreateEventActivity. onCreateView binds to the activity, binds the views, starts team
 * search and calls initUi, which wires watchers and click handlers that write into EventData and
 * then fills the views through updateUi. updateUi sets updatingUi so the watchers skip its own
 * writes. Team fields search as the user types and show suggestions in per-side popups; a logo
 * chosen for a new team starts a CreateTeamPresenter. onCreateEvent checks the fields, waits while
 * any team is still being made, then sends through CreateEventPresenter or UpdateEventPresenter
 * with the activity as their view.
 */
package com.syvonex.player.ui.createEvent.baseScreens

import android.content.Context
import android.net.Uri
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.ScrollView
import android.widget.TextView
import butterknife.BindView
import butterknife.ButterKnife
import butterknife.OnClick
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions
import com.syvonex.player.c.RealmClipStoreProvider
import com.syvonex.player.core.analytics.MixpanelPropertyBuilder
import com.syvonex.player.core.api.model.events.ConnectedSystemData
import com.syvonex.player.core.api.model.events.CreateUpdateEventData
import com.syvonex.player.core.database.RealmDbHelper
import com.syvonex.player.core.database.repository.ClubRealmStore
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.event.CreateEventPresenter
import com.syvonex.player.core.presentation.event.UpdateEventPresenter
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.core.presentation.model.Permission
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.core.presentation.teameditor.CreateTeamPresenter
import com.syvonex.player.core.presentation.teameditor.CreateTeamView
import com.syvonex.player.core.presentation.teameditor.SearchTeamsPresenter
import com.syvonex.player.core.presentation.teameditor.SearchTeamsView
import com.syvonex.player.core.presentation.teameditor.TeamDataContainer
import com.syvonex.player.core.presentation.teameditor.TeamLabel
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.ui.createEvent.CreateEventActivity
import com.syvonex.player.ui.createEvent.EventDurationCalculator
import com.syvonex.player.ui.createEvent.PermissionLabels
import com.syvonex.player.ui.createEvent.custom.CustomEditText
import com.syvonex.player.ui.createEvent.custom.popup_menu.ClubItemAdapter
import com.syvonex.player.ui.createEvent.custom.popup_menu.ConnectedSystemAdapter
import com.syvonex.player.ui.createEvent.custom.popup_menu.PermissionAdapter
import com.syvonex.player.ui.createEvent.custom.popup_menu.PopupMenuWindow
import com.syvonex.player.ui.createEvent.custom.popup_menu.teams.TeamLogoAdapter
import com.syvonex.player.ui.createEvent.custom.popup_menu.teams.TeamSuggestionPopup
import com.syvonex.player.ui.createEvent.custom.single_selector.EventTypeOption
import com.syvonex.player.ui.createEvent.custom.single_selector.SportTypeOption
import com.syvonex.player.ui.createEvent.picker.clubpicker.ClubListItem
import com.syvonex.player.ui.createEvent.picker.date_time_picker.DateTimeDialog
import com.syvonex.player.ui.createEvent.picker.logopicker.ImageSelectionListener
import com.syvonex.player.ui.createEvent.picker.logopicker.TeamLogoDialogFragment
import io.realm.Realm
import org.json.JSONObject
import syvonex.socialgoal.R
import java.util.Date

/**
 * Details step of event creation: name, club, system, teams with their logos, start and end time,
 * scores (edit mode) and who may watch. Every field writes into the shared EventData.
 */
class CreateEventDetailsFragment : BaseCreateEventFragment(), SearchTeamsView, CreateTeamView, ImageSelectionListener,
        DateTimeDialog.SelectionListener {

    /**
     * Set by ButterKnife.bind in onCreateView, so none of these views can be used before that
     * call; initUi and updateUi run only after it.
     */
    @BindView(R.id.field_event_name)
    lateinit var fieldEventName: EditText
    @BindView(R.id.sport_type_name)
    lateinit var sportTypeName: TextView
    @BindView(R.id.sport_type_icon)
    lateinit var sportTypeIcon: ImageView
    @BindView(R.id.field_select_club)
    lateinit var fieldSelectClub: CustomEditText
    @BindView(R.id.field_select_system)
    lateinit var fieldSelectSystem: CustomEditText
    @BindView(R.id.home_team_image)
    lateinit var homeTeamImage: ImageView
    @BindView(R.id.guest_team_image)
    lateinit var guestTeamImage: ImageView
    @BindView(R.id.field_home_team)
    lateinit var fieldHomeTeam: CustomEditText
    @BindView(R.id.label_vs)
    lateinit var labelVs: TextView
    @BindView(R.id.field_guest_team)
    lateinit var fieldGuestTeam: CustomEditText
    @BindView(R.id.field_start_time)
    lateinit var fieldStartTime: CustomEditText
    @BindView(R.id.field_end_time)
    lateinit var fieldEndTime: CustomEditText
    @BindView(R.id.first_team_score)
    lateinit var firstTeamScore: CustomEditText
    @BindView(R.id.second_team_score)
    lateinit var secondTeamScore: CustomEditText
    @BindView(R.id.add_edit_score)
    lateinit var addEditScore: TextView
    @BindView(R.id.score_layout)
    lateinit var scoreLayout: View
    @BindView(R.id.field_select_permission)
    lateinit var fieldSelectPermission: CustomEditText
    @BindView(R.id.create_button)
    lateinit var createButton: Button
    @BindView(R.id.root_scroll_view)
    lateinit var rootScrollView: ScrollView
    @BindView(R.id.delete_event_button)
    lateinit var deleteEventButton: TextView

    /**
     * Step index taken from the arguments, or 0 if there are none.
     */
    private var currentStep = 0

    /**
     * Set while updateUi writes the fields, so the text watchers do not treat it as typing.
     */
    private var updatingUi = false

    /**
     * Opened in onCreate and closed in onDestroy, so it outlives the views; it supplies the
     * current user's admin clubs for the club field and popup.
     */
    private var realm: Realm? = null
    /**
     * The one open club, system or permission popup; showPopup dismisses it before opening
     * another, and onDestroyView dismisses it.
     */
    private var popupMenuWindow: PopupMenuWindow? = null
    private var searchTeamsPresenter: SearchTeamsPresenter? = null
    private var createEventPresenter: CreateEventPresenter? = null
    /**
     * A new presenter is made on each complete onCreateEvent, after the one before is detached, so
     * only the last request stays attached.
     */
    private var updateEventPresenter: UpdateEventPresenter? = null

    /**
     * The team field whose text is being searched; search results go to its popup.
     */
    private var searchingLabel: TeamLabel? = null
    /**
     * Replaced on each search result for that side; selectTeamSuggestion tells the sides apart by
     * comparing the popup with these by identity.
     */
    private var homeTeamPopup: TeamSuggestionPopup? = null
    private var guestTeamPopup: TeamSuggestionPopup? = null
    /**
     * Adapter of the matching popup, used to turn a picked row position back into its Team.
     */
    private var homeTeamAdapter: TeamLogoAdapter? = null
    private var guestTeamAdapter: TeamLogoAdapter? = null

    /**
     * One per logo chosen for a new team: the team is made on the server with that logo. Create
     * waits for them (createWhenTeamsReady) so the event gets the teams' ids.
     */
    private val createTeamPresenters = mutableListOf<CreateTeamPresenter>()
    /**
     * Set by onCreateEvent while a team is still being made; showCreatedTeam then calls
     * onCreateEvent again, and resetLogo clears it so a failed logo does not send the event.
     */
    private var createWhenTeamsReady = false

    override fun createFragmentTag(): String {
        return TAG
    }

    /**
     * Installs the listeners once per view, then fills the views from eventData. The name watcher
     * skips writes made by updateUi, so filling the field does not count as typing.
     */
    override fun initUi(context: Context, eventData: EventData) {
        fieldEventName.addTextChangedListener(afterTextChanged {
            if (!updatingUi) eventData.name = it
        })

        fieldSelectClub.setOnClickListener { showClubPopup(it) }
        fieldSelectSystem.setOnClickListener { showSystemPopup(it) }

        // onTeamNameTyped checks updatingUi and focus itself, so these watchers pass every change
        // on.
        fieldHomeTeam.addTextChangedListener(afterTextChanged { onTeamNameTyped(TeamLabel.HOME_TEAM_LABEL, it) })
        fieldGuestTeam.addTextChangedListener(afterTextChanged { onTeamNameTyped(TeamLabel.GUEST_TEAM_LABEL, it) })
        homeTeamImage.setOnClickListener { showTeamLogoDialog(TeamLabel.HOME_TEAM_LABEL) }
        guestTeamImage.setOnClickListener { showTeamLogoDialog(TeamLabel.GUEST_TEAM_LABEL) }

        // Scores are read back only through onScoreTyped, which ignores them while the score
        // layout is hidden.
        firstTeamScore.addTextChangedListener(afterTextChanged { if (!updatingUi) onScoreTyped() })
        secondTeamScore.addTextChangedListener(afterTextChanged { if (!updatingUi) onScoreTyped() })
        // The add or edit link opens the score layout and hides itself; from then on onScoreTyped
        // reads the score fields.
        addEditScore.setOnClickListener {
            scoreLayout.visibility = View.VISIBLE
            addEditScore.visibility = View.GONE
        }

        // Edit mode shows Save and the delete button; creating shows Create and hides delete.
        createButton.setText(if (isEditMode) R.string.create_event_button_save else R.string.create_event_button_create)
        deleteEventButton.visibility = if (isEditMode) View.VISIBLE else View.GONE

        updateUi(context, eventData)
    }

    /**
     * Writes every view from eventData. updatingUi is set inside try and cleared in finally, so a
     * failing step does not leave the watchers switched off.
     */
    override fun updateUi(context: Context, eventData: EventData) {
        SystemUtils.checkNotNull(eventData, "Failed update UI; EventData == null")
        updatingUi = true
        try {
            // Sport, event type and camera chosen on the earlier steps.
            val resolver = commonFactory.stringResolver
            // Each option is the one whose value equals the EventData value, or null if none does;
            // the label joins only the non-null parts with ", ", so with no matching event type it
            // holds just the sport label and the camera type.
            val sportOption = SportTypeOption.createOptions(resolver).firstOrNull { it.value == eventData.sportType }
            val eventTypeOption = EventTypeOption.createOptions(resolver).firstOrNull { it.value == eventData.eventType }
            sportTypeName.text = listOfNotNull(sportOption?.label, eventTypeOption?.label, eventData.cameraTypeLocalized).joinToString(", ")
            if (sportOption != null) {
                sportTypeIcon.setImageResource(sportOption.imageResId)
                sportTypeIcon.visibility = View.VISIBLE
            } else {
                sportTypeIcon.visibility = View.INVISIBLE
            }

            // Writes only differing text, so refreshing while the user types does not move the
            // cursor.
            setTextKeepingCursor(fieldEventName, eventData.name)
            // An existing event carries only its club's id: the name is that of the user's admin club (see showClubPopup).
            fieldSelectClub.setText(eventData.clubName ?: realm?.let { ClubRealmStore(it).getCurrentUserInfo() }
                    ?.realmAdminClubs?.firstOrNull { it.name == eventData.clubId }?.key)
            fieldSelectSystem.setText(eventData.system?.name)

            // showTeam also loads each team's logo or the placeholder into its image.
            showTeam(context, TeamLabel.HOME_TEAM_LABEL, eventData.firstTeam)
            showTeam(context, TeamLabel.GUEST_TEAM_LABEL, eventData.secondTeam)

            fieldStartTime.setText(eventData.startTime?.let { DateTimeDialog.formatDate(it) })
            fieldEndTime.setText(eventData.endTime?.let { DateTimeDialog.formatDate(it) })

            // Scores belong to events that exist already.
            val hasScore = eventData.firstTeamScore != null || eventData.secondTeamScore != null
            // A null score shows as an empty field.
            setTextKeepingCursor(firstTeamScore, eventData.firstTeamScore?.toString())
            setTextKeepingCursor(secondTeamScore, eventData.secondTeamScore?.toString())
            // In edit mode the link reads edit score when a score exists and add score otherwise,
            // and stays hidden once the layout is open; when creating, both link and layout are
            // hidden.
            if (isEditMode) {
                addEditScore.setText(if (hasScore) R.string.create_event_edit_score else R.string.create_event_add_score)
                if (scoreLayout.visibility != View.VISIBLE) addEditScore.visibility = View.VISIBLE
            } else {
                addEditScore.visibility = View.GONE
                scoreLayout.visibility = View.GONE
            }

            // A missing permission is shown as CLUB but not written into eventData; a label equal
            // to invalidResId leaves the field as it was.
            val permissionLabel = PermissionLabels.labelFor(eventData.permission ?: Permission.CLUB)
            if (permissionLabel != PermissionLabels.invalidResId) fieldSelectPermission.setText(permissionLabel)
        } finally {
            // Cleared even if a step above throws.
            updatingUi = false
        }
    }

    /**
     * Refreshes every view from the shared eventData, for instance after another step changed it.
     */
    override fun bindContext(context: Context) {
        updateUi(context, eventData)
    }

    /**
     * Compares with the step index from the arguments, 0 when there were none.
     */
    override fun isCurrentStep(step: Int): Boolean {
        return currentStep == step
    }

    //
    // click handlers bound by CreateEventDetailsFragment_ViewBinding
    //

    /**
     * Start and end share this handler; the view id tells them apart and comes back as extraData.
     */
    @OnClick(R.id.field_start_time, R.id.field_end_time)
    fun showDateTimePickerDialog(view: View) {
        // Does nothing once the fragment has no activity.
        val activity = activity ?: return
        SystemUtils.hideKeyboard(activity)
        val now = System.currentTimeMillis()
        val start = eventData.startTime
        // Start picker: preselects the current start, or now. Its minimum is now, except in edit
        // mode where an existing earlier start is allowed: start 10:00 and now 12:00 give a
        // minimum of 10:00.
        if (view.id == R.id.field_start_time) {
            // A new event cannot start in the past; an existing one may keep its start.
            val minTime = if (isEditMode && start != null) Math.min(start.time, now) else now
            DateTimeDialog.show(view.id, start?.time ?: now, minTime, -1L, this, true, activity.fragmentManager)
        } else {
            // End picker: its minimum is the start, or now without one. It preselects the current
            // end, or else the minimum plus the estimated duration, so a start of 18:00 with a
            // two-hour estimate preselects 20:00.
            val minTime = start?.time ?: now
            val selected = eventData.endTime?.time ?: minTime + estimatedDuration()
            DateTimeDialog.show(view.id, selected, minTime, -1L, this, true, activity.fragmentManager)
        }
    }

    @OnClick(R.id.field_select_permission)
    fun onSelectPermission(view: View) {
        val context = context ?: return
        // Offers ALL, CLUB and ADMIN; the picked row is written to eventData and shown in the
        // field.
        val adapter = PermissionAdapter(context, listOf(Permission.ALL, Permission.CLUB, Permission.ADMIN))
        showPopup(context, view, PopupMenuWindow(adapter, getString(R.string.create_event_select_permission_title))) { position ->
            eventData.permission = adapter.getPermission(position)
            fieldSelectPermission.setText(PermissionLabels.labelFor(eventData.permission))
        }
    }

    /**
     * Checks the fields and marks the missing ones; the event data is then complete for sending.
     */
    @OnClick(R.id.create_button)
    fun onCreateEvent() {
        // onScoreTyped runs first, so scores typed but not yet read are in eventData before it is
        // checked and sent.
        activity?.let { SystemUtils.hideKeyboard(it) }
        onScoreTyped()

        // The first failing field in form order; it is scrolled to once all fields have been
        // marked.
        var firstInvalid: View? = null
        if (eventData.name.isNullOrBlank()) {
            fieldEventName.error = getString(R.string.create_event_error_field_required)
            firstInvalid = fieldEventName
        }
        val clubMissing = eventData.clubId == null
        fieldSelectClub.setError(clubMissing)
        if (clubMissing && firstInvalid == null) firstInvalid = fieldSelectClub
        val startMissing = eventData.startTime == null
        fieldStartTime.setError(startMissing)
        if (startMissing && firstInvalid == null) firstInvalid = fieldStartTime
        // The end fails when it is missing or not strictly after the start, so equal times fail
        // too.
        val endInvalid = eventData.endTime == null || (eventData.startTime != null && !eventData.endTime!!.after(eventData.startTime))
        fieldEndTime.setError(endInvalid)
        if (endInvalid && firstInvalid == null) firstInvalid = fieldEndTime

        // Any missing or wrong field stops here, after every field has had its error state set.
        if (firstInvalid != null) {
            rootScrollView.smoothScrollTo(0, firstInvalid.top)
            return
        }
        // While any team presenter still has containers the event is not sent; showCreatedTeam
        // calls this again, which checks again, so sending waits for every team.
        createWhenTeamsReady = createTeamPresenters.any { it.hasContainers() }
        if (createWhenTeamsReady) return
        exceptionLogger.logMessage(fragmentTag, "onCreateEvent; event data complete; editMode = $isEditMode")
        // A new event goes to CreateEventPresenter, with the activity as its view so the activity
        // reacts to the result.
        if (!isEditMode) {
            // The activity is the presenter's view: it closes once the server has the event.
            createEventPresenter?.onDetach()
            createEventPresenter = CreateEventPresenter(commonFactory, CreateUpdateEventData(eventData), JSONObject(), activity as CreateEventActivity)
            createEventPresenter!!.onAttach()
        } else {
            // An edit sends what EventCache.diffEventData finds between eventData and the
            // activity's original event, mapped to EventData, taking the activity's few-fields
            // mode into account.
            val create = activity as CreateEventActivity
            val origin = EventMapper.fromEventToData(create.originEvent)
            updateEventPresenter?.onDetach()
            updateEventPresenter = UpdateEventPresenter(commonFactory, EventCache.diffEventData(eventData, origin, create.isOnlyFewFields), eventData, JSONObject(), create)
            updateEventPresenter!!.onAttach()
        }
    }

    @OnClick(R.id.delete_event_button)
    fun deleteEvent(view: View) {
        exceptionLogger.logMessage(fragmentTag, "deleteEvent; eventId = ${eventData.eventId}")
    }

    //
    // team suggestions (PopupItemClickListener / PopupItemSelectedListener)
    //

    /**
     * A row position picks that suggested team. Without a position (the popup's "create new team"
     * header) the typed name becomes a new team, and the logo dialog opens for it.
     */
    fun selectTeamSuggestion(popup: TeamSuggestionPopup, position: Int = -1) {
        // A popup that is neither current one, such as one already replaced, is ignored.
        val label = when {
            popup === homeTeamPopup -> TeamLabel.HOME_TEAM_LABEL
            popup === guestTeamPopup -> TeamLabel.GUEST_TEAM_LABEL
            else -> return
        }
        val adapter = if (label == TeamLabel.HOME_TEAM_LABEL) homeTeamAdapter else guestTeamAdapter
        // A row position takes that suggestion from the side's adapter; the default -1 makes a new
        // team from the typed name, built like the one onTeamNameTyped makes but without a logo.
        val team = if (position >= 0 && adapter != null) {
            adapter.getTeam(position)
        } else {
            Team(null, teamField(label).text.toString(), null, teamTenant(), true)
        }
        // The chosen team is stored and shown; a new team then opens the logo dialog for its side.
        popup.dismiss()
        setTeam(label, team)
        context?.let { showTeam(it, label, team) }
        if (team.newTeamCreation) showTeamLogoDialog(label)
    }

    /**
     * Results are dropped if the fragment is detached, no search was started, or the field lost
     * focus since, so late results do not open a popup over another field.
     */
    override fun showTeams(teams: List<Team>) {
        val context = context ?: return
        val label = searchingLabel ?: return
        val field = teamField(label)
        if (!field.hasFocus()) return

        val adapter = TeamLogoAdapter(context, teams)
        val popup = TeamSuggestionPopup(adapter, field.width)
        // The side's old popup is dismissed and both popup and adapter are replaced, keeping
        // selectTeamSuggestion's lookups in step with what is shown.
        teamPopup(label)?.dismiss()
        if (label == TeamLabel.HOME_TEAM_LABEL) {
            homeTeamAdapter = adapter
            homeTeamPopup = popup
        } else {
            guestTeamAdapter = adapter
            guestTeamPopup = popup
        }
        popup.show(context, field, PopupItemSelectedListener(popup, field, this), PopupItemClickListener(popup, field, this))
        popup.showAtPosition(teams.size)
    }

    /**
     * A failed search is only logged; the user sees no message.
     */
    override fun showError(errorMessage: String) {
        Log.e(TAG, "Team search failed: $errorMessage")
    }

    /**
     * No results still open the popup, with an empty list.
     */
    override fun showEmpty() {
        showTeams(emptyList())
    }

    //
    // ImageSelectionListener (TeamLogoDialogFragment)
    //

    override fun onImageSelected(imageUri: Uri, imageLabel: TeamLabel, imageSource: MixpanelPropertyBuilder) {
        // A logo for a side without a team is ignored. Otherwise the logo is set and shown at
        // once, and a CreateTeamPresenter is started for that one team; it is kept in the list so
        // onCreateEvent waits for it.
        val team = teamOf(imageLabel) ?: return
        team.createTeamLogo(imageUri.toString())
        context?.let { showTeam(it, imageLabel, team) }
        val presenter = CreateTeamPresenter(this, commonFactory, RealmClipStoreProvider(RealmDbHelper.getRealmConfig(), TAG),
                mutableListOf(TeamDataContainer(imageUri, team.tenant, team.name, imageLabel)))
        createTeamPresenters.add(presenter)
        presenter.onAttach()
    }

    //
    // CreateTeamView (CreateTeamPresenter)
    //

    override fun showCreatedTeam(team: Team, label: TeamLabel) {
        // The team from the server replaces the local one, and a create that was waiting is tried
        // again.
        setTeam(label, team)
        context?.let { showTeam(it, label, team) }
        if (createWhenTeamsReady) onCreateEvent()
    }

    /**
     * Creating a team failed: the waiting create is dropped and the logo removed, so the user must
     * press create again.
     */
    override fun resetLogo(label: TeamLabel) {
        createWhenTeamsReady = false
        teamOf(label)?.logo = null
        context?.let { showTeam(it, label, teamOf(label)) }
    }

    /**
     * Only logged; the team keeps its state.
     */
    override fun onMergeFailed(imageLabel: TeamLabel) {
        Log.e(TAG, "No logo could be made for $imageLabel")
    }

    //
    // DateTimeDialog.SelectionListener
    //

    override fun onDateSelected(extraData: Int, date: Date) {
        // Cancelled: the fields keep their values.
    }

    /**
     * Start chosen: the end is moved to start plus the estimated duration when it is missing or
     * not after the new start, so start 18:00, end 17:00 and a 90-minute estimate give an end of
     * 19:30. End chosen: one not after the start is marked and not stored.
     */
    override fun onDateConfirmed(extraData: Int, date: Date) {
        if (extraData == R.id.field_start_time) {
            eventData.startTime = date
            // The end follows a new start with the usual length of this sport and event type.
            val end = eventData.endTime
            if (end == null || !end.after(date)) {
                eventData.endTime = Date(date.time + estimatedDuration())
            }
            fieldStartTime.setError(false)
            fieldEndTime.setError(false)
        } else if (extraData == R.id.field_end_time) {
            val start = eventData.startTime
            if (start != null && !date.after(start)) {
                fieldEndTime.setError(true)
                return
            }
            eventData.endTime = date
            fieldEndTime.setError(false)
        }
        // Both fields are rewritten because choosing the start may also have moved the end.
        fieldStartTime.setText(eventData.startTime?.let { DateTimeDialog.formatDate(it) })
        fieldEndTime.setText(eventData.endTime?.let { DateTimeDialog.formatDate(it) })
    }

    //
    // lifecycle
    //

    override fun onCreate(savedInstanceState: Bundle?) {
        // The step is read from the arguments that createInstance sets.
        super.onCreate(savedInstanceState)
        if (arguments != null)
            currentStep = arguments!!.getInt(ARGUMENT_CURRENT_STEP)
        realm = Realm.getDefaultInstance()
        // A logo dialog restored with this fragment needs its listener again.
        TeamLogoDialogFragment.attachListener(this, childFragmentManager)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreateView(inflater, container, savedInstanceState)

        // Must run before initUi, which reads eventData and the modes that bindActivity sets;
        // activity!! throws when the fragment is not attached.
        bindActivity(activity!!)

        val root = inflater.inflate(R.layout.fragment_create_event_details, container, false)
        unbinder = ButterKnife.bind(this, root)

        // Searches within teamTenant(), which showClubPopup changes when a club is picked.
        searchTeamsPresenter = SearchTeamsPresenter(this, commonFactory, teamTenant())
        searchTeamsPresenter!!.onAttach()

        initUi(context!!, eventData)

        return root
    }

    /**
     * Keeps typed scores in eventData when the screen is left without pressing create.
     */
    override fun onPause() {
        super.onPause()
        onScoreTyped()
    }

    /**
     * Popups are dismissed and presenters detached so no result reaches destroyed views. The team
     * presenters are dropped too, so a create on a new view does not wait for them.
     */
    override fun onDestroyView() {
        popupMenuWindow?.dismissPopup()
        popupMenuWindow = null
        homeTeamPopup?.dismiss()
        guestTeamPopup?.dismiss()
        homeTeamPopup = null
        guestTeamPopup = null
        searchTeamsPresenter?.onDetach()
        searchTeamsPresenter = null
        createEventPresenter?.onDetach()
        createEventPresenter = null
        updateEventPresenter?.onDetach()
        updateEventPresenter = null
        createTeamPresenters.forEach { it.onDetach() }
        createTeamPresenters.clear()
        super.onDestroyView()
    }

    /**
     * Closes the Realm opened in onCreate.
     */
    override fun onDestroy() {
        super.onDestroy()
        realm?.close()
        realm = null
    }

    //
    // helpers
    //

    private fun showClubPopup(anchor: View) {
        // Needs both a context and the Realm; without a user the popup lists no clubs.
        val context = context ?: return
        val user = realm?.let { ClubRealmStore(it).getCurrentUserInfo() }
        // Events are made for the clubs the user administers. A club's SportInfo keeps its name as
        // key and its id as name (ClubMapper).
        val clubs = user?.realmAdminClubs?.map { ClubListItem(it.name, it.key) } ?: emptyList()
        val adapter = ClubItemAdapter(context, clubs)
        showPopup(context, anchor, PopupMenuWindow(adapter, getString(R.string.create_event_select_club_title))) { position ->
            val club = adapter.getClubItem(position)
            // Picking a club stores its id and name and clears the field's error. teamTenant()
            // falls back to the club id, so search is moved to the new tenant.
            eventData.clubId = club.id
            eventData.clubName = club.name
            fieldSelectClub.setText(club.name)
            fieldSelectClub.setError(false)
            searchTeamsPresenter?.changeTenant(teamTenant())
        }
    }

    /**
     * The popup lists at most one system; picking it writes it back and shows its name.
     */
    private fun showSystemPopup(anchor: View) {
        val context = context ?: return
        // The only system known here is the one the event already has.
        val systems = listOfNotNull(eventData.system)
        val adapter = ConnectedSystemAdapter(context, systems)
        showPopup(context, anchor, PopupMenuWindow(adapter, getString(R.string.create_event_select_system_title))) { position ->
            val system: ConnectedSystemData = adapter.getSystem(position)
            eventData.system = system
            fieldSelectSystem.setText(system.name)
        }
    }

    /**
     * Hides the keyboard and allows one popup at a time. A row click runs onSelected with the row
     * position and then closes the popup.
     */
    private fun showPopup(context: Context, anchor: View, popup: PopupMenuWindow, onSelected: (Int) -> Unit) {
        activity?.let { SystemUtils.hideKeyboard(it) }
        popupMenuWindow?.dismissPopup()
        popupMenuWindow = popup
        popup.show(context, anchor, AdapterView.OnItemClickListener { _, _, position, _ ->
            onSelected(position)
            popup.dismissPopup()
        })
    }

    /**
     * Typing in a team field searches teams and, until a suggestion is picked, makes the typed name
     * a new team (keeping a logo already chosen for it).
     */
    private fun onTeamNameTyped(label: TeamLabel, text: String) {
        // Changes written by code and changes to an unfocused field are ignored.
        if (updatingUi) return
        val field = teamField(label)
        if (!field.hasFocus()) return
        val current = teamOf(label)
        // A differing name replaces the team with a new one named as typed, keeping the logo only
        // if the team was already new: after picking an existing team, editing its name gives a
        // new team without a logo.
        if (current?.name != text) {
            val logo = if (current != null && current.newTeamCreation) current.logo else null
            setTeam(label, Team(null, text, logo, teamTenant(), true))
        }
        // Recorded so showTeams knows which side the results are for.
        searchingLabel = label
        searchTeamsPresenter?.search(text)
    }

    /**
     * Reads scores only while the score layout is visible. Text is trimmed and parsed, and
     * anything not a whole number gives null: " 3 " gives 3, "3a" gives null. The update flag is
     * set only when a score changes.
     */
    private fun onScoreTyped() {
        if (scoreLayout.visibility != View.VISIBLE) return
        val first = firstTeamScore.text.toString().trim().toIntOrNull()
        val second = secondTeamScore.text.toString().trim().toIntOrNull()
        if (first != eventData.firstTeamScore || second != eventData.secondTeamScore) {
            eventData.firstTeamScore = first
            eventData.secondTeamScore = second
            eventData.isShouldUpdateScore = true
        }
    }

    private fun showTeamLogoDialog(label: TeamLabel) {
        // Logos are chosen for teams made here; existing teams keep theirs.
        if (teamOf(label)?.newTeamCreation != true) return
        TeamLogoDialogFragment.show(label, childFragmentManager).setListener(this)
    }

    /**
     * The name is written with updatingUi set, so the watcher does not turn it into a new team;
     * the previous value is restored, as updateUi also calls this with the flag already set.
     */
    private fun showTeam(context: Context, label: TeamLabel, team: Team?) {
        val field = teamField(label)
        if (field.text.toString() != (team?.name ?: "")) {
            val wasUpdating = updatingUi
            updatingUi = true
            setTextKeepingCursor(field, team?.name)
            updatingUi = wasUpdating
        }
        val image = if (label == TeamLabel.HOME_TEAM_LABEL) homeTeamImage else guestTeamImage
        val logo = team?.getSmallestLogo()
        // Clearing the image first stops an earlier load from landing over this team's logo or
        // placeholder.
        Glide.with(this).clear(image)
        if (logo == null) {
            image.setImageResource(R.drawable.icv_team_name_placeholder)
        } else {
            Glide.with(context).load(logo)
                    .apply(RequestOptions().placeholder(R.drawable.icv_team_name_placeholder).centerInside())
                    .into(image)
        }
    }

    /**
     * Null shows as empty. Equal text is left alone; otherwise the cursor moves to the end of the
     * new text.
     */
    private fun setTextKeepingCursor(field: EditText, text: String?) {
        val value = text ?: ""
        if (field.text.toString() == value) return
        field.setText(value)
        field.setSelection(value.length)
    }

    /**
     * Length of the event for its sport and event type, used for the picker default and for moving
     * the end.
     */
    private fun estimatedDuration(): Long =
            EventDurationCalculator.estimateDurationMillis(eventData.sportType, eventData.eventType)

    /**
     * The event's tenant, else its club id, else an empty string.
     */
    private fun teamTenant(): String = eventData.tenant ?: eventData.clubId ?: ""

    private fun teamField(label: TeamLabel): CustomEditText =
            if (label == TeamLabel.HOME_TEAM_LABEL) fieldHomeTeam else fieldGuestTeam

    private fun teamPopup(label: TeamLabel): TeamSuggestionPopup? =
            if (label == TeamLabel.HOME_TEAM_LABEL) homeTeamPopup else guestTeamPopup

    /**
     * Home is the first team and guest the second in eventData; setTeam below keeps the same
     * order.
     */
    private fun teamOf(label: TeamLabel): Team? =
            if (label == TeamLabel.HOME_TEAM_LABEL) eventData.firstTeam else eventData.secondTeam

    private fun setTeam(label: TeamLabel, team: Team) {
        if (label == TeamLabel.HOME_TEAM_LABEL) eventData.firstTeam = team else eventData.secondTeam = team
    }

    /**
     * Calls onChanged with the text after each change, an empty string when the Editable is null.
     */
    private fun afterTextChanged(onChanged: (String) -> Unit): TextWatcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            onChanged(s?.toString() ?: "")
        }
    }

    companion object {
        private val TAG = CreateEventDetailsFragment::class.java.simpleName
        private const val ARGUMENT_CURRENT_STEP = "argument_current_step"

        /**
         * The step is put into the arguments, which onCreate reads.
         */
        fun createInstance(currentStep: Int): CreateEventDetailsFragment {
            val fragment = CreateEventDetailsFragment()
            val args = Bundle()
            args.putInt(ARGUMENT_CURRENT_STEP, currentStep)
            fragment.arguments = args
            return fragment
        }
    }
}
