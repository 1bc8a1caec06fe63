/*
 * Builds a share request for a target id, with the type always "event", and runs
 * ShareApi.createShare on fixed io and Android main-thread schedulers.
 */
package com.syvonex.player.core.remote.request

import com.syvonex.player.core.api.ShareApi
import com.syvonex.player.core.api.model.share.ShareData
import com.syvonex.player.core.subscriber.ApiUseCase
import rx.Observable

class GenerateShareIdUseCase(targetId: String, service: ShareApi) : ApiUseCase<ShareApi>(rx.schedulers.Schedulers.io(), rx.android.schedulers.AndroidSchedulers.mainThread(), service) {

    /**
     * Built once at construction, so every buildObservable call sends this same ShareData.
     */
    private val shareData = ShareData("event", targetId)

    override fun buildObservable(): Observable<*> {
        return service.createShare(shareData)
    }
}
