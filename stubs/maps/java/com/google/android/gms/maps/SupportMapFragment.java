/*
 * Stand-in for Google Maps' SupportMapFragment (the support library one; Play services maps 17 is
 * built on androidx and needs Google Play services on the device). Its view is a plain map-coloured
 * area with a dot where each marker projects; once the view exists it hands its GoogleMap to the
 * getMapAsync callbacks, and a tap on it goes to the map's click listener.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.google.android.gms.maps.model.Marker;

import java.util.ArrayList;
import java.util.List;

public class SupportMapFragment extends Fragment {
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        MapView view = new MapView(getContext());
        map = new GoogleMap(view);
        view.map = map;
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        for (OnMapReadyCallback callback : waiting) {
            callback.onMapReady(map);
        }
        waiting.clear();
    }

    public void getMapAsync(final OnMapReadyCallback callback) {
        if (map == null) {
            waiting.add(callback);
        } else {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapReady(map);
                }
            });
        }
    }

    private static class MapView extends View {
        private final Paint markerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        GoogleMap map;

        MapView(Context context) {
            super(context);
            setBackgroundColor(0xffdfe6da);
            markerPaint.setColor(0xffdb4437);
        }

        @Override
        protected void onDraw(Canvas canvas) {
            Projection projection = map.getProjection();
            for (Marker marker : map.getMarkers()) {
                Point p = projection.toScreenLocation(marker.getPosition());
                canvas.drawCircle(p.x, p.y, 12 * getResources().getDisplayMetrics().density, markerPaint);
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                map.onTap(new Point((int) event.getX(), (int) event.getY()));
            }
            return true;
        }
    }
}
