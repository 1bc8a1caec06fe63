/*
 * Turns data parsed from an incoming share into an Intent to open, and pulls a clip id out of a
 * share URL. createShareIntent handles only shared-object id 0 with a GetEventEntity: it maps the
 * entity to an Event and chooses a screen from it. Every other case falls back to the caller's
 * default intent.
 */
package com.syvonex.player.auth

import android.content.Context
import android.content.Intent
import android.net.Uri
import android.util.Log
import com.syvonex.player.core.api.model.events.EventEntity
import com.syvonex.player.core.api.model.events.EventLabelMapper
import com.syvonex.player.core.api.model.events.EventsLabelStatus
import com.syvonex.player.core.api.model.events.GetEventEntity
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.mapper.EventMapper
import com.syvonex.player.core.util.ValidationUtils
import com.syvonex.player.ui.event.EventActivity
import com.syvonex.player.ui.main.NavigationActivity

object ShareInfoHelper {

    fun createShareIntent(context: Context, parsedObject: Any, sharedObjectId: Int, defaultIntent: Intent): Intent {
        return when (sharedObjectId) {
            0 -> {
                if (parsedObject is GetEventEntity) {
                    if (parsedObject.data != null) {
                        val eventEntity : EventEntity = parsedObject.data!!

                        // attributes is force-unwrapped, so an event entity without attributes
                        // throws instead of falling back.
                        val status = EventsLabelStatus.fromString(eventEntity.attributes!!.status)
                        val eventLabel : EventLabel = EventLabelMapper.fromStatusToEventLabel(status)

                        @Suppress("SpellCheckingInspection")
                        val event : Event = EventMapper.fromServerApiToEvent(eventEntity, eventLabel);

                        val isVOD = (status == EventsLabelStatus.VOD)

                        // An event with neither an HD nor a panorama URL opens NavigationActivity,
                        // and one with either URL opens EventActivity; both are passed 1 for VOD
                        // status and 0 otherwise.
                        return if (ValidationUtils.isNotBlank(event.hdUrl).not() && ValidationUtils.isNotBlank(event.panoUrl).not())
                            NavigationActivity.createIntent(context, 7, event, if (isVOD) 1 else 0)
                        else
                            EventActivity.createIntent(context, event, if (isVOD) 1 else 0, true, 1)
                    }
                }
                else
                    Log.e("ShareInfoHelper", " Crashed object passed  = $sharedObjectId")
                // Reached when the object is not a GetEventEntity, which is logged, or when its
                // data is null, which is not logged.
                defaultIntent
            }
            else -> {
                Log.e("ShareInfoHelper", " Unknown sharedObjectId = $sharedObjectId")
                defaultIntent
            }
        }

    }

    fun extractClipId(shareClipUrl : String) : String {
        val parsedUri = Uri.parse(shareClipUrl)

        // Takes the second path segment: a path /clips/abc123 yields abc123, and a path with fewer
        // than two segments makes the index throw.
        @Suppress("SpellCheckingInspection")
        val clipId = parsedUri.pathSegments[1]

        return clipId
    }
}
