// Stand-in for io.branch.referral.util.ShareSheetStyle (Branch SDK 2.19): title and text of the
// share sheet that BranchUniversalObject.showShareSheet opens.
package io.branch.referral.util;

import android.content.Context;

public class ShareSheetStyle {

    private final String messageTitle;
    private final String messageBody;

    public ShareSheetStyle(Context context, String messageTitle, String messageBody) {
        this.messageTitle = messageTitle;
        this.messageBody = messageBody;
    }

    public String getMessageTitle() {
        return messageTitle;
    }

    public String getMessageBody() {
        return messageBody;
    }
}
