/*
 * A list adapter that shows each permission as a text label in a simple_pop_up_menu row. The
 * label's string resource comes from PermissionLabels; when it equals the invalid id, the row text
 * is cleared. Permissions are copied into an internal list at construction, and rows are reused
 * through a holder stored in each row's tag.
 */
package com.syvonex.player.ui.createEvent.custom.popup_menu;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.syvonex.player.core.presentation.model.Permission;
import com.syvonex.player.ui.createEvent.PermissionLabels;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

public class PermissionAdapter extends BaseAdapter {

    private final LayoutInflater inflater;
    /**
     * Copied from the constructor's list, so later changes to that list are not seen.
     */
    private final List<Permission> permissions = new ArrayList<>();

    public PermissionAdapter(Context context, final List<Permission> permissions) {
        // Passing null throws NullPointerException from addAll.
        this.permissions.addAll(permissions);
        inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return permissions.size();
    }

    @Override
    public Object getItem(int position) {
        return getPermission(position);
    }

    public Permission getPermission(int position) {
        return permissions.get(position);
    }

    @Override
    public long getItemId(int position) {
        // All rows share id 0.
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final Permission permission = permissions.get(position);
        // The label is looked up on every bind through PermissionLabels.INSTANCE.
        int labelResource = PermissionLabels.INSTANCE.labelFor(permission);
        PermissionViewHolder holder;

        // A holder is created only on inflation; a recycled row must carry a PermissionViewHolder
        // tag.
        if (convertView == null) {
            holder = new PermissionViewHolder();
            convertView = inflater.inflate(
                    R.layout.simple_pop_up_menu, parent, false);
            holder.nameView = (TextView) convertView.findViewById(R.id.item_name);

            convertView.setTag(holder);
        } else {
            holder = (PermissionViewHolder) convertView.getTag();
        }
        // When there is no label the text is cleared, so a recycled row does not keep the
        // previous row's text.
        if (labelResource != PermissionLabels.INSTANCE.getInvalidResId())
            holder.nameView.setText(labelResource);
        else
            holder.nameView.setText(null);
        return convertView;
    }

    private static class PermissionViewHolder {

        public TextView nameView;
    }
}
