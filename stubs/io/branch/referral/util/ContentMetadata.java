// Stand-in for io.branch.referral.util.ContentMetadata (Branch SDK 2.19): the custom key/value
// data of a BranchUniversalObject, which goes into the link's data.
package io.branch.referral.util;

import java.util.LinkedHashMap;

public class ContentMetadata {

    private final LinkedHashMap<String, String> customMetadata = new LinkedHashMap<>();

    public ContentMetadata addCustomMetadata(String key, String value) {
        customMetadata.put(key, value);
        return this;
    }

    public LinkedHashMap<String, String> getCustomMetadata() {
        return customMetadata;
    }
}
