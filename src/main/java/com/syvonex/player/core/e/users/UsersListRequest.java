/*
 * Loads one page of a club's users from UserApi and turns it into a UsersManagementContainer. The
 * container holds the user list, the approved and pending counts, and next and previous links. The
 * first constructor queries by search, page, status and sort. The second follows a page id encoded
 * with ApiHelperImpl.ClipIdEncoder. Both the choice of call and the request are made inside defer,
 * so they happen at subscription time, not when buildObservable is called.
 */
package com.syvonex.player.core.e.users;

import com.syvonex.player.core.api.model.PaginationEntity;
import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.api.model.users.UsersEntity;
import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelperImpl;
import com.syvonex.player.core.subscriber.ApiUseCase;
import com.syvonex.player.core.presentation.model.PaginationLinks;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;
import com.syvonex.player.core.presentation.model.management.users.UsersManagementContainer;
import com.syvonex.player.core.presentation.model.management.users.UsersMetadata;
import com.syvonex.player.core.presentation.model.mapper.UserMapper;

import java.util.ArrayList;
import java.util.List;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Func0;
import rx.functions.Func1;

public class UsersListRequest extends ApiUseCase<UserApi> {

    public final String clubId;
    public final int page;
    public final String search;
    private static final String TAG = "c";
    private final String status;
    private final String sort;
    /**
     * When this is non-null, buildObservable takes the getUsersPage path and ignores page, search,
     * status and sort.
     */
    private final String encodedId;

    public UsersListRequest(UserApi service, int page, String search, String clubId, String status, String sort) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.page = page;
        this.search = search;
        this.clubId = clubId;
        this.encodedId = null;
        this.status = status;
        this.sort = sort;
    }

    /**
     * Used to follow a page id. Page 0, an empty search and null status and sort are set only to
     * fill the final fields, because the getUsersPage path does not read them.
     */
    public UsersListRequest(UserApi service, String clubId, String encodedId) {
        super(rx.schedulers.Schedulers.io(), AndroidSchedulers.mainThread(), service);
        this.encodedId = encodedId;
        this.page = 0;
        this.search = "";
        this.clubId = clubId;
        this.status = null;
        this.sort = null;
    }

    @Override
    protected Observable<UsersManagementContainer> buildObservable() {
        return Observable.defer(new Func0<Observable<UsersManagementContainer>>() {
            @Override
            public Observable<UsersManagementContainer> call() {
                // A non-null encodedId selects getUsersPage with the id encoded. Otherwise the
                // query fields go to getClubUsers.
                final Observable<UsersEntity> usersObservable = encodedId != null ?
                        service.getUsersPage(ApiHelperImpl.ClipIdEncoder.encode(encodedId)) :
                        service.getClubUsers(clubId, search, page, status, sort);
                return usersObservable.map(new Func1<UsersEntity, UsersManagementContainer>() {
                    @Override
                    public UsersManagementContainer call(UsersEntity usersEntity) {
                        final UsersManagementContainer usersContainer = new UsersManagementContainer();
                        final List<UserToManage> pendingUsers = new ArrayList<>();
                        final List<UserToManage> existingUsers = new ArrayList<>();
                        // A null data array skips the loop, so the container still gets an empty
                        // list rather than null.
                        if (usersEntity.getData() != null) {
                            for (UserEntity userData : usersEntity.getData()) {
                                // Each entry is mapped together with clubId, and any entry for
                                // which UserMapper returns null is dropped from both lists.
                                final UserToManage user = UserMapper.fromServerApi(userData, clubId);

                                if (user != null) {
                                    // Splitting and then rejoining keeps each group's server
                                    // order. For example, server order A existing, B pending, C
                                    // existing becomes B, A, C.
                                    if (user.isPending()) {
                                        pendingUsers.add(user);
                                    } else {
                                        existingUsers.add(user);
                                    }
                                }
                            }
                        }
                        // Pending users are listed before the others.
                        pendingUsers.addAll(existingUsers);
                        usersContainer.setUserToManageList(pendingUsers);
                        final UsersEntity.Meta meta = usersEntity.getMeta();
                        // Without meta, no UsersMetadata is set on the container.
                        if (meta != null) {
                            usersContainer.setUsersMetadata(new UsersMetadata(meta.getApproved(), meta.getPending()));
                        }
                        final PaginationEntity usersLink = usersEntity.getLinks();
                        // Both the links object and its pagination must be present before next or
                        // prev is read.
                        if (usersLink != null && usersLink.getPagination() != null) {
                            final String next = usersLink.getPagination().getNext();
                            final String prev = usersLink.getPagination().getPrev();
                            // Links are set only when at least one of next or prev exists, so a
                            // response with neither leaves the pagination links unset.
                            if (next != null || prev != null) {
                                usersContainer.setPaginationLinks(new PaginationLinks(next, prev));
                            }
                        }
                        return usersContainer;
                    }
                });
            }
        });
    }
}
