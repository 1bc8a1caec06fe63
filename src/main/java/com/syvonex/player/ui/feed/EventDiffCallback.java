/*
 * Supplies DiffUtil with two event lists so a RecyclerView adapter can work out the changes
 * between an old and a new feed snapshot. Two entries count as the same item when their unique IDs
 * are equal. DiffUtil only asks areContentsTheSame for pairs that already matched by ID, and that
 * check defers to Event#areSame. Both lists are kept by reference, not copied.
 */
package com.syvonex.player.ui.feed;

import android.support.v7.util.DiffUtil;

import com.syvonex.player.core.presentation.model.Event;
import com.syvonex.player.core.util.SystemUtils;

import java.util.List;

/*
* Items are matched by their unique ID, contents are compared with Event#areSame.
* */
public class EventDiffCallback extends DiffUtil.Callback {

    public static final String TAG = "a";

    private final List<Event> oldList;
    private final List<Event> newList;

    public EventDiffCallback(List<Event> oldEvents, List<Event> newEvents) {
        this.oldList = oldEvents;
        SystemUtils.checkNotNull(oldEvents, "List cannot be null");

        this.newList = newEvents;
        SystemUtils.checkNotNull(oldEvents, "List cannot be null");
    }

    @Override
    public boolean areItemsTheSame(int oldItemPosition, int newItemPosition) {
        final Event oldItem = oldList.get(oldItemPosition);
        final Event newItem = newList.get(newItemPosition);

        // IDs are compared with equals, so a null unique ID on the old item throws here.
        return oldItem.getUniqueId().equals(newItem.getUniqueId());
    }

    @Override
    public boolean areContentsTheSame(int oldItemPosition, int newItemPosition) {
        final Event oldItem = oldList.get(oldItemPosition);
        final Event newItem = newList.get(newItemPosition);

        return oldItem.areSame(newItem);
    }

    @Override
    public int getNewListSize() {
        return newList.size();
    }

    @Override
    public int getOldListSize() {
        return oldList.size();
    }
}
