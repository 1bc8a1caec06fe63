// Part of the Branch stand-in (not a Branch SDK class): writes a link's data into the query of a
// link on the host of R.string.branch_link_host, and reads it back from such a link. Values that
// are JSON arrays or objects, and "true"/"false", are read back as such; all others as strings.
package io.branch.referral;

import android.content.Context;
import android.net.Uri;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.Map;

import syvonex.socialgoal.R;

public final class BranchLinkData {

    private BranchLinkData() {
    }

    /**
     * Builds https://{link host}/?key=value&... from the data, in its order.
     */
    public static String makeLink(Context context, Map<String, String> data) {
        Uri.Builder builder = new Uri.Builder()
                .scheme("https")
                .authority(context.getString(R.string.branch_link_host))
                .path("/");
        for (Map.Entry<String, String> entry : data.entrySet()) {
            if (entry.getKey() != null && entry.getValue() != null) {
                builder.appendQueryParameter(entry.getKey(), entry.getValue());
            }
        }
        return builder.build().toString();
    }

    /**
     * The data of a link made on the link host, with the keys Branch adds for a clicked link; null
     * for no link or a link to another host.
     */
    static JSONObject readLink(Context context, Uri link) {
        if (link == null || link.getHost() == null
                || !link.getHost().equalsIgnoreCase(context.getString(R.string.branch_link_host))) {
            return null;
        }
        try {
            JSONObject data = new JSONObject();
            for (String key : link.getQueryParameterNames()) {
                data.put(key, readValue(link.getQueryParameter(key)));
            }
            data.put("+clicked_branch_link", true);
            data.put("+match_guaranteed", true);
            data.put("~referring_link", link.toString());
            return data;
        } catch (JSONException e) {
            return null;
        }
    }

    private static Object readValue(String value) {
        if ("true".equals(value) || "false".equals(value)) {
            return Boolean.valueOf(value);
        }
        try {
            if (value.startsWith("[")) {
                return new JSONArray(value);
            }
            if (value.startsWith("{")) {
                return new JSONObject(value);
            }
        } catch (JSONException e) {
            // not JSON: kept as text
        }
        return value;
    }
}
