package com.hihonor.parentcontrol.parent.util2;

import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.compat.VersionCompat;
import com.hihonor.parentcontrol.parent.data.StatusRecord;
import com.hihonor.parentcontrol.parent.data.database.helper.WebBlacklistDbHelper;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * browser utils.
 */
public class BrowserUtils {
    /**
     * Thin wrappers over WebBlacklistDbHelper, keyed by package and table or domain.
     */
    private static final String TAG = "BrowserUtils";

    /**
     * save all domains by add more function.
     *
     * @param domains domains
     * @return true or false
     */
    public static boolean saveDomains(String pkg, String table, HashSet<String> domains) {
        // Always reports true; the helper's outcome is not passed on.
        WebBlacklistDbHelper.getInstance().insertList(pkg, table, domains);
        return true;
    }

    /**
     * remove a black domain.
     *
     * @param domain domain
     * @return true or false
     */
    public static boolean hasDomain(String pkg, String domain) {
        // Calls deleteAll for the domain under pkg and returns its result.
        return WebBlacklistDbHelper.getInstance()
                .deleteAll(pkg, domain);
    }

    /**
     * Deletes every stored domain of this parent and child, before a fetched list replaces them.
     */
    public static boolean clearDomains(String pkg, String table) {
        return WebBlacklistDbHelper.getInstance().deleteAll(pkg, table);
    }

    /**
     * query domain records.
     *
     * @return domain
     */
    public static List<StatusRecord> getDomainRecords(String pkg, String domain) {
        return WebBlacklistDbHelper.getInstance().queryWebBlacklist(pkg, domain);
    }

    /**
     * use java.net.URL to get domain name.
     *
     * @param str domain name use String
     * @return String
     */
    public static String getDomainName(String str) {
        // A full URL with a scheme gives just its host. Null, empty, or text without a scheme,
        // such as a bare host name, is returned unchanged.
        String domainName = str;
        if (TextUtils.isEmpty(str)) {
            return domainName;
        }
        try {
            URL serverUrl = new URL(str);
            domainName = serverUrl.getHost();
        } catch (MalformedURLException e) {
            Logger2.error(TAG, "getDomainName MalformedURLException");
        }
        return domainName;
    }

    /**
     * get domain name.
     *
     * @param localPkg domain
     * @return domain names
     */
    public static List<String> getDomainNames(String pkg, String localPkg) {
        // Labels keep the order of the records returned by the helper.
        List<String> rs = new ArrayList<String>(0);
        List<StatusRecord> sts = getDomainRecords(pkg, localPkg);
        for (StatusRecord st : sts) {
            rs.add(st.getLabel());
        }
        return rs;
    }

    /**
     * is white url.
     *
     * @param allowStr domain
     * @return is white url
     */
    public static boolean isTrustedUrl(String allowStr) {
        // Null or empty input is rejected before reaching VersionCompat.
        if (TextUtils.isEmpty(allowStr)) {
            return false;
        }
        return VersionCompat.isWebUrl(allowStr);
    }

    /**
     * refresh domains.
     *
     * @param pkg      pkg
     * @param appValue appValue
     * @param appList  appList
     * @return is result
     */
    public static boolean replaceDomains(String pkg, String appValue, ArrayList<String> appList) {
        // Copying into a set drops duplicate entries before deletion. appList must be non-null.
        // The method always returns true.
        Set<String> mAppsSet = new HashSet<>(0);
        mAppsSet.addAll(appList);
        WebBlacklistDbHelper.getInstance().deleteList(pkg, appValue, mAppsSet);
        return true;
    }
}
