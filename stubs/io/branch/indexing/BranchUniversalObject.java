// Stand-in for io.branch.indexing.BranchUniversalObject (Branch SDK 2.19): the content a link points
// at. Its fields go into the link's data under the keys Branch uses ($canonical_identifier,
// $canonical_url, $og_title, $og_description, $og_image_url, $publicly_indexable), then its custom
// metadata, then the link's control parameters; the link is made by the Branch stand-in
// (io.branch.referral.BranchLinkData), on the link host with that data in its query.
package io.branch.indexing;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import io.branch.referral.Branch;
import io.branch.referral.BranchLinkData;
import io.branch.referral.util.ContentMetadata;
import io.branch.referral.util.LinkProperties;
import io.branch.referral.util.ShareSheetStyle;

import java.util.LinkedHashMap;

public class BranchUniversalObject {

    public enum CONTENT_INDEX_MODE {
        PUBLIC,
        PRIVATE
    }

    private String canonicalIdentifier;
    private String canonicalUrl;
    private String title;
    private String description;
    private String imageUrl;
    private CONTENT_INDEX_MODE indexMode = CONTENT_INDEX_MODE.PUBLIC;
    private ContentMetadata metadata = new ContentMetadata();

    public BranchUniversalObject setCanonicalIdentifier(String canonicalIdentifier) {
        this.canonicalIdentifier = canonicalIdentifier;
        return this;
    }

    public BranchUniversalObject setCanonicalUrl(String canonicalUrl) {
        this.canonicalUrl = canonicalUrl;
        return this;
    }

    public BranchUniversalObject setTitle(String title) {
        this.title = title;
        return this;
    }

    public BranchUniversalObject setContentDescription(String description) {
        this.description = description;
        return this;
    }

    public BranchUniversalObject setContentImageUrl(String imageUrl) {
        this.imageUrl = imageUrl;
        return this;
    }

    public BranchUniversalObject setContentIndexingMode(CONTENT_INDEX_MODE indexMode) {
        this.indexMode = indexMode;
        return this;
    }

    public BranchUniversalObject setContentMetadata(ContentMetadata metadata) {
        this.metadata = metadata;
        return this;
    }

    public BranchUniversalObject addContentMetadata(String key, String value) {
        metadata.addCustomMetadata(key, value);
        return this;
    }

    /**
     * Makes the link and hands it to the callback on the main thread, with no error.
     */
    public void generateShortUrl(Context context, LinkProperties linkProperties,
                                 final Branch.BranchLinkCreateListener callback) {
        final String url = BranchLinkData.makeLink(context, linkData(linkProperties));
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onLinkCreate(url, null);
                }
            });
        }
    }

    /**
     * Makes the link and opens the system share chooser with the style's title and its text
     * followed by the link. The chooser does not tell which app was picked, so the listener hears
     * of the launch and of the shared link, with no channel.
     */
    public void showShareSheet(Activity activity, LinkProperties linkProperties, ShareSheetStyle style,
                               Branch.BranchLinkShareListener callback) {
        String url = BranchLinkData.makeLink(activity, linkData(linkProperties));
        String body = style.getMessageBody();
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_SUBJECT, style.getMessageTitle());
        intent.putExtra(Intent.EXTRA_TEXT, body != null ? body + " " + url : url);
        activity.startActivity(Intent.createChooser(intent, style.getMessageTitle()));
        if (callback != null) {
            callback.onShareLinkDialogLaunched();
            callback.onLinkShareResponse(url, null, null);
        }
    }

    private LinkedHashMap<String, String> linkData(LinkProperties linkProperties) {
        LinkedHashMap<String, String> data = new LinkedHashMap<>();
        data.put("$canonical_identifier", canonicalIdentifier);
        data.put("$canonical_url", canonicalUrl);
        data.put("$og_title", title);
        data.put("$og_description", description);
        data.put("$og_image_url", imageUrl);
        data.put("$publicly_indexable", String.valueOf(indexMode == CONTENT_INDEX_MODE.PUBLIC));
        data.putAll(metadata.getCustomMetadata());
        if (linkProperties != null) {
            data.putAll(linkProperties.getControlParams());
        }
        return data;
    }
}
