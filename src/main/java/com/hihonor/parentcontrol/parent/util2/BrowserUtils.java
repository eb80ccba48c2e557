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
     * Thin wrappers over WebBlacklistDbHelper, keyed by parent id and child id.
     */
    private static final String TAG = "BrowserUtils";

    /**
     * save all domains by add more function.
     *
     * @param domains domains
     * @return true or false
     */
    public static boolean saveDomains(String parentId, String studentId, HashSet<String> domains) {
        // Always reports true; the helper's outcome is not passed on.
        WebBlacklistDbHelper.getInstance().insertList(parentId, studentId, domains);
        return true;
    }

    /**
     * remove a black domain.
     *
     * @param studentId studentId
     * @return true or false
     */
    public static boolean deleteAllDomains(String parentId, String studentId) {
        // Calls deleteAll for the studentId under parentId and returns its result.
        return WebBlacklistDbHelper.getInstance()
                .deleteAll(parentId, studentId);
    }

    /**
     * Deletes every stored domain of this parent and child, before a fetched list replaces them.
     */
    public static boolean clearDomains(String parentId, String studentId) {
        return WebBlacklistDbHelper.getInstance().deleteAll(parentId, studentId);
    }

    /**
     * query domain records.
     *
     * @return domain
     */
    public static List<StatusRecord> getDomainRecords(String parentId, String studentId) {
        return WebBlacklistDbHelper.getInstance().queryWebBlacklist(parentId, studentId);
    }

    /**
     * use java.net.URL to get domain name.
     *
     * @param url domain name use String
     * @return String
     */
    public static String getDomainName(String url) {
        // A full URL with a scheme gives just its host. Null, empty, or text without a scheme,
        // such as a bare host name, is returned unchanged.
        String domainName = url;
        if (TextUtils.isEmpty(url)) {
            return domainName;
        }
        try {
            URL serverUrl = new URL(url);
            domainName = serverUrl.getHost();
        } catch (MalformedURLException e) {
            Logger2.error(TAG, "getDomainName MalformedURLException");
        }
        return domainName;
    }

    /**
     * get domain name.
     *
     * @param studentId studentId
     * @return domain names
     */
    public static List<String> getDomainNames(String parentId, String studentId) {
        // Labels keep the order of the records returned by the helper.
        List<String> domainNames = new ArrayList<String>(0);
        List<StatusRecord> records = getDomainRecords(parentId, studentId);
        for (StatusRecord record : records) {
            domainNames.add(record.getLabel());
        }
        return domainNames;
    }

    /**
     * is white url.
     *
     * @param url domain
     * @return is white url
     */
    public static boolean isTrustedUrl(String url) {
        // Null or empty input is rejected before reaching VersionCompat.
        if (TextUtils.isEmpty(url)) {
            return false;
        }
        return VersionCompat.isWebUrl(url);
    }

    /**
     * refresh domains.
     *
     * @param parentId  parentId
     * @param studentId studentId
     * @param domains   domains
     * @return is result
     */
    public static boolean deleteDomains(String parentId, String studentId, ArrayList<String> domains) {
        // Copying into a set drops duplicate entries before deletion. domains must be non-null.
        // The method always returns true.
        Set<String> domainSet = new HashSet<>(0);
        domainSet.addAll(domains);
        WebBlacklistDbHelper.getInstance().deleteList(parentId, studentId, domainSet);
        return true;
    }
}
