/*
 * Loads camera types for a fixed list of sport type strings and passes each sport type, with its
 * camera types, to the attached view. onAttach builds a LoadCameraTypesUseCase that works on the
 * io scheduler and delivers on the main-thread scheduler, then subscribes an inner subscriber to
 * it. onDetach unsubscribes the use case and drops the view. The subscriber reads the presenter's
 * view field on each result, so results that arrive after onDetach are ignored.
 */
package com.syvonex.player.core.presentation.events

import android.support.v4.util.Pair
import android.util.Log
import com.syvonex.player.core.cameras.LoadCameraTypesUseCase
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.CameraType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.util.SystemUtils

class CameraTypesPresenter(
        private val eventService: EventApi,
        private val factory: ServiceLocator,
        private val sportTypes: List<String>,
        private var view: CameraTypesView?) : Presenter {

    /**
     * Kept only so the running load can be unsubscribed; each onAttach replaces it.
     */
    private var cameraTypesUseCase: LoadCameraTypesUseCase? = null

    init {
        SystemUtils.checkNotNull(eventService, "Event service can not be null")
        SystemUtils.checkNotNull(factory, "Factory can not be null in constructor.")
        SystemUtils.checkNotNull(sportTypes, "Event service can not be null. Send empty list instead..")
    }

    override fun onDetach() {
        cameraTypesUseCase?.unsubscribe()
        view = null
    }

    override fun onAttach() {
        // The earlier load is cancelled first, so repeated attaches never leave two subscriptions
        // running.
        cameraTypesUseCase?.unsubscribe()

        view?.let {
            val schedulersFactory = factory.schedulerProvider
            cameraTypesUseCase = LoadCameraTypesUseCase(sportTypes, eventService, schedulersFactory.io(), schedulersFactory.mainThread()).apply {
                subscribe(CameraTypesErrorSubscriber(it))
            }
        }
    }

    private inner class CameraTypesErrorSubscriber(errorView: BaseView) : ErrorSubscriber<Any>(errorView, TAG, factory.errorProcessor, false) {
        override fun onNext(o: Any) {
            // Each emitted item is cast to a pair of sport type and camera type list; any other
            // item type makes this cast throw.
            handleCameraTypes(o as Pair<SportType, List<CameraType>>)
        }

        fun handleCameraTypes(stringCameraTypePair: Pair<SportType, List<CameraType>>) {
            view ?: return
            // An UNDEFINED sport type is only logged, and its camera types are still passed to the
            // view.
            if (SportType.UNDEFINED == stringCameraTypePair.first) {
                Log.i("DefaultErrorSubscriber", "Can not parse such sport type:${stringCameraTypePair.first}")
            }

            view?.showCameraTypes(stringCameraTypePair.first!!, stringCameraTypePair.second!!)
        }
    }

    companion object {
        private const val TAG = "CameraTypesPresenter"
    }
}
