/*
 * Keeps a list of map markers keyed by title, with at most one entry per title, and derives the
 * marker positions and a bounds builder from it. Every method is synchronized on the instance, so
 * reads and updates from different threads do not interleave.
 */
package com.hihonor.parentcontrol.parent.map;

import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.hihonor.parentcontrol.parent.log.Logger2;

import java.util.ArrayList;

public class MapMarkerSet {

    private ArrayList<Marker> markers = new ArrayList<>();

    public MapMarkerSet() {
    }

    /**
     * Builds a fresh list on each call, so later updates do not change a list already returned.
     */
    public synchronized ArrayList<LatLng> getPositions() {
        ArrayList<LatLng> positions = new ArrayList<>();
        int size = markers.size();

        for (int i = 0; i < size; i++) {
            positions.add(markers.get(i).getPosition());
        }
        return positions;
    }

    /**
     * The builder includes every current marker position; with an empty set it holds no points.
     */
    public synchronized LatLngBounds.Builder getBoundsBuilder() {
        LatLngBounds.Builder builder = LatLngBounds.builder();
        int size = markers.size();

        for (int i = 0; i < size; i++) {
            builder.include(markers.get(i).getPosition());
        }
        return builder;
    }

    public synchronized int size() {
        return markers.size();
    }

    /**
     * The first marker with an equal title is replaced in place by the new Marker object, keeping
     * its index; a title not yet present is appended at the end. Null input is ignored.
     */
    public synchronized void updateMarker(Marker updateMarker) {
        if (updateMarker == null) {
            return;
        }

        int size = markers.size();
        for (int i = 0; i < size; i++) {
            if (markers.get(i).getTitle().equals(updateMarker.getTitle())) {
                Logger2.info("MapMarkerSet", "updateMark ->> update mMarkerList at position" + i);
                markers.set(i, updateMarker);
                return;
            }
        }

        Logger2.debug("MapMarkerSet", "updateMarker ->> add marker:" + updateMarker.getTitle());
        markers.add(updateMarker);
    }


}
