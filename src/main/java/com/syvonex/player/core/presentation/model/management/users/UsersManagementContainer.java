/*
 * Holds one page of users to manage, together with their metadata and the pagination links for
 * moving between pages. It is a plain holder that can be filled either through the three-argument
 * constructor or through the setters.
 */
package com.syvonex.player.core.presentation.model.management.users;

import com.syvonex.player.core.presentation.model.PaginationLinks;

import java.util.List;

public class UsersManagementContainer
{
    private List<UserToManage> userToManageList;

    private UsersMetadata usersMetadata;

    private PaginationLinks paginationLinks;

    /**
     * Leaves the list, metadata and links all null, so the getters return null until the matching
     * setter has been called.
     */
    public UsersManagementContainer(){}

    public UsersManagementContainer(List<UserToManage> userToManageList, UsersMetadata usersMetadata, PaginationLinks paginationLinks)
    {
        // Stores the caller's list reference itself, so later changes to that list show up through
        // getUserToManageList.
        this.userToManageList = userToManageList;
        this.usersMetadata = usersMetadata;
        this.paginationLinks = paginationLinks;
    }

    public PaginationLinks getPaginationLinks()
    {
        return paginationLinks;
    }

    public void setPaginationLinks(PaginationLinks paginationLinks)
    {
        this.paginationLinks = paginationLinks;
    }

    public List<UserToManage> getUserToManageList()
    {
        return userToManageList;
    }

    public void setUserToManageList(List<UserToManage> userToManageList)
    {
        this.userToManageList = userToManageList;
    }

    public UsersMetadata getUsersMetadata()
    {
        return usersMetadata;
    }

    public void setUsersMetadata(UsersMetadata usersMetadata)
    {
        this.usersMetadata = usersMetadata;
    }
}
