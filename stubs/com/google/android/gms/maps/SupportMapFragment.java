/*
 * Stand-in for Google Maps' map fragment (play-services-maps: the releases served here are built on
 * AndroidX, not on this build's support library), whose map renderer is not rebuilt here: a plain
 * fragment whose view is a text line naming the camera's centre and the markers put on the map, so
 * the app's map code (GalleryActivity, PictureDetailActivity) runs and shows where it points. Only
 * the members the app calls.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;

public class SupportMapFragment extends Fragment {

    private GoogleMap map;
    private final ArrayList<OnMapReadyCallback> pending = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        TextView view = new TextView(inflater.getContext());
        view.setTextColor(Color.WHITE); // readable on the app's dark details panel
        map = new GoogleMap(view);
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : pending) {
            callback.onMapReady(map);
        }
        pending.clear();
    }

    /** The callback gets the map on the main thread once the fragment's view exists. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null || getView() == null) {
            pending.add(callback);
        } else {
            getView().post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
    }
}
