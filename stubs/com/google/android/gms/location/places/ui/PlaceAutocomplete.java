// Stand-in for Google Places' PlaceAutocomplete (not served here): the intent opens PlaceAutocompleteActivity,
// whose answer getPlace reads back.
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.model.LatLng;

public class PlaceAutocomplete {
    public static final int MODE_OVERLAY = 2;

    static final String EXTRA_NAME = "place_name";
    static final String EXTRA_LAT = "place_lat";
    static final String EXTRA_LNG = "place_lng";

    public static class IntentBuilder {

        public IntentBuilder(int mode) {
        }

        /**
         * Never throws in this stub; with Google Places these are thrown when Play services are
         * missing or need updating.
         */
        public Intent build(Activity activity) throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            return new Intent(activity, PlaceAutocompleteActivity.class);
        }
    }

    public static Place getPlace(Context context, Intent intent) {
        return new Place(intent.getStringExtra(EXTRA_NAME),
                new LatLng(intent.getDoubleExtra(EXTRA_LAT, 0), intent.getDoubleExtra(EXTRA_LNG, 0)));
    }
}
