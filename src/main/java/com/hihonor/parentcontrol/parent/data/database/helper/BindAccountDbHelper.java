/*
 * Stores and reads bound child accounts through the BaseProviderHelper methods, mapping each
 * BindingAccount to ContentValues and back from a cursor row with the same set of column keys.
 * Beside each row, a JSON copy of the account is kept in shared preferences keyed by its
 * bindingUserId under bind_account_info; insertOrUpdate and replaceAll write that copy, while
 * removePrefs, clearPrefsByParentId and deleteByParentId remove it. Most single-account readers go
 * through queryByBindingUserId, and getRuleVersion, supportsRestReminder and isStatusFlagSet each
 * test one character of the returned statusKey. Parent-wide operations find the children with
 * queryAllByParentId, so preference cleanup must run before the parent's rows are deleted.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.content.ContentValues;
import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.data.BindingAccount;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils;

import java.util.List;

public class BindAccountDbHelper extends BaseProviderHelper<BindingAccount> {
    private static final String TAG = "BindAccountDbHelper";

    /**
     * Created eagerly at class load, so getInstance needs no locking and returns this one object;
     * the private constructor keeps it the only instance.
     */
    private static BindAccountDbHelper instance = new BindAccountDbHelper();

    private BindAccountDbHelper() {
    }

    public static BindAccountDbHelper getInstance() {
        return instance;
    }

    /**
     * 使用 BindingAccount 类构建 ContentValues 对象
     *
     * @param bindingAccountInfo 使用 BindingAccount 类封装的绑定帐号信息
     */
    private ContentValues makeContentValues(BindingAccount bindingAccountInfo) {
        ContentValues values = new ContentValues();
        // A null account yields empty ContentValues rather than null, so toValues and
        // toUpdateValues always hand the base class a non-null object.
        if (bindingAccountInfo == null) {
            Logger2.error("BindAccountDbHelper", "makeContentValues -> bindingAccountInfo null.");
            return values;
        }

        // These column keys must match the ones fromCursor reads, character for character;
        // changing a key in one method but not the other breaks the round trip for that column.
        final String E_PARENT_USER_ID = "parentUserId";
        final String E_BINDING_USER_ID = "bindingUserId";
        final String E_USER_NAME = "usrName";
        final String E_NICK_NAME = "nickName";
        final String E_BIND_STATUS = "bindStatus";
        final String E_ICON_URL = "iconUrl";
        final String E_ICON = "icon";
        final String E_APP_VERSION = "appVersion";
        final String E_DEVICE_MODEL = "deviceName";
        final String E_STATUS_KEY = "statusKey";
        values.put(E_PARENT_USER_ID, bindingAccountInfo.getParentUserId());
        values.put(E_BINDING_USER_ID, bindingAccountInfo.getBindingUserId());
        values.put(E_USER_NAME, bindingAccountInfo.getUserName());
        values.put(E_NICK_NAME, bindingAccountInfo.getNickName());
        values.put(E_BIND_STATUS, bindingAccountInfo.getBindStatus());
        values.put(E_ICON_URL, bindingAccountInfo.getIconUrl());
        values.put(E_ICON, bindingAccountInfo.getIcon());
        values.put(E_APP_VERSION, bindingAccountInfo.getAppVersion());
        values.put(E_DEVICE_MODEL, bindingAccountInfo.getDeviceName());
        values.put(E_STATUS_KEY, bindingAccountInfo.getStatusKey());
        return values;
    }

    @Override
    protected ContentValues toValues(BindingAccount bindingAccountInfo) {
        // Insert and update share one mapping, so an update rewrites every column, including
        // parentUserId and bindingUserId.
        return makeContentValues(bindingAccountInfo);
    }

    @Override
    protected ContentValues toUpdateValues(BindingAccount bindingAccountInfo) {
        return makeContentValues(bindingAccountInfo);
    }

    // 将 cursor 里的内容写入 BindingAccount 类
    @Override
    protected BindingAccount fromCursor(Cursor cursor) {
        BindingAccount bindingAccountInfo = new BindingAccount();
        // A null cursor gives a blank BindingAccount, not null, so callers always receive an
        // object.
        if (cursor == null) {
            Logger2.error("BindAccountDbHelper", "parseCursor -> cursor null.");
            return bindingAccountInfo;
        }

        final String E_PARENT_USER_ID = "parentUserId";
        final String E_BINDING_USER_ID = "bindingUserId";
        final String E_USER_NAME = "usrName";
        final String E_NICK_NAME = "nickName";
        final String E_BIND_STATUS = "bindStatus";
        final String E_ICON_URL = "iconUrl";
        final String E_ICON = "icon";
        final String E_APP_VERSION = "appVersion";
        final String E_DEVICE_MODEL = "deviceName";
        final String E_STATUS_KEY = "statusKey";
        // Reads only the row the cursor currently points at; this method never moves the cursor.
        String parentUserId = cursor.getString(cursor.getColumnIndex(E_PARENT_USER_ID));
        bindingAccountInfo.setParentUserId(parentUserId);
        String bindingUserId = cursor.getString(cursor.getColumnIndex(E_BINDING_USER_ID));
        bindingAccountInfo.setBindingUserId(bindingUserId);
        String userName = cursor.getString(cursor.getColumnIndex(E_USER_NAME));
        bindingAccountInfo.setUserName(userName);
        String nickName = cursor.getString(cursor.getColumnIndex(E_NICK_NAME));
        bindingAccountInfo.setNickName(nickName);
        // bindStatus is the only int column and icon the only blob; every other column is read as
        // a string.
        int bindStatus = cursor.getInt(cursor.getColumnIndex(E_BIND_STATUS));
        bindingAccountInfo.setBindStatus(bindStatus);
        String iconUrl = cursor.getString(cursor.getColumnIndex(E_ICON_URL));
        bindingAccountInfo.setIconUrl(iconUrl);
        byte[] icon = cursor.getBlob(cursor.getColumnIndex(E_ICON));
        bindingAccountInfo.setIcon(icon);

        String appVersion = cursor.getString(cursor.getColumnIndex(E_APP_VERSION));
        bindingAccountInfo.setAppVersion(appVersion);

        String deviceModel = cursor.getString(cursor.getColumnIndex(E_DEVICE_MODEL));
        bindingAccountInfo.setDeviceName(deviceModel);

        String statusKey = cursor.getString(cursor.getColumnIndex(E_STATUS_KEY));
        bindingAccountInfo.setStatusKey(statusKey);
        return bindingAccountInfo;
    }

    /**
     * Returns the string that savePrefsByBindingId stored for this binding id under
     * bind_account_info, which is the account's toJson output.
     */
    public String getBindPrefs(String bindingId) {
        // 获取绑定信息
        return SharedPreferencesUtils.getStringValueForUser(
                AppContextHolder.getAppContext(), bindingId, "bind_account_info");
    }

    /**
     * Keyed by the account's bindingUserId, so each bound account has its own cached copy;
     * insertOrUpdate and replaceAll call this for every account they write.
     */
    private void savePrefsByBindingId(BindingAccount bindingAccount) {
        SharedPreferencesUtils.setStringValueForUser(AppContextHolder.getAppContext(),
                bindingAccount.getBindingUserId(), "bind_account_info",
                bindingAccount.toJson());
    }

    /**
     * 根据被绑定 id 查询绑定帐号数据
     *
     * @param bindingUserId 被控帐号 id
     * @return 被控帐号信息
     */
    public BindingAccount queryByBindingUserId(String bindingUserId) {
        // A null or empty id returns null without touching the database.
        if (TextUtils.isEmpty(bindingUserId)) {
            Logger2.error(TAG, "queryBindAccounts -> parentId null.");
            return null;
        }
        final String E_BINDING_USER_ID = "bindingUserId";
        String selection = E_BINDING_USER_ID + "=?";
        String[] selectionArgs = new String[] {bindingUserId};
        List<BindingAccount> bindingAccountList =
                super.query(new BindingAccount(), selection, selectionArgs);
        // Only the first matching row is returned; any further rows with the same bindingUserId
        // are ignored.
        if (bindingAccountList.size() == 0) {
            return null;
        }

        return bindingAccountList.get(0);
    }

    /**
     * 根据父帐号 id 查询第一条绑定帐号数据
     *
     * @param parentId 被控帐号父帐号 id
     * @return 第一条绑定帐号信息，无数据时返回 null
     */
    private BindingAccount queryFirstByParentId(String parentId) {
        // Same query as queryAllByParentId but returns just the first row for the parent, or null
        // on an empty id or no match.
        if (TextUtils.isEmpty(parentId)) {
            Logger2.error(TAG, "queryBindAccounts -> parentId null.");
            return null;
        }
        final String E_PARENT_USER_ID = "parentUserId";
        String selection = E_PARENT_USER_ID + "=?";
        String[] selectionArgs = new String[] {parentId};
        List<BindingAccount> bindingAccountList =
                super.query(new BindingAccount(), selection, selectionArgs);
        if (bindingAccountList.size() == 0) {
            return null;
        }

        return bindingAccountList.get(0);
    }

    /**
     * 根据父帐号 id 查询所有子帐号
     *
     * @param parentId 父帐号 id
     * @return 所有子帐号
     */
    private List<BindingAccount> queryAllByParentId(String parentId) {
        if (TextUtils.isEmpty(parentId)) {
            Logger2.error(TAG, "queryBindAccounts -> parentId null.");
            return null;
        }
        final String E_PARENT_USER_ID = "parentUserId";
        String selection = E_PARENT_USER_ID + "=?";
        String[] selectionArgs = new String[] {parentId};
        List<BindingAccount> bindingAccountList =
                super.query(new BindingAccount(), selection, selectionArgs);
        // Returns null rather than an empty list when nothing matches, so resetLatestMsgState and
        // clearPrefsByParentId test for null before looping.
        if (bindingAccountList.size() == 0) {
            return null;
        }

        return bindingAccountList;
    }

    public int getBindStatus(String bindingId) {
        BindingAccount bindingAccount = queryByBindingUserId(bindingId);

        // Falls back to 0 when no row exists for the binding id.
        return bindingAccount != null ? bindingAccount.getBindStatus() : 0;
    }

    /**
     * 替换全部数据
     *
     * @param bindingAccountList 绑定帐号列表
     */
    public void replaceAll(List<BindingAccount> bindingAccountList) {
        // 清除原有数据
        super.deleteWhere(new BindingAccount(), null, null);
        // The table is cleared before this check, so a null list, like an empty one, leaves it
        // with no rows.
        if (bindingAccountList == null) {
            return;
        }

        // Each account's preference copy is written before its row is inserted, and insert results
        // are not checked, so a failed insert still leaves the preference entry.
        for (BindingAccount bindingAccount : bindingAccountList) {
            // 更新本地缓存
            savePrefsByBindingId(bindingAccount);
            super.insert(bindingAccount);
        }
    }

    public void resetLatestMsgState(String parentId) {
        // Each child's counter key is this prefix followed by its bindingUserId, e.g. a child id
        // u1 gives std_latest_msg_id_u1, which is set to 0.
        final String msgIdKey = "std_latest_msg_id_";
        List<BindingAccount> bindingList = queryAllByParentId(parentId);
        // With no children for the parent, nothing is reset and isFirstQuery is left as it was.
        if (bindingList == null) {
            return;
        }

        for (BindingAccount bindingAccount : bindingList) {
            SharedPreferencesUtils.setIntValue(AppContextHolder.getAppContext(),
                    msgIdKey + bindingAccount.getBindingUserId(), 0);
        }

        // 设置首次查询标志位
        SharedPreferencesUtils.setBooleanValue(AppContextHolder.getAppContext(),
                "isFirstQuery", true);
    }

    public void removePrefs(String bindingId) {
        // Null or empty ids are ignored without calling SharedPreferencesUtils.
        if (TextUtils.isEmpty(bindingId)) {
            return;
        }
        SharedPreferencesUtils.removeValue(AppContextHolder.getAppContext(), bindingId,
                "bind_account_info");
    }

    /**
     * Every account found for the parent has its preferences removed.
     */
    public void clearPrefsByParentId(String parentId) {
        List<BindingAccount> bindingList = queryAllByParentId(parentId);
        if (bindingList == null) {
            return;
        }

        // Depends on the database rows still existing, since the accounts to clear are found by
        // querying them.
        for (BindingAccount bindingAccount : bindingList) {
            removePrefs(bindingAccount.getBindingUserId());
        }
    }

    /**
     * 删除绑定帐户信息
     *
     * @param parentId 待删除的绑定帐户父 uid
     * @return true: 删除成功; false: 删除失败
     */
    public boolean deleteByParentId(String parentId) {
        // 清理缓存
        clearPrefsByParentId(parentId);

        // Preferences are cleared before this check because they are found through the rows this
        // method deletes; with an empty id that clearing finds nothing and returns early.
        if (TextUtils.isEmpty(parentId)) {
            Logger2.error("BindAccountDbHelper", "deleteBindAccountsByParentUid -> parentId null.");
            return false;
        }
        final String E_PARENT_USER_ID = "parentUserId";
        String whereStr = E_PARENT_USER_ID + "=?";
        String[] selectionArgs = new String[] {parentId};
        return super.deleteWhere(new BindingAccount(), whereStr, selectionArgs);
    }

    /**
     * 删除绑定帐号信息
     *
     * @param bindingUserId 待删除的绑定帐户 uid
     * @return true: 删除成功; false: 删除失败
     */
    public boolean deleteByBindingUserId(String bindingUserId) {
        if (TextUtils.isEmpty(bindingUserId)) {
            Logger2.error("BindAccountDbHelper", "deleteBindAccountsByUid -> studentId null.");
            return false;
        }

        final String E_BINDING_USER_ID = "bindingUserId";
        String whereStr = E_BINDING_USER_ID + "=?";
        String[] selectionArgs = new String[] {bindingUserId};
        // Only the database row is removed here; the bind_account_info preference for this id
        // stays until removePrefs is called.
        return super.deleteWhere(new BindingAccount(), whereStr, selectionArgs);
    }

    /**
     * 根据被绑定用户 id 查询昵称
     *
     * @param bindingId 被绑定用户 id
     * @return 根据被绑定id 查询到帐户对应的昵称
     */
    public String getBindNickName(String bindingId) {
        // Starts as an empty string so an empty id or missing account returns ""; a stored null
        // nickname is passed back as null.
        String bindNickName = "";
        if (TextUtils.isEmpty(bindingId)) {
            Logger2.error(TAG, "getBindNickName -> null para.");
            return bindNickName;
        }

        BindingAccount bindingAccount = queryByBindingUserId(bindingId);
        if (bindingAccount != null) {
            bindNickName = bindingAccount.getNickName();
        }

        return bindNickName;
    }

    /**
     * 解析状态字段第 6 位，返回规则版本
     *
     * @param bindingId 被绑定用户 id
     * @return 规则版本，无数据时返回 -1
     */
    public int getRuleVersion(String bindingId) {
        if (TextUtils.isEmpty(bindingId)) {
            Logger2.error(TAG, "getBindNickName -> null para.");
            return -1;
        }

        String statusKey = "";
        BindingAccount bindingAccount = queryByBindingUserId(bindingId);
        if (bindingAccount != null) {
            statusKey = bindingAccount.getStatusKey();
        }

        // A missing account, or a null or empty statusKey, gives -1.
        if (statusKey == null || "".equals(statusKey)) {
            return -1;
        } else {
            // Takes the sixth character, index 5, as one decimal digit, e.g. a key whose sixth
            // character is 3 returns 3; a non-empty key therefore needs at least six characters
            // with a digit in that place.
            String ruleVersion = statusKey.substring(5, 6);
            return Integer.valueOf(ruleVersion);
        }
    }

    /**
     * 设备版本是否支持休息提醒
     *
     * @param bindingId 绑定id
     * @return true: 支持 false: 不支持
     */
    public boolean supportsRestReminder(String bindingId) {
        if (TextUtils.isEmpty(bindingId)) {
            Logger2.error("BindAccountDbHelper", "getSupportRestReminder getBindNickName -> null para.");
            return false;
        }

        // statusKey stays empty when no account exists, which the check below treats as
        // unsupported; a non-empty key needs at least four characters for substring(3, 4).
        String statusKey = "";
        BindingAccount bindingAccount = queryByBindingUserId(bindingId);
        if (bindingAccount != null) {
            statusKey = bindingAccount.getStatusKey();
            Logger2.info("BindAccountDbHelper", "getSupportRestReminder statusKey = " + statusKey);
        }

        // 状态字段第 4 位为 1 表示支持
        if (statusKey != null && !"".equals(statusKey) && statusKey.substring(3, 4).
                equals(String.valueOf(1))) {
            Logger2.info("BindAccountDbHelper", "Current version supports rest reminder.");
            return true;
        } else {
            return false;
        }
    }

    /**
     * 状态字段第 5 位的标志是否为 1
     *
     * @param bindingId 被绑定用户 id
     * @return true：标志已设置 false：标志未设置或无数据
     */
    public boolean isStatusFlagSet(String bindingId) {
        if (TextUtils.isEmpty(bindingId)) {
            Logger2.error(TAG, "getBindNickName -> null para.");
            return false;
        }

        String statusKey = "";
        BindingAccount bindingAccount = queryByBindingUserId(bindingId);
        if (bindingAccount != null) {
            statusKey = bindingAccount.getStatusKey();
        }

        // Compares the fifth character, index 4, with the text "1"; any other character, a null or
        // empty key, or no account gives false, and a non-empty key needs at least five
        // characters.
        return statusKey != null && !"".equals(statusKey) && statusKey.substring(4, 5).equals(String.
                valueOf(1));
    }

    /**
     * 插入或者更新操作，取决于是否已存在
     *
     * @param data BindingAccount
     * @return true：插入或者更新成功 false：操作失败
     */
    public boolean insertOrUpdate(BindingAccount data) {
        if (data == null || TextUtils.isEmpty(data.getBindingUserId())) {
            Logger2.error(TAG, "insertOrUpdate -> params invalid.");
            return false;
        }
        // The lookup runs before preferences are written and decides insert versus update; the
        // preference copy is saved either way, even if the database write then fails.
        BindingAccount oldBindingAccount = queryByBindingUserId(data.getBindingUserId());
        savePrefsByBindingId(data);

        if (oldBindingAccount == null) {
            Logger2.debug(TAG, "data not in database, insert it");
            return super.insert(data);
        } else {
            Logger2.debug(TAG, "data is in database, update it");
            // Matches on bindingUserId, so every row with that id receives the new values.
            return super.updateWhere(data, "bindingUserId=?",
                    new String[] {data.getBindingUserId()});
        }
    }
}
