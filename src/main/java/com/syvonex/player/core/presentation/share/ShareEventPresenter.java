/*
 * Resolves a share id into an event and asks the view to open it. The request is built once in the
 * constructor from an API using the given auth id; onAttach subscribes to it and shows loading,
 * and onDetach hides loading, cancels it and drops the view. A successful response whose fetched
 * URL is an events endpoint is parsed and opened with code 0. A 404, an unknown URL or an error
 * the build config does not handle shows a toast and opens null with code -1.
 */
package com.syvonex.player.core.presentation.share;

import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.util.Log;
import android.widget.Toast;

import com.syvonex.player.core.SyvonexApplicationCore;
import com.syvonex.player.core.Resources2;
import com.syvonex.player.core.ToastProvider;
import com.syvonex.player.core.api.ShareApi;
import com.syvonex.player.core.api.gson.GsonHolder;
import com.syvonex.player.core.api.model.events.GetEventEntity;
import com.syvonex.player.core.di.ServiceLocator;
import com.syvonex.player.core.error.ErrorProcessor;
import com.syvonex.player.core.presentation.BaseView;
import com.syvonex.player.core.presentation.Presenter;
import com.syvonex.player.core.subscriber.ErrorSubscriber;
import com.syvonex.player.core.subscriber.UseCase;
import com.syvonex.player.core.remote.request.StringRequest;
import com.syvonex.player.core.util.SystemUtils;

import java.io.IOException;
import java.net.HttpURLConnection;

import okhttp3.Request;
import okhttp3.ResponseBody;

import retrofit2.Response;

public class ShareEventPresenter implements Presenter {

  private static final String TAG = "g";

  private final @NonNull ErrorProcessor dataCache;

  private @Nullable ShareIdView view;

  private UseCase subscription;
  private ToastProvider messenger;

  public ShareEventPresenter(@NonNull ServiceLocator factory, @NonNull ShareIdView view, @NonNull String authId, @NonNull String shareId) {
    this.view = view;

    SystemUtils.checkNotNull(view, ShareIdView.class.getSimpleName());
    SystemUtils.checkNotNull(authId, "Token");
    SystemUtils.checkNotNull(shareId, "ShareId");
    SystemUtils.checkNotNull(factory, "CommonFactory");

    this.messenger = factory.getToastProvider();
    final ShareApi api = factory.getApiClientFactory().createApi(factory.getApiHelper(), ShareApi.class, authId, GsonHolder.INSTANCE.selectGson(false));
    this.dataCache = factory.getErrorProcessor();
    // Created once, so the same request object is subscribed on each onAttach and cancelled on
    // onDetach.
    this.subscription = new StringRequest(api, shareId);
  }

  @Override
  public void onDetach() {
    if (view != null) {
      // Detaching calls hideLoading before the request is dropped. The view is then cleared, so any
      // later callback takes the null-view branch.
      view.hideLoading();
    }
    subscription.unsubscribe();
    view = null;
  }

  @Override
  public void onAttach() {
    // view becomes null in onDetach, so attaching again after a detach ends here with a logged
    // error and a delayed failure toast.
    if (view == null) {
      Log.e(TAG, "Can't share event; GetShareIdView == null");
      messenger.showDelayed(Resources2.Strings.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18f);
      return;
    }

    subscription.subscribe(new ShareInfoSubscriber(view));
    view.showLoading();
  }

  private class ShareInfoSubscriber extends ErrorSubscriber {

    ShareInfoSubscriber(@Nullable BaseView view) {
      super(view, "ShareInfoSubscriber", dataCache, true);
    }

    @Override
    public void onCompleted() {
      super.onCompleted();
    }

    @Override
    public void onError(Throwable e) {
      // Errors only hide loading here; openEvent is not called on this path.
      super.onError(e);
      if (view != null) {
        view.hideLoading();
      }
    }

    @Override
    public void onNext(Object body) {
      handleResponse((Response) body);
    }

    public void handleResponse(Response<ResponseBody> response) {
      // After onDetach no view is left to open the event, so the result is dropped with a toast.
      if (view == null) {
        Log.e("ShareInfoSubscriber", " Can't generate deepLink for sharing; getShareIdView == null");
        messenger.showDelayed(Resources2.Strings.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18f);
        return;
      }

      if (response.isSuccessful() && response.raw() != null && !response.raw().isRedirect()) {
        String responseBody;
        // The network response's request carries the URL actually fetched, which after followed
        // redirects can differ from the one first asked for.
        Request request = response.raw().networkResponse().request();
        try {
          // A body read failure shows the failure toast and returns without opening anything.
          responseBody = response.body().string();
        } catch (IOException e) {
          e.printStackTrace();
          messenger.showDelayed(Resources2.Strings.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18f);
          Log.e("ShareInfoSubscriber", "Can't get response body; Can't show shared item");
          return;
        }

        String url = request.url().toString();
        // A URL ending in /api/v2/events/42 matches, while /api/v12/events/42 does not, since \d
        // takes a single digit.
        if (url.matches(".*api\\/v\\d\\/events\\/.*")) {
          com.google.gson.Gson gson = new com.google.gson.GsonBuilder().setDateFormat("yyy-MM-dd'T'HH:mm:ssZZZZZ").create();
          GetEventEntity event = gson.fromJson(responseBody, GetEventEntity.class);
          view.openEvent(event, 0);
        } else {
          Log.e("ShareInfoSubscriber", " Unknown redirection link; Can't handle properly; Skipping url = " + url);
          messenger.showDelayed(Resources2.Strings.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18f);
          view.openEvent(null, -1);
        }
      } else {
        Log.e("ShareInfoSubscriber", " Response error; Can't show shared info; code = " + response.code());
        // A 404 gets the content-missing toast; other failures go to the build config's
        // handleResponse first, and only a false return leads to the generic toast and
        // openEvent(null, -1).
        if (response.code() == HttpURLConnection.HTTP_NOT_FOUND) {
          Toast toast = messenger.makeToast(Resources2.Strings.error_content_not_exists, Toast.LENGTH_LONG, 0, 0.18F);
          if (toast != null) {
            toast.show();
          }
          view.openEvent(null, -1);
        } else if (!SyvonexApplicationCore.getInstance().getBuildConfig().handleResponse(response)) {
          Toast toast = messenger.makeToast(Resources2.Strings.error_deep_link_processing_sharing_failed, Toast.LENGTH_LONG, 0, 0.18F);
          if (toast != null) {
            toast.show();
          }
          view.openEvent(null, -1);
        }
      }
    }
  }
}
