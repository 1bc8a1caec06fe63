// Stand-in for io.branch.referral.Branch (Branch SDK 2.19): Branch's link service cannot be reached
// and the served SDK cannot be pointed elsewhere. Only the members the app calls are here.
// Links are made by BranchUniversalObject on the host of R.string.branch_link_host with the link's
// data in their query (see BranchLinkData). A session started with such a link hands that data back
// as the referring data, with "+clicked_branch_link" and "+match_guaranteed" set as the service
// does for a link that was clicked; a session started with no link, or with a link to another host,
// has no referring data (null). Callbacks come on the main thread after the call returns, as the
// service's answers do.
package io.branch.referral;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

public class Branch {

    private static Branch instance;
    private static String cookieBasedMatchDomain;

    private final Context context;
    private final String branchKey;
    private int retryInterval;
    private int retryCount;

    private Branch(Context context, String branchKey) {
        this.context = context.getApplicationContext();
        this.branchKey = branchKey;
    }

    /**
     * Records the domain for cookie based matching. The stand-in matches by the link itself, so
     * the domain is only kept.
     */
    public static void enableCookieBasedMatching(String cookieMatchDomain) {
        cookieBasedMatchDomain = cookieMatchDomain;
    }

    /**
     * Creates the single instance on first call, with the given Branch key; later calls return it.
     */
    public static synchronized Branch getAutoInstance(Context context, String branchKey) {
        if (instance == null) {
            instance = new Branch(context, branchKey);
        }
        return instance;
    }

    /**
     * The instance made by getAutoInstance, or null before it.
     */
    public static synchronized Branch getInstance() {
        return instance;
    }

    /**
     * Starts a session with the link that opened the activity, if any.
     */
    public boolean initSession(BranchReferralInitListener callback, Activity activity) {
        Intent intent = activity != null ? activity.getIntent() : null;
        return initSession(callback, intent != null ? intent.getData() : null, activity);
    }

    /**
     * Starts a session with the given link. The callback gets the link's data when it is a link
     * made on the link host, else no data; the error is always null.
     */
    public boolean initSession(final BranchReferralInitListener callback, Uri data, Activity activity) {
        Context ctx = activity != null ? activity : context;
        final JSONObject referringParams = BranchLinkData.readLink(ctx, data);
        if (callback != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onInitFinished(referringParams, null);
                }
            });
        }
        return true;
    }

    /**
     * Kept only: the stand-in sends no requests to retry.
     */
    public void setRetryInterval(int retryInterval) {
        this.retryInterval = retryInterval;
    }

    /**
     * Kept only: the stand-in sends no requests to retry.
     */
    public void setRetryCount(int retryCount) {
        this.retryCount = retryCount;
    }

    public interface BranchReferralInitListener {
        void onInitFinished(JSONObject referringParams, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }

    public interface BranchLinkShareListener {
        void onShareLinkDialogLaunched();

        void onShareLinkDialogDismissed();

        void onLinkShareResponse(String sharedLink, String sharedChannel, BranchError error);

        void onChannelSelected(String channelName);
    }
}
