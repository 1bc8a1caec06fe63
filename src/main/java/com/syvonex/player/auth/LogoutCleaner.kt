/*
 * Performs logout cleanup: it unregisters this device's push token with the API and removes
 * downloaded videos from Android's DownloadManager. Token deletion is asynchronous and both entry
 * points return the Retrofit Call, so callers can cancel it. deleteAccessToken uses the
 * application's current ApiHelper, while enqueueTokenDeletion accepts any ApiHelper. The private
 * TokenCallback links the response to the GcmTokenStore and clears the stored token state once the
 * server replies, before notifying the optional listener.
 */
package com.syvonex.player.auth

import android.app.DownloadManager
import android.content.Context
import android.util.Log
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.DeviceTokenApi
import com.syvonex.player.core.api.environment.ApiHelper
import com.syvonex.player.core.api.gson.GsonHolder
import com.syvonex.player.core.database.repository.EventCache
import com.syvonex.player.core.presentation.model.EventLabel
import com.syvonex.player.gcm.GcmTokenStore
import io.realm.Realm
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

object LogoutCleaner {

    /**
     * Receives the outcome of the unregister call; onSuccess gets the response body, which may be
     * null.
     */
    interface TokenDeletionListener {
        fun onSuccess(body: Void?)

        fun onError()
    }

    /**
     * Shortcut that takes the ApiHelper from the application component and requires a non-null
     * listener.
     */
    fun deleteAccessToken(accessToken: String, onTokenDeletedCallback: TokenDeletionListener): Call<Void> {
        val syvonexApplication = SyvonexApplication.getInstance()
        val apiHelper = syvonexApplication.component.apiHelper

        return enqueueTokenDeletion(apiHelper, accessToken, onTokenDeletedCallback)
    }

    // removes the device token on the server of the given apiHelper
    fun enqueueTokenDeletion(apiHelper: ApiHelper, accessToken: String, callback: TokenDeletionListener?): Call<Void> {
        val app = SyvonexApplication.getInstance()
        val component = app.component
        val settings = component.settings

        // A new GcmTokenStore over the component's settings supplies the active token sent below
        // and is cleared later by TokenCallback.
        val gcmTokenStore = GcmTokenStore(settings)

        // The service is created for the given apiHelper with the supplied accessToken and the
        // shared Gson instance.
        val refreshTokenApi = component.apiClientFactory
                .createService(apiHelper, DeviceTokenApi::class.java, accessToken, GsonHolder.getGson())

        val removeDeviceTokenCall = refreshTokenApi.unregisterDeviceToken(gcmTokenStore.activeToken)
        // enqueue returns at once; the callback runs later, on Retrofit's callback executor.
        removeDeviceTokenCall.enqueue(TokenCallback(callback, gcmTokenStore))
        return removeDeviceTokenCall
    }

    /**
     * Retrofit calls onResponse for any HTTP reply, error statuses included, so token state is
     * cleared whenever the server answered. onFailure covers network or conversion errors and
     * leaves the token state as it was.
     */
    private class TokenCallback(private val listener: TokenDeletionListener?, private val tokenStore: GcmTokenStore) : Callback<Void> {

        override fun onFailure(call: Call<Void>, t: Throwable) {
            listener?.onError()
        }

        override fun onResponse(call: Call<Void>, response: Response<Void>) {
            tokenStore.clearTokenState()
            listener?.onSuccess(response.body())
        }
    }

    /**
     * Walks cached events labelled DOWNLOADED_VIDEOS and asks DownloadManager to remove each one's
     * download; the cached events themselves are not deleted here.
     */
    fun clearDownloads(context: Context, realm: Realm) {
        val eventCache = EventCache(realm)

        for (eventModel in eventCache.queryByLabel(EventLabel.DOWNLOADED_VIDEOS)) {
            // delete from download manager
            if (eventModel.downloadId != 0L) {
                try {
                    val downloadManager = context.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
                    downloadManager.remove(eventModel.downloadId)
                } catch (ex: IllegalArgumentException) {
                    ex.printStackTrace()
                    Log.e("ClearDataOnLogoutUtils", "Can't delete download; DownloadManager internal error.")
                    SyvonexApplication.getInstance().component.exceptionLogger
                            .logException(IllegalArgumentException("Can't delete download; DownloadManager internal error.  " + eventModel.toString(), ex))
                }

            }
        }
    }
}
