/*
 * Sends approve or reject actions for a user in one club and reports the outcome to a
 * UserApprovalView. Each action builds a fresh UserApi service from the stored ServiceLocator and
 * access token. It then starts an ApproveUserRequest carrying the action string and keeps it in a
 * list until its ApproveRejectSubscriber sees completion or an error. onDetach unsubscribes and
 * drops every request still in that list, and onAttach starts nothing.
 */
package com.syvonex.player.core.presentation.usermanagement;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.users.ApproveUserRequest;

import java.util.ArrayList;
import java.util.List;
import java.util.ListIterator;

public class UserApprovalPresenter implements Presenter {

    private final String clubId;
    private  final String apiTag;
    private UserApprovalView view;
    private final ApiHelper apiConfig;
    private List<UseCase> subscriptions = new ArrayList<>(); //All running subscriptions.
    /**
     * Kept so each action and each subscriber can reach the API client factory and the
     * ErrorProcessor.
     */
    private final ServiceLocator factory;

    public UserApprovalPresenter(UserApprovalView view, ServiceLocator factory, String clubId) {
        SystemUtils.checkNotNull(view, "View cannot be null in constructor");
        SystemUtils.checkNotNull(factory, "Factory can not be null");
        this.clubId = clubId;
        apiTag = factory.getAuthStorage().getAccessToken();
        this.view = view;
        this.apiConfig = factory.getApiHelper();
        this.factory = factory;
    }

    /**
     * Both actions ignore calls while view is null. user.userId identifies the target, and the
     * same user object is handed back to the view when the result arrives.
     */
    public void approve(UserToManage user) {
        if (view !=null) {
            UserApi apiService = factory.getApiClientFactory().createService(apiConfig, UserApi.class, apiTag, GsonHolder.INSTANCE.getGson());
            ApproveUserRequest approveRequest = new ApproveUserRequest(apiService, clubId, user.userId, "approve");
            approveRequest.subscribe(new ApproveRejectSubscriber(view, approveRequest, user));
            subscriptions.add(approveRequest);
        }
    }

    public void reject(UserToManage user) {
        if (view !=null) {
            UserApi apiService = factory.getApiClientFactory().createService(apiConfig, UserApi.class, apiTag, GsonHolder.INSTANCE.getGson());
            ApproveUserRequest approveRequest = new ApproveUserRequest(apiService, clubId, user.userId, "reject");
            approveRequest.subscribe(new ApproveRejectSubscriber(view, approveRequest, user));
            subscriptions.add(approveRequest);
        }
    }

    @Override
    public void onAttach() {

    }

    @Override
    public void onDetach() {
        // Uses the iterator's own remove so entries can be dropped while walking the list without
        // a ConcurrentModificationException.
        ListIterator<UseCase> iterator = subscriptions.listIterator();
        while(iterator.hasNext()) {
            iterator.next().unsubscribe();
            iterator.remove();
        }
    }

    private class ApproveRejectSubscriber extends ErrorSubscriber{

        private final UseCase subscription;
        private UserApprovalView view;
        private final UserToManage user;

        /**
         * Keeps its request so it can remove exactly that entry from subscriptions, and keeps the
         * user so the view learns which user the result is for.
         */
        ApproveRejectSubscriber(UserApprovalView view, UseCase subscription, UserToManage user) {
            super(view, "ApproveRejectSubscriber", factory.getErrorProcessor());
            this.view = view;
            this.subscription = subscription;
            this.user = user;
        }

        @Override
        public void onCompleted() {
            subscriptions.remove(subscription);
        }

        @Override
        public void onError(Throwable e) {
            super.onError(e);
            subscriptions.remove(subscription);
        }

        /**
         * The emitted item must be a String. Only the exact values approve and reject reach the
         * view, and any other value is ignored.
         */
        @Override
        public void onNext(Object o) {
            String result = (String) o;
            dispatchResult(result);
        }

        public void dispatchResult(String result){
            if (view != null){
                if ("approve".equals(result)) {
                    view.approve(user);
                } else if ("reject".equals(result)) {
                    view.reject(user);
                }
            }
        }
    }

}
