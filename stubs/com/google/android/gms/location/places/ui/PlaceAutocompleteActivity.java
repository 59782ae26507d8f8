// Stand-in for Google Places' autocomplete screen (not served here): the user types a place, Android's Geocoder
// finds it, and the screen answers RESULT_OK with its name and position (back answers RESULT_CANCELED).
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import java.io.IOException;
import java.util.List;

public class PlaceAutocompleteActivity extends Activity {

    EditText etPlace;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        etPlace = new EditText(this);
        etPlace.setHint("Place");
        etPlace.setSingleLine(true);
        layout.addView(etPlace);
        Button btnSearch = new Button(this);
        btnSearch.setText("Search");
        btnSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                findPlace(etPlace.getText().toString().trim());
            }
        });
        layout.addView(btnSearch);
        setContentView(layout);
    }

    private void findPlace(final String text) {
        if (text.isEmpty()) {
            return;
        }
        Geocoder geocoder = new Geocoder(this);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // The listener form does not block; it may answer on another thread.
            geocoder.getFromLocationName(text, 1, new Geocoder.GeocodeListener() {
                @Override
                public void onGeocode(final List<Address> addresses) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answer(text, addresses);
                        }
                    });
                }

                @Override
                public void onError(String errorMessage) {
                    Log.e("PlaceAutocomplete", "getFromLocationName: " + errorMessage);
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            answer(text, null);
                        }
                    });
                }
            });
        } else {
            List<Address> addresses = null;
            try {
                addresses = geocoder.getFromLocationName(text, 1);
            } catch (IOException e) {
                Log.e("PlaceAutocomplete", "getFromLocationName", e);
            }
            answer(text, addresses);
        }
    }

    /**
     * A failed or empty lookup only shows a toast and keeps the screen open, whereas the Places
     * screen can also finish with an error result.
     */
    private void answer(String text, List<Address> addresses) {
        if (addresses == null || addresses.isEmpty()) {
            Toast.makeText(this, "No place found", Toast.LENGTH_SHORT).show();
            return;
        }
        Address address = addresses.get(0);
        // The name is the Geocoder feature name or else the typed text, not a name from Google's
        // place data.
        String name = address.getFeatureName() != null ? address.getFeatureName() : text;
        Intent data = new Intent();
        data.putExtra(PlaceAutocomplete.EXTRA_NAME, name);
        data.putExtra(PlaceAutocomplete.EXTRA_LAT, address.getLatitude());
        data.putExtra(PlaceAutocomplete.EXTRA_LNG, address.getLongitude());
        setResult(RESULT_OK, data);
        finish();
    }
}
