/*
 * Wraps Facebook's ShareDialog so a Fragment can share one URL. The dialog always opens, but
 * facebookCallback is registered only when a CallbackManager is supplied.
 */
package com.syvonex.player.auth

import android.net.Uri
import android.support.v4.app.Fragment
import com.facebook.CallbackManager
import com.facebook.FacebookCallback
import com.facebook.share.Sharer
import com.facebook.share.model.ShareLinkContent
import com.facebook.share.widget.ShareDialog

object FacebookShareHelper {

    private val TAG = FacebookShareHelper::class.java.simpleName

    /**
     * Exposes the simple class name for callers to use as a log tag.
     */
    fun getTag() = TAG

    fun shareLink(fragment: Fragment, sharedLink: String, callbackManager: CallbackManager?, facebookCallback: FacebookCallback<Sharer.Result>) {
        // Uri.parse does not validate sharedLink; the string is used as given.
        val content = ShareLinkContent.Builder()
                .setContentUrl(Uri.parse(sharedLink))
                .build()

        val shareDialog = ShareDialog(fragment)

        // With a null callbackManager the dialog still opens, but facebookCallback receives no
        // result.
        callbackManager?.let { shareDialog.registerCallback(callbackManager, facebookCallback) }
        // AUTOMATIC lets the Facebook SDK choose how the dialog is presented.
        shareDialog.show(content, ShareDialog.Mode.AUTOMATIC)
    }
}
