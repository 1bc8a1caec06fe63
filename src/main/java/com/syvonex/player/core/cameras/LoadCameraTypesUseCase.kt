/*
 * Asks the event API for camera types and turns each entry of the response into its own
 * (SportType, camera list) pair, emitted one by one. buildObservable picks the request argument
 * from the sportTypes list given at construction. It then flattens each response through the
 * shared grouping function. The schedulers and the service go to ApiUseCase unchanged.
 */
package com.syvonex.player.core.cameras

import android.support.v4.util.Pair
import com.syvonex.player.core.api.EventApi
import com.syvonex.player.core.api.model.events.CameraTypeEntity
import com.syvonex.player.core.presentation.model.CameraType
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.mapper.CameraTypeMapper
import com.syvonex.player.core.subscriber.ApiUseCase
import rx.Observable
import rx.Scheduler
import rx.functions.Func1

class LoadCameraTypesUseCase(private val sportTypes: List<String>, service: EventApi,
                             scheduler: Scheduler, postExecutionThread: Scheduler)
    : ApiUseCase<EventApi>(scheduler, postExecutionThread, service) {

    /**
     * Holds no state, so this single instance can serve every flatMap call.
     */
    private object CameraTypeGroupingFunc : Func1<CameraTypeEntity, Observable<Pair<SportType, List<CameraType>>>> {
        override fun call(cameraTypeEntity: CameraTypeEntity): Observable<Pair<SportType, List<CameraType>>> {
            // One pair of sport type and its cameras per entry
            val sportTypes = ArrayList<Pair<SportType, List<CameraType>>>()
            // The !! throws when a response has no data, and RxJava routes that exception to the
            // subscriber's onError.
            for (camera in cameraTypeEntity.data!!) {
                val sportType = SportType.fromString(camera.sportType)
                // Entries are not merged, so a sport type that appears in two entries gives two
                // separate pairs.
                sportTypes.add(Pair(sportType, CameraTypeMapper.fromEntity(camera)))
            }
            return Observable.from(sportTypes)
        }
    }

    override fun buildObservable(): Observable<Pair<SportType, List<CameraType>>> {
        var callGetter: Observable<CameraTypeEntity>
        // An empty list sends null rather than an empty string.
        if (!sportTypes.isEmpty()) {
            val commaSeparatedString = StringBuilder()
            // A comma goes after every item but the last, so ["a", "b"] becomes "a,b" and ["a"]
            // stays "a".
            for (i in sportTypes.indices) {
                commaSeparatedString.append(sportTypes[i])
                if (i < sportTypes.size - 1) {
                    commaSeparatedString.append(',')
                }
            }
            callGetter = service.getCameraTypes(commaSeparatedString.toString())
        } else {
            callGetter = service.getCameraTypes(null)
        }
        // flatMap replaces each response entity with the pairs built from it.
        return callGetter.flatMap(CameraTypeGroupingFunc)
    }


}
