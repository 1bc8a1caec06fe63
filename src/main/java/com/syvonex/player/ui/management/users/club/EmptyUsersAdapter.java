/*
 * Stands in for the member list while there are no members to show. It always reports one row, a
 * text view showing the message given to the constructor. setUsers and removeUserAt do nothing,
 * and getUserPosition always returns -1, so the fragment's range checks skip every user until
 * another adapter replaces this one.
 */
package com.syvonex.player.ui.management.users.club;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.List;

import syvonex.socialgoal.R;

public class EmptyUsersAdapter extends ClubUsersAdapter<RecyclerView.ViewHolder> {

    private final String emptyMessage;

    public EmptyUsersAdapter(String emptyMessage) {
        this.emptyMessage = emptyMessage;
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        bindEmptyView((EmptyViewHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createEmptyViewHolder(parent, viewType);
    }

    @Override public void setUsers(List<UserToManage> users) {

    }

    @Override public int getItemCount() {
        // Always one row. In MembersFragment's append path, for example, the count is 1 before and
        // after setUsers, so the inserted range is 0 items.
        return 1;
    }

    @Override public int getUserPosition(String userId) {
        return -1;
    }

    @Override public void removeUserAt(int position) {

    }

    public void bindEmptyView(EmptyViewHolder holder, int position) {
        holder.emptyView.setText(emptyMessage);
    }

    public EmptyViewHolder createEmptyViewHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        View view = inflater.inflate(R.layout.layout_empty_recycler_view, parent, false);
        return new EmptyViewHolder(view);
    }

    static class EmptyViewHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.empty_text_view)
        TextView emptyView;

        public EmptyViewHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
