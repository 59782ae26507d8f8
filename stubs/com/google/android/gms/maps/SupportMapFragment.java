// Stand-in for Google Maps' SupportMapFragment (not served here): shows the placeholder view of a GoogleMap
// stand-in and hands that map to getMapAsync's callbacks on the main looper.
package com.google.android.gms.maps;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {

    private GoogleMap mMap;
    private ArrayList<OnMapReadyCallback> mPendingCallbacks = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        mMap = new GoogleMap(inflater.getContext());
        for (int i = 0; i < mPendingCallbacks.size(); i++) {
            deliver(mPendingCallbacks.get(i));
        }
        mPendingCallbacks.clear();
        return mMap.getView();
    }

    /**
     * No main-thread check here; Maps throws IllegalStateException when this is called off the
     * main thread.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        if (mMap == null) {
            mPendingCallbacks.add(callback);
        } else {
            deliver(callback);
        }
    }

    private void deliver(final OnMapReadyCallback callback) {
        final GoogleMap map = mMap;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
