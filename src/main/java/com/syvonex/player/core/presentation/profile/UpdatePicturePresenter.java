/*
 * Uploads the picture at a given path when attached and hands the updated user entity to a
 * listener. onAttach builds an API with the stored access token, cancels any earlier upload and
 * starts a new one, so every attach sends the picture again. A result reaches the base
 * ErrorSubscriber first and then the listener, while errors stay with ErrorSubscriber handling for
 * the given view.
 */
package com.syvonex.player.core.presentation.profile;

import com.syvonex.player.core.api.UserApi;
import com.syvonex.player.core.api.environment.ApiHelper;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.user.UpdatePictureData;
import com.syvonex.player.core.api.model.user.UserInfoEntity;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.e.profile.UpdatePictureRequest;

public class UpdatePicturePresenter implements Presenter {

  private final ApiHelper apiProvider;
  private final BaseView view;

  private final ServiceLocator factory;
  private UpdatePictureRequest currentRequest;
  private final String picturePath;
  private final String accountId;
  private PictureUpdateListener listener;

  public UpdatePicturePresenter(ServiceLocator context, BaseView view, String picturePath, PictureUpdateListener listener) {

      accountId = context.getAuthStorage().getAccessToken();
      this.view = view;
      this.apiProvider = context.getApiHelper();
      this.picturePath = picturePath;
      this.listener = listener;
      this.factory = context;

  }

  @Override
  public void onDetach() {
    // Relies on onAttach having run, since currentRequest is only assigned there.
    currentRequest.unsubscribe();
  }

  @Override
  public void onAttach() {
    new UpdatePictureData().setPicture(picturePath);
    UserApi userApi = factory.getApiClientFactory().createApi(apiProvider, UserApi.class, accountId, GsonHolder.INSTANCE.getGson());
    if (currentRequest != null) {
      currentRequest.unsubscribe();
    }
    currentRequest = new UpdatePictureRequest(userApi, picturePath);
    currentRequest.subscribe(new ErrorSubscriber(view, "UpdatePicturePresenter", factory.getErrorProcessor()) {
      @Override
      public void onNext(Object userInfo) {
        handlePicture((UserInfoEntity) userInfo);
      }

      public void handlePicture(final UserInfoEntity userInfo) {
        super.onNext(userInfo);
        // The listener is called only on a result; a failed upload never reaches it.
        listener.onPictureUpdated(userInfo);
      }
    });
  }

  public interface PictureUpdateListener {
    void onPictureUpdated(UserInfoEntity user);
  }
}
