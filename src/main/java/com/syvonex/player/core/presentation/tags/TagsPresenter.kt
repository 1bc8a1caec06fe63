/*
 * Presents one event's tags for the current play mode and keeps a local tag repository in step
 * with a remote tag service. For demo events, adds, updates and deletes go straight to the
 * repository, and the view is then reloaded from it. For other events, each write becomes a use
 * case in one of three FIFO queues, and a per-queue flag lets only one call per queue be
 * subscribed at a time. When a write finishes, its subscriber clears the flag and either starts
 * the next queued item or refetches all remote tags, following page links until none remain.
 * setPlayMode must be called before onAttach, addTag or updateTag, because those calls throw
 * IllegalStateException without it.
 */
package com.syvonex.player.core.presentation.tags

import com.syvonex.player.core.api.TagApi
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.api.model.events.tag.TagEntityFull
import com.syvonex.player.core.model.TagModel
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.database.repository.StreamRepository
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.subscriber.ErrorSubscriber
import com.syvonex.player.core.tags.AddTagUseCase
import com.syvonex.player.core.tags.DeleteTagUseCase
import com.syvonex.player.core.tags.GetTagsUseCase
import com.syvonex.player.core.tags.UpdateTagUseCase
import com.syvonex.player.core.presentation.BaseView
import com.syvonex.player.core.presentation.Presenter
import com.syvonex.player.core.presentation.model.Event
import com.syvonex.player.core.presentation.model.MappedResponse
import com.syvonex.player.core.presentation.model.SportType
import com.syvonex.player.core.presentation.model.Tag
import com.syvonex.player.core.presentation.model.User
import com.syvonex.player.core.presentation.model.mapper.TagMapper
import com.syvonex.player.core.util.SystemUtils
import com.syvonex.player.sdk.StreamType

import java.util.ArrayList
import java.util.LinkedList

/**
 * The view is set to null by onDetach. Each entry point copies it to a local and skips the view
 * work when it is null.
 */
class TagsPresenter(
    private val event: Event,
    private val tagsHelper: StreamRepository,
    private var view: TagsView?,
    user: User,
    private val factory: ServiceLocator
) : Presenter {

    /**
     * Each holds the latest fetch for its permission, so a new fetch or onDetach can unsubscribe
     * it. fetchPage overwrites it with the request for the next page.
     */
    private var publicTagsUseCase: GetTagsUseCase? = null
    private var privateTagsUseCase: GetTagsUseCase? = null

    /**
     * A flag is set when its queue hands a use case to a subscriber. It is cleared in that
     * subscriber's onNext or onError, and while it is set, new writes only wait in the queue.
     */
    private var addInProgress = false
    private var updateInProgress = false
    private var deleteInProgress = false

    private var playMode: StreamType? = null

    /**
     * poll takes the oldest entry, so writes reach the server in the order they were made.
     */
    private val addQueue = LinkedList<AddTagUseCase>()
    private val updateQueue = LinkedList<UpdateTagUseCase>()
    private val deleteQueue = LinkedList<DeleteTagUseCase>()

    /**
     * Admins write public tags and fetch only public ones. Other users write private tags and
     * fetch both public and private tags.
     */
    private val userIsAdmin: Boolean
    private val baseUrl: String?
    private val apiHelper: ApiHelper
    private val tagsService: TagApi
    private val tagsWriteService: TagApi

    init {
        SystemUtils.checkNotNull(event, "Event can not be null")
        SystemUtils.checkNotNull(view, "View cannot be null in constructor")
        SystemUtils.checkNotNull(user, "User can not be null")
        userIsAdmin = user.isAdminOfEvent(event)
        baseUrl = factory.authStorage.getAccessToken()
        apiHelper = factory.apiHelper
        tagsService = factory.apiClientFactory
                .createService(apiHelper, TagApi::class.java, baseUrl, GsonHolder.selectGson(false))
        tagsWriteService = factory.apiClientFactory
                .createService(apiHelper, TagApi::class.java, baseUrl, GsonHolder.selectGson(false))
    }

    fun addTag(tag: Tag) {
        val view = view

        if (view != null) {
            val permission = if (userIsAdmin) {
                "public"
            } else {
                "private"
            }
            tag.permission = permission
            if (playMode == null) {
                throw IllegalStateException("Set play mode setPlayMode before adding tags")
            }
            // The queue processors read this name later; a queued tag without a stream type would
            // be dropped.
            tag.streamType = playMode!!.name

            // Demo events never reach the server. The tag is stored locally and then reloadTags
            // refreshes the list from the repository, and any failure goes to the view through
            // ErrorSubscriber.
            if (EventCache.isDemoEvent(event)) {
                try {
                    val tag1 = TagMapper.toDatabaseModel(event.uniqueId, tag)
                    tagsHelper.addStream(tag1)
                    view.showAddedTag(tag)
                    reloadTags()
                } catch (e: Exception) {
                    ErrorSubscriber<Any>(view, "TagsPresenter", factory.errorProcessor)
                            .onError(e)
                }

            } else {
                // The use case is only queued here; processAddQueue below subscribes it if no add
                // is already running.
                addQueue.add(AddTagUseCase(tag, event.uniqueId, playMode!!, tagsWriteService,
                    factory.schedulerProvider))
            }
        }
        // With a null view this returns without polling, so queued adds stay in the queue.
        processAddQueue()
    }

    fun updateTag(tag: Tag) {
        val view = view

        if (view != null) {
            if (playMode == null) {
                throw IllegalStateException("Set play mode setPlayMode before updating tags")
            }
            // Unlike addTag, the permission the tag already has is kept as it is.
            tag.streamType = playMode!!.name

            if (EventCache.isDemoEvent(event)) {
                try {
                    val tag1 = TagMapper.toDatabaseModel(event.uniqueId, tag)
                    tagsHelper.saveStream(tag1)
                    view.showUpdatedTag(tag)
                    reloadTags()
                } catch (e: Exception) {
                    ErrorSubscriber<Any>(view, "TagsPresenter", factory.errorProcessor)
                            .onError(e)
                }

            } else {
                updateQueue.add(UpdateTagUseCase(tag, event.uniqueId, tagsWriteService, factory.schedulerProvider))
            }

        }
        processUpdateQueue()
    }

    /**
     * Only the two fetch use cases are unsubscribed. A write already in progress keeps its
     * subscriber, which reaches the view only through view?.
     */
    override fun onDetach() {
        privateTagsUseCase?.unsubscribe()
        publicTagsUseCase?.unsubscribe()
        view = null
    }

    fun deleteTag(tag: Tag) {
        val view = view
        if (view != null) {
            if (EventCache.isDemoEvent(event)) {
                try {
                    // No showAddedTag-style callback is made for deletes; the view learns of the
                    // removal only through the reloaded list.
                    tagsHelper.removeStream(tag.id)
                    reloadTags()
                } catch (e: Exception) {
                    ErrorSubscriber<Any>(view, "TagsPresenter", factory.errorProcessor).onError(e)
                }

            } else {
                val deleteTagUseCase = DeleteTagUseCase(tag, event.uniqueId, tagsService,
                    factory.schedulerProvider)
                deleteQueue.add(deleteTagUseCase)
            }
        }
        processDeleteQueue()
    }

    fun setPlayMode(streamType: StreamType?) {
        this.playMode = streamType
    }

    /**
     * The view first gets the stored tags right away, and for non-demo events they are then
     * refreshed from the server.
     */
    override fun onAttach() {
        reloadTags()

        if (!EventCache.isDemoEvent(event)) {
            fetchRemoteTags()
        }
    }

    /**
     * The view's list is always replaced (append = false) by the repository's tags for this event
     * and play mode, mapped with the event's sport type.
     */
    private fun reloadTags() {
        val tags = ArrayList<Tag>()
        val view = view
        if (view != null) {
            if (playMode == null) {
                throw IllegalStateException("Set play mode before retrieving tags.")
            }
            val streams = tagsHelper.getStreams(event.uniqueId,
                playMode!!.name)

            for (streamModel in streams) {
                val presentationModel = TagMapper.toPresentationModel(streamModel, event.sportType)
                tags.add(presentationModel)
            }
            view.showTags(tags, false)
        }
    }

    private fun fetchRemoteTags() {
        val view = this.view
        if (view != null && !EventCache.isDemoEvent(event)) {
            // Earlier fetches are cancelled so pages from an old run cannot store tags alongside
            // the new run.
            publicTagsUseCase?.unsubscribe()
            privateTagsUseCase?.unsubscribe()

            if (playMode == null) {
                throw IllegalStateException("Set play mode before retrieving tags.")
            }
            // The first page starts at offset 0 with at most FETCH_TAG_LIMIT tags.
            val useCase = GetTagsUseCase(tagsService, event.uniqueId, 0, FETCH_TAG_LIMIT,
                "public", playMode!!, factory.schedulerProvider)

            useCase.subscribe(GetTagsSubscriber(useCase, view))
            publicTagsUseCase = useCase

            if (!userIsAdmin) {
                val useCase1 = GetTagsUseCase(tagsService, event.uniqueId, 0, FETCH_TAG_LIMIT,
                    "private", playMode!!, factory.schedulerProvider)

                useCase1.subscribe(GetTagsSubscriber(useCase1, view))
                privateTagsUseCase = useCase1
            }
        }
    }

    /**
     * Only "public" and "private" update a tracked use case; any other permission leaves its
     * request unreachable by onDetach.
     */
    private fun fetchPage(eventId: String, permission: String, url: String) {
        val view = view
        if (view != null) {
            val useCase = GetTagsUseCase(tagsService, eventId, permission, playMode!!, url,
                    factory.schedulerProvider)

            useCase.subscribe(GetTagsSubscriber(useCase, view))

            when (permission) {
                "public" -> publicTagsUseCase = useCase
                "private" -> privateTagsUseCase = useCase
            }
        }
    }

    private fun processUpdateQueue() {
        val view = view
        if (view != null) {
            if (!updateInProgress) {
                // The head is polled before its contents are checked, so a use case whose tag or
                // stream type is null is removed and never run, and the flag stays false.
                val updateTagUseCase = updateQueue.poll()
                val tag = updateTagUseCase?.getTag()
                val streamType = tag?.streamType
                if (updateTagUseCase != null && tag != null && streamType != null) {
                    updateInProgress = true
                    updateTagUseCase.subscribe(
                        UpdateTagSubscriber(view, tag.sportType, streamType))
                }
            }
        }
    }

    private fun processAddQueue() {
        val view = view
        if (view != null) {
            if (!addInProgress) {
                // If an add is running, nothing is polled; the next item waits until
                // AddTagSubscriber finishes.
                val addTagUseCase = addQueue.poll()
                val tag = addTagUseCase?.getTag()
                val streamType = tag?.streamType
                if (addTagUseCase != null && tag != null && streamType != null) {
                    addInProgress = true
                    addTagUseCase.subscribe(AddTagSubscriber(view, tag.sportType, streamType))
                }
            }
        }
    }

    private fun processDeleteQueue() {
        val view = view
        if (view != null) {
            if (!deleteInProgress) {
                // Deletes need no tag data, so any polled use case is started.
                val deleteTagUseCase = deleteQueue.poll()
                if (deleteTagUseCase != null) {
                    deleteInProgress = true
                    deleteTagUseCase.subscribe(DeleteTagSubscriber(view))
                }
            }
        }
    }

    // The first page replaces the cached tags of this event, permission and stream type
    private fun storeTags(streams: List<TagModel>, hasPrevious: Boolean,
        eventId: String, permission: String, streamType: StreamType) {
        // Only the first page (no prev link) clears the stored tags for this event, permission and
        // stream type. For example, page one clears and stores 50 tags, and page two, which has a
        // prev link, adds its tags to them.
        if (!hasPrevious) {
            tagsHelper.removeStreams(eventId, permission, streamType.name)
        }
        tagsHelper.addStreams(streams)
    }

    /**
     * The use case supplies the event id, permission and play mode used to store each page it
     * returns.
     */
    private inner class GetTagsSubscriber(
        private val useCase: GetTagsUseCase,
        errorView: BaseView
    ) : ErrorSubscriber<Any>(errorView, "GetTagsSubscriber", factory.errorProcessor) {

        override fun onNext(o: Any) {
            handleTagsPage(o as MappedResponse<List<TagModel>>)
        }

        fun handleTagsPage(item: MappedResponse<List<TagModel>>) {
            val links = item.links
            val previousUrl = links.prev
            val nextUrl = links.next

            storeTags(item.mappedObject, previousUrl != null, useCase.getEventId(),
                useCase.getPermission(), useCase.getPlayMode())
            // The view is reloaded after every page, so the list grows as pages arrive.
            reloadTags()
            // This passes the number of tags in this page only, not the total stored.
            view?.setTagCount(item.mappedObject.size)
            if (nextUrl != null) {
                // Each page with a next link starts another request; the chain stops at the first
                // page without one.
                fetchPage(useCase.getEventId(), useCase.getPermission(), nextUrl)
            }
        }

        override fun onCompleted() {

        }

    }

    private inner class AddTagSubscriber internal constructor(errorView: BaseView,
        private val sportType: SportType, private val streamType: String) : ErrorSubscriber<Any>
        (errorView, "AddTagSubscriber", factory.errorProcessor, true) {

        override fun onNext(o: Any) {
            handleAddedTag(o as TagEntityFull)
        }

        fun handleAddedTag(item: TagEntityFull) {
            val data = item.data!!
            val tag = TagMapper.fromServerApi(data, streamType, sportType)
            view?.showAddedTag(tag)
            addInProgress = false
            // For example, with three adds queued, each success starts the next one, and only
            // after the third does the list get refetched.
            if (addQueue.size > 0) {
                processAddQueue()
            } else {
                fetchRemoteTags()
            }
        }

        /**
         * A failure clears the flag but does not poll the queue, so the remaining adds start on
         * the next addTag call.
         */
        override fun onError(e: Throwable) {
            super.onError(e)
            addInProgress = false
            fetchRemoteTags()
        }

        override fun onCompleted() {}
    }

    private inner class UpdateTagSubscriber internal constructor(errorView: BaseView,
        private val sportType: SportType, private val streamType: String) : ErrorSubscriber<Any>
        (errorView, "UpdateTagSubscriber", factory.errorProcessor, true) {

        override fun onNext(o: Any) {
            handleUpdatedTag(o as TagEntityFull)
        }

        fun handleUpdatedTag(item: TagEntityFull) {
            val data = item.data!!
            val tag = TagMapper.fromServerApi(data, streamType, sportType)
            view?.showUpdatedTag(tag)
            updateInProgress = false
            // This drains the queue the same way as adds; after the last update the list is
            // refetched.
            if (updateQueue.size > 0) {
                processUpdateQueue()
            } else {
                fetchRemoteTags()
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            updateInProgress = false
            fetchRemoteTags()
        }
    }

    private inner class DeleteTagSubscriber internal constructor(errorView: BaseView) :
        ErrorSubscriber<Any>(errorView, "DeleteTagSubscriber", factory.errorProcessor, true) {

        override fun onNext(result: Any) {
            // A delete emits no data; the cast to Unit holds only if the use case emits Unit.
            handleDeletedTag(result as Unit)
        }

        fun handleDeletedTag(result: Unit) {
            // As with adds and updates, the next delete runs only after this one has emitted.
            deleteInProgress = false
            if (deleteQueue.size > 0) {
                processDeleteQueue()
            } else {
                fetchRemoteTags()
            }
        }

        override fun onError(e: Throwable) {
            super.onError(e)
            deleteInProgress = false
            fetchRemoteTags()
        }

        override fun onCompleted() {

        }
    }

    companion object {

        /**
         * This is the page size for the first request of each fetch; later pages follow the
         * server's next link.
         */
        private const val FETCH_TAG_LIMIT = 50
    }


}
