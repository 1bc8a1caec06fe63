/*
 * Registers the device's push token with the backend as background work. onHandleWork takes the
 * token from the intent or from Firebase and hands it to registerToken. registerToken stores the
 * token and may send a register call. It then either announces completion or asks the server to
 * replace the previously saved token. Results reach the UI as local broadcasts with the action
 * registrationCompleted, and all network calls finish asynchronously after registerToken returns.
 */
package com.syvonex.player.gcm

import android.content.Context
import android.content.Intent
import android.os.Build
import android.support.v4.app.JobIntentService
import android.support.v4.content.LocalBroadcastManager
import android.util.Log
import com.google.firebase.iid.FirebaseInstanceId
import com.syvonex.player.SyvonexApplication
import com.syvonex.player.core.api.DeviceTokenApi
import com.syvonex.player.core.api.model.user.DeviceToken
import com.syvonex.player.core.di.ServiceLocator
import com.syvonex.player.core.util.ValidationUtils
import retrofit2.Call
import retrofit2.Callback
import retrofit2.Response

class StoreTokenJobIntentService : JobIntentService() {

  companion object {
    private val TAG = StoreTokenJobIntentService::class.java.simpleName
    /**
     * JobIntentService expects one job id per service class, so every enqueue for this service
     * uses this value.
     */
    val jobId = 1000
    /**
     * Intent extra key read by onHandleWork; a caller passing a token under it skips the Firebase
     * lookup.
     */
    private var newTokenExtra = "new_token_received"

    fun enqueueWork(context: Context, work: Intent) {
      enqueueWork(context, StoreTokenJobIntentService::class.java, jobId, work)
    }
  }

  override fun onHandleWork(intent: Intent) {
    val application = SyvonexApplication.getInstance()
    val component = application.component

    component!!.run {
      val gcmTokenStore = GcmTokenStore(settings)
      // Read before registerToken overwrites activeToken, so it still holds the previous run's
      // token and can key the replace call.
      val appSavedToken = gcmTokenStore.activeToken

      val token = intent.getStringExtra(newTokenExtra)
      // Without a token in the intent, ask Firebase for the current one
      if (ValidationUtils.isEmpty(token)) {
        // The listener runs after onHandleWork has returned; if the lookup fails, registerToken is
        // never called for this work item.
        FirebaseInstanceId.getInstance().instanceId.addOnSuccessListener { instanceIdResult ->
          val newToken = instanceIdResult.token

          Log.d("newToken", newToken)

          registerToken(newToken, appSavedToken, gcmTokenStore, component)
        }
      } else {
        registerToken(token, appSavedToken, gcmTokenStore, component)
      }
    }
  }

  private fun registerToken(
      token: String,
      appSavedToken: String,
      gcmTokenStore: GcmTokenStore,
      component: ServiceLocator
  ) {
    component.run {
      try {
        gcmTokenStore.activeToken = token
        // Both requestRegistration and the failure callbacks below set this flag, so a failed
        // registration is tried again on a later run.
        if (gcmTokenStore.isForceAddToken) {
          if (ValidationUtils.isNonEmpty(
                  authStorage.getAccessToken()
              )
          ) {
            apiClientFactory.createService(
                apiHelper,
                DeviceTokenApi::class.java,
                authStorage.getAccessToken()
            ).registerDeviceToken(
                DeviceToken(
                    token, android.os.Build.MODEL
                )
            )
                .enqueue(
                    object : Callback<Void> {
                      override fun onResponse(
                          call: Call<Void>?,
                          response: Response<Void>?
                      ) {
                        // A rejected reply re-arms the force-add flag, which was already cleared
                        // right after enqueueing.
                        if (response?.isSuccessful == true) {
                          Log.e(StoreTokenJobIntentService.TAG, "FCM token registered on server")
                          sendReplaceBroadcast("Update Success")
                        } else {
                          Log.e(StoreTokenJobIntentService.TAG, "FCM token registration rejected by server")
                          gcmTokenStore.isForceAddToken = true
                          sendReplaceBroadcast(response?.message().orEmpty())
                        }
                      }

                      override fun onFailure(call: Call<Void>?, t: Throwable?) {
                        Log.e(
                            StoreTokenJobIntentService.TAG,
                            "FCM token registration failed server"
                        )
                        gcmTokenStore.isForceAddToken = true
                        // Without a throwable no broadcast is sent; only the flag is re-armed.
                        if (t != null) {
                          sendReplaceBroadcast(t.localizedMessage)
                        }
                      }
                    })
          }
          // Runs right after enqueue, before any callback, and also when no access token exists; a
          // callback may set the flag back to true later.
          gcmTokenStore.isForceAddToken = false
        }
        // Set true even though the register call may still fail; that outcome is tracked through
        // the force-add flag instead.
        gcmTokenStore.isTokenReceived = true
      } catch (ex: Exception) {
        Log.d(
            StoreTokenJobIntentService.TAG,
            "Failed to complete token refresh",
            ex
        )
        // Clearing this lets requestRegistration start another attempt.
        gcmTokenStore.isTokenReceived = false
      }

      // Without a saved token notify UI that registration completed,
      // otherwise replace the saved token with the new one on the server
      if (ValidationUtils.isEmpty(appSavedToken)) {
        sendRegistrationBroadcast()
      } else {
        // The saved token identifies the server record; no equality check is made, so the update
        // is sent even when the new token matches it.
        apiClientFactory.createService(
            apiHelper,
            DeviceTokenApi::class.java,
            authStorage.getAccessToken()
        ).updateDeviceToken(
            appSavedToken,
            DeviceToken(
                token, android.os.Build.MODEL
            )
        )
            .enqueue(
                object : Callback<Void> {
                  override fun onResponse(
                      call: Call<Void>?,
                      response: Response<Void>?
                  ) {
                    if (response?.isSuccessful == true) {
                      sendReplaceBroadcast("Update Success")
                    } else {
                      sendReplaceBroadcast(response?.message().orEmpty())
                    }
                  }

                  override fun onFailure(call: Call<Void>?, t: Throwable?) {
                    // A failure without a throwable is only logged, so receivers get no broadcast.
                    if (t == null) {
                      Log.e(StoreTokenJobIntentService.TAG, "saveToken. onFailure. No Exception available")
                    } else {
                      sendReplaceBroadcast(t.localizedMessage)
                    }
                  }
                })
      }
    }
  }

  /**
   * Has no extras, so receivers tell it apart from sendReplaceBroadcast by the missing
   * isReplaceToken flag.
   */
  private fun sendRegistrationBroadcast() {
    val registrationComplete = Intent("registrationCompleted")
    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
  }

  private fun sendReplaceBroadcast(message: String) {
    val registrationComplete = Intent("registrationCompleted")
    registrationComplete.putExtra("isReplaceToken", true)
    registrationComplete.putExtra("replaceMessage", message)
    LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete)
  }
}
