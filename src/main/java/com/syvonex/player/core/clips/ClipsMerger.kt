package com.syvonex.player.core.clips

import android.util.Log

import com.syvonex.player.core.api.model.events.ClipsEntity

import rx.functions.Action2

internal object ClipsMerger : Action2<ClipsEntity, ClipsEntity> {

    override fun call(accumulated: ClipsEntity, next: ClipsEntity) {
        accumulated.apply {
            data!!.addAll(next.data!!)
            //take the pagination links of the latest page
            links = next.links?.apply {
                //keep the prev link of the pages merged so far
                pagination?.prev = accumulated.prev
            }
            Log.d("UpdateClipsFromServer", "links:${links!!}")
        }
    }

}
