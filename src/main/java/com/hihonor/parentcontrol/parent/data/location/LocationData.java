package com.hihonor.parentcontrol.parent.data.location;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.amap.api.maps.model.BitmapDescriptor;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.MarkerOptions;
import com.hihonor.parentcontrol.parent.AppContextHolder;
import com.hihonor.parentcontrol.parent.data.database.helper.DbField;
import com.hihonor.parentcontrol.parent.data.database.helper.TableName;
import com.hihonor.parentcontrol.parent.log.StringMasker;

/**
 * A child's location: one row of children_location_data, and the object that the push handler,
 * the geocoder and the map screens pass around (also as the "LocationData" intent extra).
 */
@TableName("children_location_data")
public class LocationData implements Parcelable {
    /**
     * Error code of a location that was resolved (AMapException.CODE_AMAP_SUCCESS).
     */
    public static final int CODE_SUCCESS = 1000;

    /**
     * Icon type of the bubble marker.
     */
    public static final int ICON_BUBBLE = 1;

    public static final Creator<LocationData> CREATOR = new Creator<LocationData>() {
        @Override
        public LocationData createFromParcel(Parcel in) {
            return new LocationData(in);
        }

        @Override
        public LocationData[] newArray(int size) {
            return new LocationData[size];
        }
    };

    private static final float HUE_AZURE = 210.0f;

    private static final float HUE_RED = 0.0f;

    private static final int AVATAR_SIZE_DP = 40;

    @DbField("parentId")
    private String parentId;

    @DbField("usrId")
    private String usrId;

    @DbField(value = "usrName", methodName = "getUserName")
    private String userName;

    @DbField(value = "lat", methodName = "getLatitude")
    private double latitude;

    @DbField(value = "lng", methodName = "getLongitude")
    private double longitude;

    @DbField("address")
    private String address;

    @DbField("timeStamp")
    private long timeStamp;

    private String placeName;

    private String description;

    private int errorCode;

    /**
     * Kept for the marker icon; not parcelled.
     */
    private Context context;

    public LocationData() {
    }

    /**
     * A location as reported for a child; the time stamp is the time it is built.
     */
    public LocationData(Context context, double latitude, double longitude, String userName, String usrId,
            int errorCode) {
        this.context = context == null ? null : context.getApplicationContext();
        this.latitude = latitude;
        this.longitude = longitude;
        this.userName = userName;
        this.usrId = usrId;
        this.errorCode = errorCode;
        this.timeStamp = System.currentTimeMillis();
    }

    protected LocationData(Parcel in) {
        parentId = in.readString();
        usrId = in.readString();
        userName = in.readString();
        latitude = in.readDouble();
        longitude = in.readDouble();
        address = in.readString();
        timeStamp = in.readLong();
        placeName = in.readString();
        description = in.readString();
        errorCode = in.readInt();
    }

    /**
     * A geocoded location: the formatted address, the street part as description and the town as
     * place name.
     */
    public static LocationData create(double latitude, double longitude, String formatAddress, String streetInfo,
            String townAddress) {
        LocationData data = new LocationData();
        data.latitude = latitude;
        data.longitude = longitude;
        data.address = formatAddress;
        data.description = streetInfo;
        data.placeName = townAddress;
        data.timeStamp = System.currentTimeMillis();
        return data;
    }

    /**
     * The avatar, scaled to the marker size, when there is one; otherwise a default marker, azure
     * for the bubble type and red for the others.
     */
    public static BitmapDescriptor createMarkerIcon(Context context, int iconType, Bitmap avatar) {
        if (avatar != null) {
            float density = context == null ? 1.0f : context.getResources().getDisplayMetrics().density;
            int size = Math.max(1, Math.round(AVATAR_SIZE_DP * density));
            return BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(avatar, size, size, true));
        }
        return BitmapDescriptorFactory.defaultMarker(iconType == ICON_BUBBLE ? HUE_AZURE : HUE_RED);
    }

    /**
     * Marker options at this location, or null when the coordinates are not valid.
     */
    public MarkerOptions createMarkerOption(int iconType) {
        if (!isValid()) {
            return null;
        }
        Context ctx = context != null ? context : AppContextHolder.getAppContext();
        return new MarkerOptions()
                .position(new LatLng(latitude, longitude))
                .icon(createMarkerIcon(ctx, iconType, null))
                .title(userName)
                .draggable(false);
    }

    /**
     * True for coordinates on the globe other than the unset 0/0.
     */
    public boolean isValid() {
        if (Double.isNaN(latitude) || Double.isNaN(longitude)) {
            return false;
        }
        if (latitude == 0.0d && longitude == 0.0d) {
            return false;
        }
        return Math.abs(latitude) <= 90.0d && Math.abs(longitude) <= 180.0d;
    }

    public String getParentId() {
        return parentId;
    }

    public void setParentId(String parentId) {
        this.parentId = parentId;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public String getUserName() {
        return userName;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }

    public double getLatitude() {
        return latitude;
    }

    public void setLatitude(double latitude) {
        this.latitude = latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public void setLongitude(double longitude) {
        this.longitude = longitude;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public long getTimeStamp() {
        return timeStamp;
    }

    public void setTimeStamp(long timeStamp) {
        this.timeStamp = timeStamp;
    }

    /**
     * When the location was taken: the stored time stamp.
     */
    public long getLocationTime() {
        return timeStamp;
    }

    public String getPlaceName() {
        return placeName;
    }

    public void setPlaceName(String placeName) {
        this.placeName = placeName;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getErrorCode() {
        return errorCode;
    }

    public void setErrorCode(int errorCode) {
        this.errorCode = errorCode;
    }

    /**
     * The short form shown above the address: the place name, or the address when there is none.
     */
    public String getSimpleAddress() {
        return TextUtils.isEmpty(placeName) ? address : placeName;
    }

    /**
     * The full address, or the place name when there is none.
     */
    public String getDetailAddress() {
        return TextUtils.isEmpty(address) ? placeName : address;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(parentId);
        dest.writeString(usrId);
        dest.writeString(userName);
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeString(address);
        dest.writeLong(timeStamp);
        dest.writeString(placeName);
        dest.writeString(description);
        dest.writeInt(errorCode);
    }

    @Override
    public String toString() {
        // Ids and names are masked; coordinates and addresses are left out of logs.
        return "LocationData{usrId=" + StringMasker.mask(usrId)
                + ", parentId=" + StringMasker.mask(parentId)
                + ", userName=" + StringMasker.mask(userName)
                + ", timeStamp=" + timeStamp
                + ", errorCode=" + errorCode + '}';
    }
}
