/*
 * Abstract RecyclerView adapter base for club user lists that adds three operations: replacing the
 * whole list, removing one entry by index, and finding a user's position by id.
 */
package com.syvonex.player.ui.management.users.club;

import android.support.v7.widget.RecyclerView;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.List;

public abstract class ClubUsersAdapter<T extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<T> {
    public abstract void setUsers(List<UserToManage> users);

    public abstract void removeUserAt(int index);

    public abstract int getUserPosition(String userId);
}
