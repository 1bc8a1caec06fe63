/*
 * Keeps push-token registration state in Settings: whether a token was received, the last token
 * sent, and a force-add flag. StoreTokenJobIntentService reads the force-add flag to decide
 * whether to register the token. requestRegistration sets that flag and enqueues the service,
 * which then updates these values.
 */
package com.syvonex.player.gcm

import android.content.Context
import android.content.Intent
import com.syvonex.player.core.util.Settings

class GcmTokenStore(private val prefs: Settings) {

  private val KEY_IS_GOT_TOKEN = "isGotToken"
  private val KEY_ACTIVE_TOKEN = "activeToken"
  private val KEY_FORCE_ADD_TOKEN = "forceAddToken"

    var isTokenReceived: Boolean
        get() {
            val gotToken = prefs.getBoolean(KEY_IS_GOT_TOKEN, false)

        return gotToken
    }
        set(gotToken) {
            prefs.setFlag(KEY_IS_GOT_TOKEN, gotToken)
    }

    var isForceAddToken: Boolean
        get() {
            val forceAdd = prefs.getBoolean(KEY_FORCE_ADD_TOKEN, false)

        return forceAdd
    }
        set(forceAdd) {
            prefs.setBoolean(KEY_FORCE_ADD_TOKEN, forceAdd)
    }

    var activeToken: String
        get() {
            val activeToken = prefs.getString(KEY_ACTIVE_TOKEN, "")

        return activeToken
    }
        set(activeToken) {
            prefs.setString(KEY_ACTIVE_TOKEN, activeToken)
    }

    /**
     * Leaves the force-add flag untouched, so a pending forced registration survives this reset.
     */
    fun clearTokenState() {
        prefs.removeKeys(listOf(KEY_IS_GOT_TOKEN, KEY_ACTIVE_TOKEN))
  }

  // Starts token registration only once until a token has been received
  fun requestRegistration(context: Context) {
    // The enqueued intent carries no token extra, so the service has to obtain the token itself.
    if (!isTokenReceived) {
      isForceAddToken = true
      val intentService = Intent(context, StoreTokenJobIntentService::class.java)
      StoreTokenJobIntentService.enqueueWork(context, intentService)
    }
  }
}
