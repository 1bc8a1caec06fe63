// Stand-in for io.branch.referral.util.LinkProperties (Branch SDK 2.19): control parameters of a
// link ($desktop_url, $og_title ...), which go into the link's data.
package io.branch.referral.util;

import java.util.LinkedHashMap;

public class LinkProperties {

    private final LinkedHashMap<String, String> controlParams = new LinkedHashMap<>();

    public LinkProperties addControlParameter(String key, String value) {
        controlParams.put(key, value);
        return this;
    }

    public LinkedHashMap<String, String> getControlParams() {
        return controlParams;
    }
}
