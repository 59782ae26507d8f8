/*
 * Holds a latitude and longitude as strings and provides two static helpers that turn lists of map
 * points into parenthesized text groups of "lat lng" pairs.
 */
package alravo.designed.com.model;

import alravo.designed.com.helper.Debuger;

import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;

public class HomeBean {
    String lat;
    String lng;

    public String getLat() {
        return lat;
    }

    public void setLat(String lat) {
        this.lat = lat;
    }

    public String getLng() {
        return lng;
    }

    public void setLng(String lng) {
        this.lng = lng;
    }

    @Override
    public String toString() {
        return lat + " " + lng;
    }

    /**
     * Each path becomes "(lat lng, ...)," with its first point repeated at the end and a comma
     * after every group, including the last. For example, one path (1,2),(3,4),(5,6) gives "(1.0
     * 2.0, 3.0 4.0, 5.0 6.0, 1.0 2.0),". An empty outer list gives an empty string, and an empty
     * inner path throws at get(0).
     */
    public static String getFormattedSelectedPaths(ArrayList<ArrayList<LatLng>> mSelectedPath) {
        StringBuilder jsonString = new StringBuilder();
        for (int i = 0; i < mSelectedPath.size(); i++) {
            ArrayList<LatLng> mlist = mSelectedPath.get(i);
            Debuger.e("getFormattedSelectedPath", i + " mlist " + mlist.toString());
            jsonString.append("(");
            jsonString.append(mlist.get(0).latitude + " " + mlist.get(0).longitude);
            for (int j = 1; j < mlist.size(); j++) {
                jsonString.append(", " + mlist.get(j).latitude + " " + mlist.get(j).longitude);
            }
            jsonString.append(", " + mlist.get(0).latitude + " " + mlist.get(0).longitude);
            jsonString.append("),");
        }
        return jsonString.toString();
    }


    /**
     * Unlike the method above, groups are joined by commas with none at the end, and the first
     * point is not repeated. For example, paths (1,2),(3,4) and (5,6) give "(1.0 2.0, 3.0
     * 4.0),(5.0 6.0)". An empty inner path also throws at get(0).
     */
    public static String getFormattedSelectedPath(ArrayList<ArrayList<LatLng>> mSelectedPath) {
        StringBuilder jsonString = new StringBuilder();
        for (int i = 0; i < mSelectedPath.size(); i++) {
            if (i > 0) {
                jsonString.append(",");
            }
            ArrayList<LatLng> mlist = mSelectedPath.get(i);
            jsonString.append("(");
            jsonString.append(mlist.get(0).latitude + " " + mlist.get(0).longitude);
            for (int j = 1; j < mlist.size(); j++) {
                jsonString.append(", " + mlist.get(j).latitude + " " + mlist.get(j).longitude);
            }
            jsonString.append(")");
        }
        return jsonString.toString();
    }
}
