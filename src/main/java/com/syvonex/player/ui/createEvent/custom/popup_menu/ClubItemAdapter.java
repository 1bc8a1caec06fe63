/*
 * A list adapter showing club names in simple_pop_up_menu rows. The clubs are copied into an
 * internal list when the adapter is built, and getView reuses rows through a holder kept in each
 * row's tag.
 */
package com.syvonex.player.ui.createEvent.custom.popup_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvonex.player.ui.createEvent.picker.clubpicker.ClubListItem;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

public class ClubItemAdapter extends BaseAdapter{

    private final LayoutInflater inflater;
    /**
     * Filled once in the constructor, so later changes to the caller's list do not show up here.
     */
    private final List<ClubListItem> items = new ArrayList<>();

    public ClubItemAdapter(Context context, final List<ClubListItem> clubItems) {
        // A null list throws NullPointerException from addAll.
        items.addAll(clubItems);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return getClubItem(position);
    }

    public ClubListItem getClubItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0, so ids cannot tell rows apart.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ClubListItem item = items.get(position);
        ClubItemHolder holder;

        // A holder is made only when a row is inflated; a recycled row is expected to carry a
        // ClubItemHolder tag, and any other tag fails the cast.
        if (convertView == null) {
            holder = new ClubItemHolder();
            convertView = inflater.inflate(
                    R.layout.simple_pop_up_menu, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);

            convertView.setTag(holder);
        } else {
            holder = (ClubItemHolder) convertView.getTag();
        }
        // The name is set on every bind, so a recycled row never keeps the previous club's name.
        holder.nameView.setText(item.getName());
        return convertView;
    }

    private static class ClubItemHolder {

        public TextView nameView;
    }
}
