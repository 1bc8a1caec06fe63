/*
 * Shares clips from an Activity in two ways: as a Branch deep link sent as plain text, or as a
 * local video file exposed through a FileProvider content URI. For a link, shareClip calls
 * generateClipLink, which builds a BranchUniversalObject and LinkProperties from the same URL and
 * clip. Branch then creates a short URL asynchronously, and the callback hands it to the
 * text-sharing intent. An optional package name narrows either kind of share to one app.
 */
package com.syvonex.player.auth

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.support.v4.content.ContextCompat
import android.support.v4.content.FileProvider
import android.util.Log
import com.syvonex.player.core.ToastProvider
import com.syvonex.player.core.presentation.model.PersonalClip
import io.branch.indexing.BranchUniversalObject
import io.branch.referral.Branch
import io.branch.referral.BranchError
import io.branch.referral.util.ContentMetadata
import io.branch.referral.util.LinkProperties
import java.io.File
import syvonex.socialgoal.R

class ClipSharer {

    // region share clip
    fun shareClip(activity : Activity?, shareClipUrl : String, personalClip : PersonalClip, toastProvider: ToastProvider, packageName : String?) {
        // A null activity makes the whole call a no-op, since link generation needs one.
        if (activity != null) {
            generateClipLink(activity, shareClipUrl, personalClip, object : Branch.BranchLinkCreateListener {
                override fun onLinkCreate(url: String?, error: BranchError?) {
                    // Only a successful callback shares anything; when Branch reports an error,
                    // nothing is shared and no toast is shown.
                    if (error == null) {
                        Log.d("ClipsListFragment", " Deep link generated: url = $url")

                        shareTextDelegate(activity, toastProvider, url, packageName)
                    }
                }
            })
        }
    }

    fun shareVideoFile(activity: Activity, clipUrl : String, packageName : String? = null) {
        val clipFile = File(clipUrl)
        // The authority must match a provider declared for the app, and the file must lie under
        // that provider's configured paths, or getUriForFile throws IllegalArgumentException.
        val authority = "syvonex.socialgoal" + ".provider"
        val clipUri =
            FileProvider.getUriForFile(activity, authority, clipFile)

        // Read access to the content URI is granted explicitly to the package named here, in
        // addition to the flag set on the intent below.
        activity.grantUriPermission("syvonex.socialgoal",
                clipUri,
                Intent.FLAG_GRANT_READ_URI_PERMISSION)


        // creating intent for sharing video file
        val shareIntent = Intent(Intent.ACTION_SEND)
        // With a package name, the intent targets that one app, but it still goes through the
        // chooser.
        packageName?.let {
            shareIntent.setPackage(it)
        }
        shareIntent.type = "video/*"
        // Lets the receiving app read the content URI without holding a storage permission.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        shareIntent.putExtra(Intent.EXTRA_STREAM, clipUri)
        ContextCompat.startActivity(
            activity,
            Intent.createChooser(
                shareIntent,
                activity.resources.getString(R.string.cut_clip_pop_up_menu_share_video)
            )
            , null
        )
    }// endregion

    //region create personalClip deep link
    fun generateClipLink(activity: Activity, shareClipUrl : String, personalClip : PersonalClip, deepLinkListener : Branch.BranchLinkCreateListener) {
        val branchUniversalObject : BranchUniversalObject = buildBranchObject(shareClipUrl, personalClip)
        val linkProperties: LinkProperties = buildLinkProperties(shareClipUrl, personalClip)

        // Short URL creation runs asynchronously; the listener later receives either the URL or a
        // BranchError.
        branchUniversalObject.generateShortUrl(activity, linkProperties, deepLinkListener)
    }

    private fun buildBranchObject(shareClipUrl: String, personalClip: PersonalClip): BranchUniversalObject {
        return BranchUniversalObject()
            .setCanonicalIdentifier(personalClip.clipId)
            .setCanonicalUrl(shareClipUrl)
            .setTitle(personalClip.name)
            .setContentImageUrl(personalClip.thumbnailPath ?: "")
            .setContentDescription("Share")
            .setContentIndexingMode(BranchUniversalObject.CONTENT_INDEX_MODE.PUBLIC)
            .setContentMetadata(ContentMetadata().addCustomMetadata("action", "clipSharing"))
    }

    private fun buildLinkProperties(shareClipUrl: String, personalClip: PersonalClip): LinkProperties {
        // Every platform fallback points to the same share URL, so a device without the app opens
        // that page; the og values give link previews a title and image.
        return LinkProperties()
            .addControlParameter("\$desktop_url", shareClipUrl)
            .addControlParameter("\$ios_url", shareClipUrl)
            .addControlParameter("\$android_url", shareClipUrl)
            .addControlParameter("\$windows_phone_url", shareClipUrl)
            .addControlParameter("\$blackberry_url", shareClipUrl)
            .addControlParameter("\$fire_url", shareClipUrl)
            .addControlParameter("\$og_image_url", personalClip.thumbnailPath)
            .addControlParameter("\$og_title", personalClip.name)
    }
    //endregion

    //region sharing text functionality

    companion object WhatsAppProbe {

        fun isWhatsAppInstalled(context: Context?): Boolean {
            try {
                val intent = Intent()
                intent.type = "text/plain"
                intent.setPackage("com.whatsapp")
                // No action is set, so matching uses only the plain-text type and the WhatsApp
                // package; any NullPointerException here, such as one from a null context, returns
                // false.
                return intent.resolveActivity(context?.packageManager) != null
            }
            catch (e : NullPointerException) {
                return false
            }
        }
    }

    private fun shareTextIntent(context: Context, toastProvider: ToastProvider, url : String?, packageName : String?) {
        val intent = Intent(Intent.ACTION_SEND)
        intent.putExtra(Intent.EXTRA_TEXT, url)
        intent.type = "text/plain"
        packageName?.let {
            intent.setPackage(it)
        }

        // Checking for a resolving activity first shows a toast instead of letting startActivity
        // throw when no app, or not the requested package, can take the text.
        if (intent.resolveActivity(context.packageManager) != null)
            context.startActivity(intent)
        else
            toastProvider.showToast(R.string.cut_clip_sharing_no_available_application, 1, 0)
    }

    private fun shareTextDelegate(context: Context, toastProvider: ToastProvider, url : String?, packageName : String?) {
        shareTextIntent(context, toastProvider, url, packageName)
    }
    //endregion
}
