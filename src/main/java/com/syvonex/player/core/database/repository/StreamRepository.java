package com.syvonex.player.core.database.repository;

import com.syvonex.player.core.model.TagModel;

import java.util.List;

/**
 * Storage for TagModel, looked up by eventId and streamType. Removal can also filter by
 * permission or by a single id.
 */
public interface StreamRepository {


    List<TagModel> getStreams(String eventId, String streamType);


    void addStream(final TagModel stream);


    void removeStream(final String id);


    void removeStreams(String eventId, String permission, String streamType);


    void addStreams(final List<TagModel> streams);


    void saveStream(final TagModel stream);


}
