/* Stand-in for the account SDK class UserInfo (not served by any registry): the nick name and head picture URL that
 * CloudAccount.getUserInfo returns under the key "userInfo". */
package com.hihonor.honorid.core.data;

import android.os.Parcel;
import android.os.Parcelable;

public class UserInfo implements Parcelable {
    public static final Creator<UserInfo> CREATOR = new Creator<UserInfo>() {
        @Override
        public UserInfo createFromParcel(Parcel in) {
            return new UserInfo(in.readString(), in.readString());
        }

        @Override
        public UserInfo[] newArray(int size) {
            return new UserInfo[size];
        }
    };

    private final String nickName;
    private final String headPictureUrl;

    public UserInfo(String nickName, String headPictureUrl) {
        this.nickName = nickName;
        this.headPictureUrl = headPictureUrl;
    }

    public String getNickName() {
        return nickName;
    }

    public String getHeadPictureUrl() {
        return headPictureUrl;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(nickName);
        dest.writeString(headPictureUrl);
    }
}
