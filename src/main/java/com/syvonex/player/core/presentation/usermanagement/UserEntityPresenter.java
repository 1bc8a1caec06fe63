/*
 * Fetches one user within a club and, on success, tells a UserEntityView to show that user. The
 * constructor builds the UserApi service and a single UserRequest from user.userId and the club
 * id. onAttach subscribes a new UserEntitySubscriber to that same request, and onDetach
 * unsubscribes it and drops the view.
 */
package com.syvonex.player.core.presentation.usermanagement;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.model.user.UserEntity;
import com.syvonex.player.core.util.SystemUtils;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.presentation.model.management.users.UserToManage;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.users.UserRequest;

public class UserEntityPresenter implements Presenter {
    private UserEntityView view;
    private final ErrorProcessor scheduler;
    private final UserToManage user;
    private final UserRequest entityRequest;

    /**
     * user must be non-null here, because its userId is read to build the request.
     */
    public UserEntityPresenter(ServiceLocator factory, UserEntityView view, UserToManage user, String clubId) {
        SystemUtils.checkNotNull(view, "View cannot be null in constructor");
        SystemUtils.checkNotNull(factory, "Factory can not be null");
        this.user = user;
        this.view = view;
        ApiHelper apiConfig = factory.getApiHelper();
        String apiTag = factory.getAuthStorage().getAccessToken();
        scheduler = factory.getErrorProcessor();
        UserApi apiService = factory.getApiClientFactory().createService(apiConfig, UserApi.class, apiTag, GsonHolder.INSTANCE.getGson());
        entityRequest = new UserRequest(apiService, user.userId, clubId);
    }

    @Override
    public void onAttach() {
        // Each attach adds a new subscriber to the one request built in the constructor.
        if (view != null) {
            entityRequest.subscribe(new UserEntitySubscriber(view, user, scheduler));
        }
    }

    @Override
    public void onDetach() {
        if (entityRequest != null) {
            entityRequest.unsubscribe();
        }
        view = null;
    }

    /**
     * Static, so it holds no presenter reference. The tag and ErrorProcessor are passed in, and an
     * extra true flag goes to ErrorSubscriber.
     */
    private static class UserEntitySubscriber extends ErrorSubscriber {

        private UserEntityView view;
        final UserToManage user;

        UserEntitySubscriber(UserEntityView view, UserToManage user, ErrorProcessor scheduler) {
            super(view, UserEntityPresenter.getTag(), scheduler, true);
            this.view = view;
            this.user = user;
        }

        @Override
        public void onNext(Object o) {
            UserEntity entity = (UserEntity) o;
            handleEntity(entity);
        }

        /**
         * The fetched UserEntity is not read; its arrival only triggers showing the UserToManage
         * the presenter was built with.
         */
        public void handleEntity(UserEntity entity){

            if (this.view == null){
                return;
            }

            this.view.showUser(user);

        }

    }

    private static final String TAG = "c";

    static String getTag(){
        return TAG;
    }

}
