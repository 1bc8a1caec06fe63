/*
 * Copies a highlight's active flag, id, name and URL between the presentation Highlight, the
 * stored HighlightModel and the server's HighlightEntity; EventMapper calls these when it maps an
 * event's highlights.
 */
package com.syvonex.player.core.presentation.model.mapper

import com.syvonex.player.core.api.model.events.EventEntity
import com.syvonex.player.core.model.HighlightModel
import com.syvonex.player.core.presentation.model.event.Highlight

object HighlightMapper {

    fun fromEvent(highlight: Highlight): HighlightModel {
        return HighlightModel().apply {
            isActive = highlight.isActive
            highlightId = highlight.id
            name = highlight.name
            url = highlight.url
        }
    }

    /**
     * Highlight's constructor is called by position as url, name, id, active flag, and
     * fromServerToEvent uses the same order, so a change to that constructor must be matched in
     * both places.
     */
    fun fromModel(model: HighlightModel): Highlight {
        return Highlight(
            model.url,
            model.name,
            model.highlightId,
            model.isActive
        )
    }

    fun fromServer(highlightEntity: EventEntity.HighlightEntity): HighlightModel {
        val highlightModel = HighlightModel()
        highlightModel.isActive = highlightEntity.isActive
        highlightModel.highlightId = highlightEntity.id
        highlightModel.name = highlightEntity.name
        highlightModel.url = highlightEntity.url
        return highlightModel
    }

    fun fromServerToEvent(highlightEntity: EventEntity.HighlightEntity): Highlight {
        return Highlight(
            highlightEntity.url,
            highlightEntity.name,
            highlightEntity.id,
            highlightEntity.isActive
        )
    }
}
