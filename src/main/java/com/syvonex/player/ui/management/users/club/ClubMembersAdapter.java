/*
 * Shows club members as rows. Each row has a name, an approve button that appears only for pending
 * members, and a button that rejects a pending member or removes a joined one; taps go to a
 * MemberActionListener. The adapter keeps its own list, filled from the constructor. setUsers
 * appends to it and removeUserAt deletes from it, and neither sends RecyclerView notifications, so
 * the caller must send the matching notify call afterwards.
 */
package com.syvonex.player.ui.management.users.club;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.syvonex.player.core.presentation.model.management.users.UserToManage;

import java.util.ArrayList;
import java.util.List;

import syvonex.socialgoal.R;

class ClubMembersAdapter extends ClubUsersAdapter<RecyclerView.ViewHolder> {

    /**
     * A separate list: adding or removing entries here does not change the list passed to the
     * constructor.
     */
    private final List<UserToManage> members = new ArrayList();
    /**
     * Null until setMemberActionListener is called; taps on either button do nothing while it is
     * null.
     */
    private MemberActionListener listener;

    ClubMembersAdapter(List<UserToManage> members) {
        this.members.addAll(members);
    }

    @Override public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The cast holds because onCreateViewHolder only ever creates ClubMemberHolder rows.
        bindMemberHolder((ClubMemberHolder) holder, position);
    }

    @Override public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return createMemberHolder(parent, viewType);
    }

    @Override public void setUsers(List<UserToManage> users) {
        // Appends rather than replaces, so pages pile up in order. Duplicate users are not
        // filtered out.
        members.addAll(users);
    }

    @Override public int getItemCount() {
        return members.size();
    }

    @Override public int getUserPosition(String userId) {
        // Linear search by userId that returns the first match, or -1 when the user is not listed.
        // equals is called on the stored id, so a stored null id would throw.
        for (int i = 0; i < members.size(); i++) {
            if (members.get(i).userId.equals(userId)) {
                return i;
            }
        }
        return -1;
    }

    public void bindMemberHolder(ClubMemberHolder holder, int position) {
        final UserToManage user = members.get(position);

        holder.userName.setText(user.username);
        // Rows are recycled, so both branches set visibility explicitly. Otherwise a row reused
        // from a pending member would still show approve for a joined one.
        if (user.isPending()) {
            holder.approve.setVisibility(View.VISIBLE);
            holder.approve.setOnClickListener(new View.OnClickListener() {
                @Override public void onClick(View view) {
                    if (listener != null) {
                        listener.approveUser(user);
                    }
                }
            });
            holder.action.setVisibility(View.VISIBLE);
        } else {
            holder.action.setVisibility(View.GONE);
            holder.approve.setVisibility(View.GONE);
        }

        // One button serves both cases. The click handler checks isPending again at tap time, so
        // the action follows the user's status when tapped, not when bound.
        holder.reject.setText(user.isPending() ? R.string.members_label_reject : R.string.members_label_remove);
        holder.reject.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View view) {
                if (listener != null) {
                    if (user.isPending()) {
                        listener.rejectUser(user);
                    } else {
                        listener.removeUser(user);
                    }
                }
            }
        });

    }

    public ClubMemberHolder createMemberHolder(ViewGroup parent, int i) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // attachToRoot is false because the RecyclerView attaches rows itself. The parent is still
        // passed so the row's layout params are resolved.
        View view = inflater.inflate(R.layout.layout_new_invitations_row, parent, false);
        return new ClubMemberHolder(view);
    }

    @Override public void removeUserAt(int position) {
        // Throws on a position outside the list. MembersFragment checks the range before calling
        // this.
        members.remove(position);
    }

    public void setMemberActionListener(MemberActionListener listener){
        this.listener = listener;
    }

    static class ClubMemberHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.user_name)
        TextView userName;
        @BindView(R.id.action)
        TextView action;
        @BindView(R.id.approve)
        Button approve;
        @BindView(R.id.reject)
        Button reject;


        ClubMemberHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }
}
