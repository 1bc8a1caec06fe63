/*
 * A list adapter showing connected-system names in simple_pop_up_menu rows. Systems are copied
 * into an internal list at construction, and getView reuses rows through a holder stored in each
 * row's tag, setting the name on each bind.
 */
package com.syvonex.player.ui.createEvent.custom.popup_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvonex.player.core.api.model.events.ConnectedSystemData;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

public class ConnectedSystemAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Filled only by the constructor; changes to the caller's list afterwards are not reflected.
     */
    private final List<ConnectedSystemData> systems = new ArrayList<>();

    public ConnectedSystemAdapter(Context context, final List<ConnectedSystemData> systems) {
        // Throws NullPointerException when the given list is null.
        this.systems.addAll(systems);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return systems.size();
    }

    @Override
    public Object getItem(int position) {
        return getSystem(position);
    }

    public ConnectedSystemData getSystem(int position) {
        return systems.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Constant id 0 for every position, so ids carry no identity.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ConnectedSystemData system = systems.get(position);
        ConnectedSystemViewHolder holder;

        // Only a new row gets a fresh holder; a recycled row must already hold a
        // ConnectedSystemViewHolder tag, or the cast fails.
        if (convertView == null) {
            holder = new ConnectedSystemViewHolder();
            convertView = inflater.inflate(
                    R.layout.simple_pop_up_menu, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);

            convertView.setTag(holder);
        } else {
            holder = (ConnectedSystemViewHolder) convertView.getTag();
        }
        // Written on every call, so reused rows show the current system's name.
        holder.nameView.setText(system.getName());
        return convertView;
    }

    private static class ConnectedSystemViewHolder {

        public TextView nameView;
    }
}
