// Stand-in for the Youbora analytics library (com.npaw.youbora.lib6), which is not served here.
// It sends nothing over the network; the options it is given are only kept.
package com.npaw.youbora.lib6.plugin;

public class Options {

    private String accountCode;
    private String appName;
    private String contentResource;
    private String deviceName;
    private String extraparam1;
    private String contentId;
    private String contentType;
    private boolean contentIsLive;
    private String contentRendition;
    private String contentMetadata;

    public void setAccountCode(String accountCode) {
        this.accountCode = accountCode;
    }

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setContentResource(String contentResource) {
        this.contentResource = contentResource;
    }

    public void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    public void setExtraparam1(String extraparam1) {
        this.extraparam1 = extraparam1;
    }

    public void setContentId(String contentId) {
        this.contentId = contentId;
    }

    public void setContentType(String contentType) {
        this.contentType = contentType;
    }

    public void setContentIsLive(boolean contentIsLive) {
        this.contentIsLive = contentIsLive;
    }

    public void setContentRendition(String contentRendition) {
        this.contentRendition = contentRendition;
    }

    public void setContentMetadata(String contentMetadata) {
        this.contentMetadata = contentMetadata;
    }
}
