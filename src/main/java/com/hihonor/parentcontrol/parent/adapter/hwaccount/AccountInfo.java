/*
 * Holds the signed-in cloud account: user id, user name, service and access tokens, device id and
 * type, account type, nickname, icon URL and icon bitmap. An instance can be built from a
 * CloudAccount, copied from another instance, read from JSON (id and name only) or restored from a
 * Parcel. The Gson annotations mark the JSON fields, and the DbField annotations map four of them
 * to columns of the account_info table. isValid requires an id, a name and a service token, and
 * rejects third-party accounts; createBasePdu only builds its JSON when isValid holds. toString
 * and toDataMaskString mask the id and names for logging.
 */
package com.hihonor.parentcontrol.parent.adapter.hwaccount;

import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.Expose;
import com.google.gson.annotations.SerializedName;
import com.hihonor.cloudservice.common.internal.CloudAccount;
import com.hihonor.cloudservice.honorid.api.CloudAccountManager;
import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.log.Logger2;
import com.hihonor.parentcontrol.parent.log.StringMasker;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * AccountInfo
 *
 */
@TableName(AccountInfo.TABLE_NAME)
public class AccountInfo implements Parcelable {
    public static final String TABLE_NAME = "account_info";

    private static final String TAG = "AccountInfo";

    private static final int DEVICE_NAME_LEN_MAX = 4;

    /**
     * userId
     */
    public static final String COLUMN_USERID = "userId";

    /**
     * userName
     */
    public static final String COLUMN_USERNAME = "userName";

    /**
     * nickName
     */
    public static final String COLUMN_NICKNAME = "nickName";

    /**
     * iconUrl
     */
    public static final String COLUMN_ICONURL = "iconUrl";

    /**
     * Rebuilds instances through the Parcel constructor, which reads fields in the same order
     * writeToParcel writes them.
     */
    public static final android.os.Parcelable.Creator<AccountInfo> CREATOR =
            new android.os.Parcelable.Creator<AccountInfo>() {
                @Override
                public AccountInfo createFromParcel(Parcel source) {
                    return new AccountInfo(source);
                }

                @Override
                public AccountInfo[] newArray(int size) {
                    return new AccountInfo[size];
                }
            };

    /**
     * Fields with SerializedName and Expose map to JSON keys; only fields that also carry DbField
     * map to table columns, so tokens, device id and device type get no column from this class.
     */
    @SerializedName("userId")
    @Expose
    @DbField("userId")
    private String mUserId;

    @SerializedName("serviceToken")
    @Expose
    private String mServiceToken;

    @SerializedName("accessToken")
    @Expose
    private String mAccessToken;

    @SerializedName("userName")
    @Expose
    @DbField("userName")
    private String mUserName;

    @SerializedName("deviceId")
    @Expose
    private String mDeviceId;

    @SerializedName("deviceType")
    @Expose
    private String mDeviceType;

    /**
     * Nickname and icon URL carry no Gson annotations; they are filled after login from the
     * user-info lookup and stored in their columns.
     */
    @DbField("nickName")
    private String mNickName;

    @DbField("iconUrl")
    private String mIconUrl;

    /**
     * The bitmap has no JSON or column mapping and travels only through the Parcel.
     */
    private Bitmap mIcon;

    /**
     * Set only from a CloudAccount or by copying; it is not written to the Parcel, so it is null
     * after unparcelling and isValid then treats the account as not third-party.
     */
    private String mAccountType;

    /**
     * AccountInfo
     */
    public AccountInfo() {
    }

    /**
     * Copies every field except the icon bitmap. A null source, or one whose user id is null,
     * leaves this object's fields at their current values; from the copy constructor that means
     * all null.
     */
    private void copyAccountInfo(AccountInfo accountInfo) {
        if ((accountInfo == null) || accountInfo.getUserId() == null) {
            Logger2.warn(TAG, "copyAccountInfo ->> get invalid account.");
            return;
        }
        mUserId = accountInfo.getUserId();
        mServiceToken = accountInfo.getServiceToken();
        mUserName = accountInfo.getUserName();
        mDeviceId = accountInfo.getDeviceId();
        mDeviceType = accountInfo.getDeviceType();
        mNickName = accountInfo.getNickName();
        mIconUrl = accountInfo.getIconUrl();
        mAccountType = accountInfo.getAccountType();
        mAccessToken = accountInfo.getAccessToken();
    }

    /**
     * createBasePdu
     *
     * @return JSONObject
     */
    public JSONObject createBasePdu() {
        // Returns null for an invalid account, so callers must check the result before using it.
        if (!isValid()) {
            return null;
        }

        JSONObject content = new JSONObject();
        try {
            content.put("userId", mUserId);
            content.put("deviceType", mDeviceType);
            content.put("userName", mUserName);
            content.put("deviceId", mDeviceId);
            content.put("serviceToken", mServiceToken);
            // Fixed entry whose key and value are both the app package name.
            content.put("com.hihonor.parentcontrol.parent", "com.hihonor.parentcontrol.parent");
            content.put("accessToken", mAccessToken);
        } catch (JSONException e) {
            Logger2.error(TAG, "createBaseContent ->> get json exception");
        }

        return content;
    }

    /**
     * getAccessToken
     *
     * @return String
     */
    public String getAccessToken() {
        return mAccessToken;
    }

    /**
     * getAccountType
     *
     * @return String
     */
    public String getAccountType() {
        return mAccountType;
    }

    /**
     * getDeviceId
     *
     * @return String
     */
    public String getDeviceId() {
        return mDeviceId;
    }

    /**
     * getDeviceType
     *
     * @return String
     */
    public String getDeviceType() {
        return mDeviceType;
    }

    /**
     * getIconBitMap
     *
     * @return Bitmap
     */
    public Bitmap getIconBitMap() {
        return mIcon;
    }

    /**
     * getIconUrl
     *
     * @return String
     */
    public String getIconUrl() {
        return mIconUrl;
    }

    /**
     * getNickName
     *
     * @return String
     */
    public String getNickName() {
        return mNickName;
    }

    /**
     * getServiceToken
     *
     * @return String
     */
    public String getServiceToken() {
        return mServiceToken;
    }

    /**
     * getUserId
     *
     * @return String
     */
    public String getUserId() {
        return mUserId;
    }

    /**
     * getUserName
     *
     * @return String
     */
    public String getUserName() {
        return mUserName;
    }

    /**
     * All three of user id, user name and service token must be non-null, and the account type
     * must not be third-party. Example: a third-party account with every field set gives isValid
     * false, because isServiceTokenValid is false. Empty strings pass these checks, and a warning
     * is logged on every call for a third-party account.
     */
    public boolean isValid() {
        boolean isThirdAccount = CloudAccountManager.isThirdAccount(mAccountType);
        if (isThirdAccount) {
            Logger2.warn(TAG, "it is a third account:" + mAccountType
                    + ", third account has no password, not valid. go to hnid center to bind account");
        }
        boolean isValid = (mUserId != null) && (mUserName != null);
        boolean isServiceTokenValid = (mServiceToken != null && !isThirdAccount);
        return isValid && isServiceTokenValid;
    }

    /**
     * setAccessToken
     *
     * @param token String
     */
    public void setAccessToken(String token) {
        mAccessToken = token;
    }

    /**
     * setDeviceId
     *
     * @param deviceId String
     */
    public void setDeviceId(String deviceId) {
        mDeviceId = deviceId;
    }

    /**
     * setDeviceType
     *
     * @param deviceType String
     */
    public void setDeviceType(String deviceType) {
        mDeviceType = deviceType;
    }

    /**
     * setIconBitMap
     *
     * @param bitmap Bitmap
     */
    public void setIconBitMap(Bitmap bitmap) {
        mIcon = bitmap;
    }

    /**
     * setIconUrl
     *
     * @param iconUrl String
     */
    public void setIconUrl(String iconUrl) {
        mIconUrl = iconUrl;
    }

    /**
     * setNickName
     *
     * @param nickName String
     */
    public void setNickName(String nickName) {
        mNickName = nickName;
    }

    /**
     * setServiceToken
     *
     * @param serviceToken String
     */
    public void setServiceToken(String serviceToken) {
        mServiceToken = serviceToken;
    }

    /**
     * setUserId
     *
     * @param userId String，userID
     */
    public void setUserId(String userId) {
        mUserId = userId;
    }

    /**
     * setUserName
     *
     * @param userName String，username
     */
    public void setUserName(String userName) {
        mUserName = userName;
    }

    /**
     * Log form that shows only the masked user id and masked user name.
     */
    public String toDataMaskString() {
        return "userId: " + StringMasker.maskId(mUserId) + ","
                + "userName: " + StringMasker.maskName(mUserName);
    }

    @Override
    public String toString() {
        String realBindDeviceId = mDeviceId;
        if (mDeviceId != null && mDeviceId.length() > DEVICE_NAME_LEN_MAX) {
            realBindDeviceId = mDeviceId.substring(mDeviceId.length() - DEVICE_NAME_LEN_MAX - 1);
        }
        // Id and names are masked; device type and account type are printed as stored, and the
        // device id and tokens are left out.
        return "Userid: " + StringMasker.maskId(mUserId)
                + "UserName: " + StringMasker.maskName(mUserName)
                + " ,DeviceType: " + mDeviceType
                + " ,NickName:" + StringMasker.maskName(mNickName)
                + " ,AccountType:" + mAccountType;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // A null Parcel is only logged and nothing is written.
        if (dest == null) {
            Logger2.warn(TAG, "writeToParcel ->> get invalid dest.");
            return;
        }

        // The write order must stay in step with the read order in the Parcel constructor; account
        // type is not written.
        dest.writeString(mUserId);
        dest.writeString(mServiceToken);
        dest.writeString(mAccessToken);
        dest.writeString(mUserName);
        dest.writeString(mDeviceId);
        dest.writeString(mDeviceType);
        dest.writeString(mNickName);
        dest.writeString(mIconUrl);
        // The bitmap is written as a Parcelable with flags 0 and read back using the Bitmap class
        // loader.
        dest.writeParcelable(mIcon, 0);
    }

    /**
     * AccountInfo
     *
     * @param account CloudAccount
     */
    public AccountInfo(CloudAccount account) {
        // A null account is only logged, leaving every field null, so isValid is false.
        if (account == null) {
            Logger2.warn(TAG, "AccountInfo ->> get invalid CloudAccount.");
            return;
        }

        mUserId = account.getUserId();
        mUserName = account.getAccountName();
        mDeviceId = account.getDeviceId();
        mDeviceType = account.getDeviceType();
        mAccountType = account.getAccountType();
        // Service and access tokens are taken straight from the CloudAccount; nickname and icon
        // URL stay null until set later.
        mServiceToken = account.getServiceToken();
        mAccessToken = account.getAccessToken();
    }

    /**
     * AccountInfo
     *
     * @param account AccountInfo
     */
    public AccountInfo(AccountInfo account) {
        copyAccountInfo(account);
    }

    /**
     * AccountInfo
     *
     * @param jsonObj JSONObject
     */
    public AccountInfo(JSONObject jsonObj) {
        // Reads only userId and userName. getString throws when a key is missing, so if userId is
        // present and userName is not, the id is kept and the name stays null.
        if (jsonObj == null) {
            Logger2.warn(TAG, "AccountInfo ->> get invalid account.");
            return;
        }

        try {
            mUserId = jsonObj.getString("userId");
            mUserName = jsonObj.getString("userName");
        } catch (JSONException e) {
            Logger2.error(TAG, "AccountInfo ->> get JSONException");
        }
    }

    /**
     * AccountInfo
     *
     * @param source Parcel
     */
    protected AccountInfo(Parcel source) {
        // A null Parcel leaves all fields null.
        if (source == null) {
            Logger2.error(TAG, "AccountInfo param is null");
            return;
        }
        mUserId = source.readString();
        mServiceToken = source.readString();
        mAccessToken = source.readString();
        mUserName = source.readString();
        mDeviceId = source.readString();
        mDeviceType = source.readString();
        mNickName = source.readString();
        mIconUrl = source.readString();
        mIcon = source.readParcelable(Bitmap.class.getClassLoader());
    }
}
