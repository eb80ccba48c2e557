/* Stand-in for the GRS SDK class GrsBaseInfo (not served by any registry): the app name and service country. */
package com.hihonor.framework.network.grs;

public class GrsBaseInfo {
    private String appName;
    private String serCountry;

    public void setAppName(String appName) {
        this.appName = appName;
    }

    public void setSerCountry(String serCountry) {
        this.serCountry = serCountry;
    }
}
