package com.syvonex.player.core.model;

import io.realm.RealmObject;

/**
 * A stored share id of a cut clip, keyed by the clip. Field names are those of the
 * "ShareEventIdModel" realm schema.
 */
public class ClipCacheModel extends RealmObject {

    private String key;
    private String cutClipUniqueId;
}
