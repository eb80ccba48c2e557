/* Stand-in for the AMap search SDK class com.amap.api.services.geocoder.GeocodeResult (not served by any registry):
 * the forward-geocode result type, named only by OnGeocodeSearchListener; the stand-in never makes one. */
package com.amap.api.services.geocoder;

public class GeocodeResult {
    private GeocodeResult() {
    }
}
