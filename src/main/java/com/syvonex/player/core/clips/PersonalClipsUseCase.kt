/*
 * Reads personal clips from the local repository and converts them to PersonalClip objects. It
 * selects by filterId when one is given, and otherwise by label values and statuses. A clip also
 * gets local download details when a stored download's title matches its clip id. Both
 * repositories are released in a finally block after each mapping pass.
 */
package com.syvonex.player.core.clips

import com.syvonex.player.core.database.repository.PersonalClipRepository
import com.syvonex.player.core.database.repository.DownloadRepository
import com.syvonex.player.core.model.CachedItem
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.core.presentation.model.PersonalClip
import com.syvonex.player.core.presentation.model.mapper.PersonalClipMapper
import com.syvonex.player.core.provider.Supplier
import com.syvonex.player.core.subscriber.UseCase
import rx.Observable
import rx.Scheduler

class PersonalClipsUseCase(
    private val provider: Supplier<PersonalClipRepository>,
    private val downloadClipRepositoryProvider: Supplier<DownloadRepository>,
    scheduler: Scheduler,
    postExecutionThread: Scheduler,
    private val filterId: String?,
    labels: List<EventLabel>,
    val statuses: List<String>
) :
    UseCase(scheduler, postExecutionThread) {


    /**
     * The clip repository is opened on first access inside the deferred lookup, not when the use
     * case is constructed.
     */
    private val clipsRepositoryLazy = lazy {
        provider.get()
    }

    private val clipsRepository get() = clipsRepositoryLazy.value

    /**
     * The label values are captured once at construction, so later changes to the label objects do
     * not affect the query.
     */
    private val labelValues: Array<String> = labels.map { it.value }.toTypedArray()

    override fun buildObservable(): Observable<List<PersonalClip>> {
        // Deferring moves the repository query to subscription time instead of the time
        // buildObservable is called.
        return Observable.defer {
            filterId
                ?.run { Observable.just(clipsRepository.findClipsById(this)) }
                ?: Observable.just(clipsRepository.findClipsByTypeAndStatus(labelValues, statuses.toTypedArray()))
        }.map<List<PersonalClip>> { personalClipsEntities ->
            val result: ArrayList<PersonalClip> = ArrayList<PersonalClip>()
            val downloadRepository = downloadClipRepositoryProvider.get()
            try {
                // The index maps each download's title to its item, so each clip is matched by a
                // single map lookup.
                val downloadedClipsIndex: Map<String, CachedItem> = downloadRepository.run {
                    indexDownloadedClips(this)
                }

                for (personalClipsEntity in personalClipsEntities!!) {
                    personalClipsEntity
                        .run {
                            PersonalClipMapper.toPersonalClip(this)
                        }
                        .apply {
                            result.add(this)
                            // A matching download supplies its subtitle as hdLocalPath and its
                            // timestamp as downloadId. Clips without a match keep the values set
                            // by the mapper.
                            downloadedClipsIndex[this.clipId]?.run {
                                this@apply.hdLocalPath = this.subtitle
                                this@apply.downloadId = this.timestamp
                            }
                        }
                }

            } finally {
                // Both cleanups run even when the mapping throws.
                clipsRepository?.close()
                downloadRepository.clearDownloads()
            }
            result
        }
    }

    private fun indexDownloadedClips(downloadRepository: DownloadRepository): Map<String, CachedItem> {
        val result: MutableMap<String, CachedItem> = HashMap()
        val completedDownloads: List<CachedItem?> = downloadRepository.getAllDownloads()
        for (completed in completedDownloads) {
            // Each download and its title are asserted non-null. If two downloads share a title,
            // the later one replaces the earlier.
            result[completed!!.title!!] = completed
        }
        return result
    }
}
