/* Stand-in for the AMap search SDK class com.amap.api.services.help.Inputtips (not served by any registry; there is no
 * place server). requestInputtipsAsyn answers asynchronously on the main looper, code 1000, from the query's own
 * words: a blank keyword gives an empty list; otherwise one Tip whose name is the keyword's words (trimmed, with a
 * "latitude,longitude" pair of decimals in it taken out) and whose district is the query's city ("" if none). Its
 * point is that pair when the keyword carries one (e.g. "School 22.5431,114.0579"), else the position given to the
 * location stand-in (AMapLocationClient.setStandInPosition / -Damap.standin.position), else none; its address is the
 * point written out ("22.543100, 114.057900"), or "" without a point. */
package com.amap.api.services.help;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.amap.api.location.AMapLocationClient;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class Inputtips {
    private static final Pattern LAT_LNG = Pattern.compile("(-?\\d{1,2}\\.\\d+)\\s*,\\s*(-?\\d{1,3}\\.\\d+)");

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final InputtipsQuery query;
    private InputtipsListener listener;

    public interface InputtipsListener {
        void onGetInputtips(List<Tip> tips, int rCode);
    }

    public Inputtips(Context context, InputtipsQuery query) {
        this.query = query;
    }

    public void setInputtipsListener(InputtipsListener listener) {
        this.listener = listener;
    }

    public void requestInputtipsAsyn() {
        final InputtipsListener target = listener;
        final List<Tip> tips = answer();
        mainHandler.post(() -> {
            if (target != null) {
                target.onGetInputtips(tips, AMapException.CODE_AMAP_SUCCESS);
            }
        });
    }

    private List<Tip> answer() {
        List<Tip> tips = new ArrayList<>();
        String keyword = query == null || query.getKeyword() == null ? "" : query.getKeyword().trim();
        if (keyword.isEmpty()) {
            return tips;
        }
        LatLonPoint point = null;
        String name = keyword;
        Matcher m = LAT_LNG.matcher(keyword);
        if (m.find()) {
            point = new LatLonPoint(Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2)));
            String rest = (keyword.substring(0, m.start()) + " " + keyword.substring(m.end())).trim()
                    .replaceAll("\\s+", " ");
            name = rest.isEmpty() ? keyword : rest;
        } else {
            double[] given = AMapLocationClient.getStandInPosition();
            if (given != null) {
                point = new LatLonPoint(given[0], given[1]);
            }
        }
        String address = point == null ? ""
                : String.format(Locale.US, "%.6f, %.6f", point.getLatitude(), point.getLongitude());
        String city = query.getCity() == null ? "" : query.getCity();
        tips.add(new Tip(name, address, city, point));
        return tips;
    }
}
