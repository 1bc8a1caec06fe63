/*
 * Deletes one PersonalClip when the presenter is attached and reports the outcome to a
 * ClipStringView. onAttach chooses the path from the clip's event label. MY_CLIPS clips go through
 * PersonalClipDeleter with the repository supplier, and only once the permission handler reports
 * the permission as granted. Other clips go through ClipRemover with the clips API and the clip
 * id. Both paths use RemoveClipSubscriber, which reports the removed item on success and shows the
 * item again on error, while onDetach ends the subscription and drops the view.
 */
package com.syvonex.player.core.presentation.panorama.clips2

import com.syvonex.player.core.api.ClipsApi
import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.error.ErrorProcessor
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.permission.PermissionRequester
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.subscriber.SchedulerProvider
import com.syvonex.player.core.subscriber.UseCase
import com.syvonex.player.core.clips.ClipRemover
import com.syvonex.player.core.clips.PersonalClipDeleter

/**
 * Presenter that removes a clip and reports the result
 * to the string view
 */
class RemoveClipPresenter internal constructor(private val clip: PersonalClip, private val provider: Supplier<PersonalClipRepository>,
                                               /**
                                                * The [ClipStringView]
                                                */
                                               private var view: ClipStringView?,
                                               /**
                                                * The cut clip service
                                                */
                                               private val cutClipService: ClipsApi,
                                               /**
                                                * The schedulers factory
                                                */
                                               private val schedulersFactory: SchedulerProvider,
                                               /**
                                                * The exception processor
                                                */
                                               private val exceptionProcessor: ErrorProcessor,
                                               /**
                                                * Permission requester
                                                */
                                               private val permissionHandler: PermissionRequester) : Presenter {
    /**
     * Remove clip subscription
     */
    private var subscription: UseCase? = null

    /**
     * True when the permission is requested, otherwise false
     */
    private var permissionRequested: Boolean = false

    override fun onDetach() {
        // Unsubscribing stops a removal still in flight from delivering its result after detach.
        if (this.subscription != null) {
            subscription!!.unsubscribe()
        }

        // Once the view is null, later callbacks such as the permission result reach it only
        // through safe calls and do nothing.
        view = null
    }

    override fun onAttach() {
        // With no view there is nowhere to report a result, so no removal starts.
        if (view == null) {
            return
        }

        // Ending the earlier subscription first means a second onAttach, such as the one from
        // onGranted, replaces a running removal rather than adding another.
        if (this.subscription != null) {
            this.subscription!!.unsubscribe()
        }

        if (clip.eventLabel === EventLabel.MY_CLIPS) {
            if (permissionHandler.isGranted()) {
                this.subscription = PersonalClipDeleter(schedulersFactory.io(), schedulersFactory.mainThread(), clip, provider)
                subscription!!.subscribe(RemoveClipSubscriber(view!!, "RemoveClipPresenter", exceptionProcessor))
            } else if (view != null) {
                // On the first pass that needs a rationale, the item is shown again and the
                // request is skipped. The flag makes the next onAttach go straight to
                // requestPermission instead of repeating this step.
                if (permissionHandler.shouldShowRationale() && !permissionRequested) {
                    view?.showItem(clip.clipId)
                    permissionRequested = true
                    return
                }
                // On grant the view is told and the removal runs; on denial the item is shown
                // again and nothing is removed.
                permissionHandler.requestPermission(object : PermissionRequester.PermissionCallback {
                    override fun onGranted() {
                        view?.onPermissionGranted()
                        // Re-entering onAttach now passes the granted check and starts
                        // PersonalClipDeleter.
                        onAttach()
                    }

                    override fun onDenied() {
                        view?.showItem(clip.clipId)
                    }
                })
            }
        } else {
            // Non-MY_CLIPS clips need no permission check, so removal starts at once.
            subscription = ClipRemover(schedulersFactory.io(), schedulersFactory.mainThread(), cutClipService, clip.clipId, provider)
            subscription!!.subscribe(RemoveClipSubscriber(view!!, "RemoveClipPresenter", exceptionProcessor))

        }
    }

    inner class RemoveClipSubscriber(errorView: BaseView, tag: String, processor: ErrorProcessor) : ErrorSubscriber<Any>(errorView, tag, processor, true) {

        override fun onNext(event: Any) {
            // The use cases are expected to emit the removed item as a String. Any other type
            // makes this cast throw.
            onClipRemoved(event as String)
        }

        override fun onError(e: Throwable) {
            // The base class handles the error first. The clip is then shown again so the list
            // still holds the item that was not removed.
            super.onError(e)
            view?.showItem(clip.clipId)
        }

        internal fun onClipRemoved(item: String) {
            // The base ErrorSubscriber handles the event before the view is told which item was
            // removed.
            super.onNext(item)
            view?.showItemRemoved(item)
        }

    }

    companion object
}
