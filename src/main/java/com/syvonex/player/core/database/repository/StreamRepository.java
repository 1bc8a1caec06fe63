package com.syvonex.player.core.database.repository;

import com.syvonex.player.core.model.StreamModel;

import java.util.List;

/**
 * Storage for StreamModel, looked up by eventId and streamType. Removal can also filter by
 * permission or by a single id.
 */
public interface StreamRepository {


    List<StreamModel> getStreams(String eventId, String streamType);


    void addStream(final StreamModel stream);


    void removeStream(final String id);


    void removeStreams(String eventId, String permission, String streamType);


    void addStreams(final List<StreamModel> streams);


    void saveStream(final StreamModel stream);


}
