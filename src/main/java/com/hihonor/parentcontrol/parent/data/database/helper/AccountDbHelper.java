/*
 * Maps account rows from a content provider to AccountInfo objects and keeps that table in step
 * with a user id stored in shared preferences. insertOrUpdate is the write path. It first records
 * the account's user id under "current_login_user_id". It then looks the account up through
 * queryByUid, and either updates the matching row or empties the table and inserts.
 * getCurrentUserId reads the stored preference back without touching the table.
 */
package com.hihonor.parentcontrol.parent.data.database.helper;

import android.database.Cursor;
import android.text.TextUtils;

import com.hihonor.parentcontrol.parent.adapter.hwaccount.AccountInfo;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;
import java.util.List;

public class AccountDbHelper extends BaseProviderHelper<AccountInfo> {
    private void saveCurrentUser(AccountInfo account) {
        com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils.setStringValue(
                com.hihonor.parentcontrol.parent.AppContextHolder.getAppContext(),
                "current_login_user_id", account.getUserId());
    }

    @Override
    protected AccountInfo fromCursor(Cursor cursor) {
        // A null cursor gives an empty AccountInfo, not null. Otherwise the four fields are read
        // by column name from the cursor's current row.
        AccountInfo accountInfo = new AccountInfo();
        if (cursor == null) {
            return accountInfo;
        }

        accountInfo.setUserId(cursor.getString(cursor.getColumnIndex("userId")));
        accountInfo.setUserName(cursor.getString(cursor.getColumnIndex("userName")));
        accountInfo.setNickName(cursor.getString(cursor.getColumnIndex("nickName")));
        accountInfo.setIconUrl(cursor.getString(cursor.getColumnIndex("iconUrl")));
        return accountInfo;
    }

    public boolean clearAccounts() {
        // With a null selection and null arguments, the delete matches every row in the account
        // table.
        return super.deleteWhere(new AccountInfo(), null, null);
    }

    public String getCurrentUserId() {
        return com.hihonor.parentcontrol.parent.util2.SharedPreferencesUtils.getStringValue(
                com.hihonor.parentcontrol.parent.AppContextHolder.getAppContext(),
                "current_login_user_id");
    }

    public List<AccountInfo> queryAll() {
        return super.query(new AccountInfo(), null, null);
    }

    /**
     * 根据用户id查询用户
     *
     * @param uid uid
     * @return List<AccountInfo>
     */
    public List<AccountInfo> queryByUid(String uid) {
        // A null or empty uid returns an empty list without querying, so callers never get null
        // from this guard.
        if (TextUtils.isEmpty(uid)) {
            Logger2.error(logTag, "queryByUid -> get invalid params");
            return new ArrayList<>(0);
        }
        String[] whereArgs = {uid};
        return super.query(new AccountInfo(), "userId=?", whereArgs);
    }

    /**
     * 根据用户id查询用户,有就更新，没有就插入
     *
     * @param account account
     * @return boolean
     */
    public boolean insertOrUpdate(AccountInfo account) {
        if (account == null || TextUtils.isEmpty(account.getUserId())) {
            Logger2.error(logTag, "insertOrUpdate -> get invalid params");
            return false;
        }
        // The id is stored before the database write, so the preference keeps this id even when
        // the later update or insert fails.
        saveCurrentUser(account);

        List<AccountInfo> accountsExist = queryByUid(account.getUserId());

        if (accountsExist != null && accountsExist.size() != 0) { // update
            Logger2.debug(logTag, "data is in database, update it");
            return super.updateWhere(account, "userId=?", new String[]{account.getUserId()});
        } else {
            Logger2.debug(logTag, "data not in database, insert it");
            // Emptying the table before inserting leaves the new account as the only row that this
            // path writes.
            clearAccounts();
            return super.insert(account);
        }
    }
}
