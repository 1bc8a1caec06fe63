package com.syvonex.player.ui.createEvent.baseScreens

import android.content.Context
import android.support.v4.app.FragmentActivity
import com.syvonex.player.core.presentation.model.EventData
import com.syvonex.player.ui.BaseFragment
import com.syvonex.player.ui.createEvent.CreateEventActivity

/**
 * Base of the create-event steps. A step registers with CreateEventActivity while its view exists
 * and so works on the activity's shared EventData.
 */
abstract class BaseCreateEventFragment : BaseFragment(), CreateEventScreen {

    /**
     * The activity's live instance, set by bindActivity.
     */
    lateinit var eventData: EventData

    /**
     * Copied from the activity by bindActivity.
     */
    protected var isEditMode = false
    protected var isOnlyFewFields = false

    private var createEventActivity: CreateEventActivity? = null

    /**
     * Registers this screen with the host activity and takes its EventData and modes. Called from
     * onCreateView; onDestroyView unregisters again.
     */
    protected fun bindActivity(activity: FragmentActivity) {
        val host = activity as CreateEventActivity
        if (createEventActivity !== host) {
            createEventActivity?.unregisterFragment(this)
            eventData = host.registerFragment(this)
            createEventActivity = host
        }
        isEditMode = host.isEditMode
        isOnlyFewFields = host.isOnlyFewFields
    }

    abstract fun initUi(context: Context, eventData: EventData)

    abstract fun updateUi(context: Context, eventData: EventData)

    override fun onDestroyView() {
        // The activity holds weak references and expects each screen to unregister before it goes.
        createEventActivity?.unregisterFragment(this)
        createEventActivity = null
        super.onDestroyView()
    }
}
