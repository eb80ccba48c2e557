package com.hihonor.parentcontrol.parent.data.location;

/**
 * The state of one location query for a location alert rule: whose location (usrId), which rule
 * (mainId), how many tries (count), whether it was answered (result), where and when.
 */
public class LocationQueryResult {
    private int count;

    private String usrId;

    private int mainId;

    private boolean result;

    private double lat;

    private double lng;

    private long time;

    public LocationQueryResult() {
    }

    public LocationQueryResult(LocationQueryResult other) {
        if (other == null) {
            return;
        }
        this.count = other.count;
        this.usrId = other.usrId;
        this.mainId = other.mainId;
        this.result = other.result;
        this.lat = other.lat;
        this.lng = other.lng;
        this.time = other.time;
    }

    public int getCount() {
        return count;
    }

    public void setCount(int count) {
        this.count = count;
    }

    public String getUsrId() {
        return usrId;
    }

    public void setUsrId(String usrId) {
        this.usrId = usrId;
    }

    public int getMainId() {
        return mainId;
    }

    public void setMainId(int mainId) {
        this.mainId = mainId;
    }

    public boolean isResult() {
        return result;
    }

    public void setResult(boolean result) {
        this.result = result;
    }

    public double getLat() {
        return lat;
    }

    public void setLat(double lat) {
        this.lat = lat;
    }

    public double getLng() {
        return lng;
    }

    public void setLng(double lng) {
        this.lng = lng;
    }

    public void setTime(long time) {
        this.time = time;
    }

    @Override
    public String toString() {
        // Coordinates and the user id stay out of logs.
        return "LocationQueryResult{mainId=" + mainId + ", count=" + count + ", result=" + result
                + ", time=" + time + '}';
    }
}
