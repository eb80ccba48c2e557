/* Stand-in for the AMap search SDK class com.amap.api.services.geocoder.RegeocodeAddress (not served by any
 * registry; there is no address server). The stand-in GeocodeSearch builds the address from the point itself, with no
 * place names: the district is the point's 0.01° grid cell, e.g. "22.54°N 114.06°E", and the formatted address is
 * that district followed by the exact point, e.g. "22.54°N 114.06°E(22.543100, 114.057900)". Province, city,
 * township, neighborhood and building are empty strings (never null). */
package com.amap.api.services.geocoder;

import com.amap.api.services.core.LatLonPoint;

import java.util.Locale;

public class RegeocodeAddress {
    private final String formatAddress;
    private final String district;

    RegeocodeAddress(LatLonPoint point) {
        double lat = point.getLatitude();
        double lng = point.getLongitude();
        district = String.format(Locale.US, "%.2f°%s %.2f°%s", Math.abs(lat), lat < 0 ? "S" : "N",
                Math.abs(lng), lng < 0 ? "W" : "E");
        formatAddress = district + String.format(Locale.US, "(%.6f, %.6f)", lat, lng);
    }

    public String getFormatAddress() {
        return formatAddress;
    }

    public String getProvince() {
        return "";
    }

    public String getCity() {
        return "";
    }

    public String getDistrict() {
        return district;
    }

    public String getTownship() {
        return "";
    }

    public String getNeighborhood() {
        return "";
    }

    public String getBuilding() {
        return "";
    }
}
