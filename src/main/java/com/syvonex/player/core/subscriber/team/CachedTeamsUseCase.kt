/*
 * Loads teams from the local team repository and emits them as one list of presentation Team
 * objects. UseCase is given the io scheduler for the work and the main thread for delivery.
 * Because of defer and create, each subscription gets its own repository from the provider and
 * closes it when done. Null ids loads every team, an empty set emits an empty list, and any other
 * set loads only those ids.
 */
package com.syvonex.player.core.subscriber.team

import android.util.Log
import com.syvonex.player.core.database.repository.TeamRepository
import com.syvonex.player.core.presentation.model.mapper.TeamMapper
import com.syvonex.player.core.presentation.model.team.Team
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.UseCase
import rx.Observable
import rx.android.schedulers.AndroidSchedulers
import rx.schedulers.Schedulers
import java.util.LinkedList

class CachedTeamsUseCase(val provider: Supplier<TeamRepository>, private val ids: Set<String>?)
    : UseCase(Schedulers.io(), AndroidSchedulers.mainThread()) {

    companion object {
        private val TAG = CachedTeamsUseCase::class.java.simpleName
                get() = field
    }

    /**
     * Nothing runs until subscription, so every subscriber repeats the log, the repository fetch
     * and the query.
     */
    override fun buildObservable(): Observable<List<Team>> = Observable.defer {
        Log.d(TAG, "Defer.Call. Thread: ${Thread.currentThread().id}")

        Observable.create<List<Team>> { subscriber ->
            Log.d(TAG, "Create.Call Thread: ${Thread.currentThread().id}")

            val list = LinkedList<Team>()

            // Inside this block, this is the repository, so getTeamsByIds, getAllTeams and close
            // all go to it.
            with(provider.get()) {
                try {
                    // null ids loads every cached team, an empty set yields an empty list
                    if (ids != null) {
                        if (ids.isNotEmpty()) {
                            getTeamsByIds(ids).forEach {
                                list.add(TeamMapper.fromModel(it))
                            }
                        }
                    } else {
                        getAllTeams().forEach {
                            list.add(TeamMapper.fromModel(it))
                        }
                    }

                    // One list is emitted, then completion; a failure while loading or mapping
                    // goes to onError instead, and no list is sent.
                    subscriber.onNext(list)
                    subscriber.onCompleted()
                } catch (e: Exception) {
                    subscriber.onError(e)
                } finally {
                    // Runs on success and on failure, so the repository is closed whichever path
                    // was taken.
                    close()
                }
            }
        }
    }
}
