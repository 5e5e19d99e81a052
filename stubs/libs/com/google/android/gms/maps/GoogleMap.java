/*
 * Stand-in for the Google Maps SDK's GoogleMap: no tiles are drawn. The map keeps what it is
 * given (markers, polylines, polygons, camera, map type, adapter, listeners, settings) on a plain
 * map view. Camera changes apply at once; one that needs the view's size (fitting bounds) waits
 * until the view has been laid out. A tap on the view (a touch that ends) clicks the topmost
 * marker whose image covers the point, else the map. getMarkers(), getPolylines(),
 * getPolygons() and getInfoWindowView() read out what the map holds.
 */
package com.google.android.gms.maps;

import android.graphics.Bitmap;
import android.graphics.Point;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polygon;
import com.google.android.gms.maps.model.PolygonOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_SATELLITE = 2;
    public static final int MAP_TYPE_TERRAIN = 3;
    public static final int MAP_TYPE_HYBRID = 4;

    static final float MIN_ZOOM = 2.0f;
    static final float MAX_ZOOM = 21.0f;
    /** Pixel size taken for a marker without an image when hit-testing a tap. */
    private static final int DEFAULT_MARKER_SIZE = 48;

    public interface OnMarkerClickListener {
        /**
         * Returns true when it has handled the click; otherwise the map shows the marker's info
         * window and centres on the marker.
         */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface InfoWindowAdapter {
        View getInfoWindow(Marker marker);

        View getInfoContents(Marker marker);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    private final View mapView;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private final List<Marker> markers = new ArrayList<>();
    private final List<Polyline> polylines = new ArrayList<>();
    private final List<Polygon> polygons = new ArrayList<>();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0, 0);
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private InfoWindowAdapter infoWindowAdapter;
    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnMapLoadedCallback onMapLoadedCallback;
    private boolean loaded;
    private int nextMarkerId;
    private Marker infoWindowMarker;
    private View infoWindowView;
    private CameraUpdate pendingUpdate;
    private CancelableCallback pendingCallback;

    private final Marker.Owner markerOwner = new Marker.Owner() {
        @Override
        public void showInfoWindow(Marker marker) {
            if (!markers.contains(marker)) return;
            View view = null;
            if (infoWindowAdapter != null) {
                view = infoWindowAdapter.getInfoWindow(marker);
                if (view == null) view = infoWindowAdapter.getInfoContents(marker);
            }
            infoWindowMarker = marker;
            infoWindowView = view;
        }

        @Override
        public void hideInfoWindow(Marker marker) {
            if (infoWindowMarker == marker) closeInfoWindow();
        }

        @Override
        public boolean isInfoWindowShown(Marker marker) {
            return infoWindowMarker == marker;
        }

        @Override
        public void remove(Marker marker) {
            hideInfoWindow(marker);
            markers.remove(marker);
        }
    };

    /**
     * The map shown in mapView, a plain view that its fragment made.
     */
    public GoogleMap(View mapView) {
        this.mapView = mapView;
        mapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
            @Override
            public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                       int oldLeft, int oldTop, int oldRight, int oldBottom) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        onMapViewLaidOut();
                    }
                });
            }
        });
        mapView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getActionMasked() == MotionEvent.ACTION_UP) {
                    onTap(event.getX(), event.getY());
                }
                return true;
            }
        });
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker("m" + nextMarkerId++, options, markerOwner);
        markers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        polylines.add(polyline);
        return polyline;
    }

    public Polygon addPolygon(PolygonOptions options) {
        Polygon polygon = new Polygon(options);
        polygons.add(polygon);
        return polygon;
    }

    /** Drops every marker, polyline and polygon. */
    public void clear() {
        closeInfoWindow();
        markers.clear();
        polylines.clear();
        polygons.clear();
    }

    public List<Marker> getMarkers() {
        return new ArrayList<>(markers);
    }

    public List<Polyline> getPolylines() {
        return new ArrayList<>(polylines);
    }

    public List<Polygon> getPolygons() {
        return new ArrayList<>(polygons);
    }

    /** The view the info window adapter gave for the marker whose window is shown, or null. */
    public View getInfoWindowView() {
        return infoWindowView;
    }

    public void setMapType(int type) {
        this.mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        this.myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    public void setInfoWindowAdapter(InfoWindowAdapter adapter) {
        this.infoWindowAdapter = adapter;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        this.onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        this.onMapClickListener = listener;
    }

    /** The callback is called (posted) once the map view has been laid out with a size. */
    public void setOnMapLoadedCallback(final OnMapLoadedCallback callback) {
        this.onMapLoadedCallback = callback;
        if (loaded && callback != null) {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    callback.onMapLoaded();
                }
            });
        }
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public Projection getProjection() {
        return new Projection(cameraPosition, mapView.getWidth(), mapView.getHeight());
    }

    public void moveCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update) {
        changeCamera(update, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /** There is no animation: the camera is at its end at once and the callback is told so. */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        changeCamera(update, callback);
    }

    /**
     * A change still waiting for the view's layout is cancelled by a newer one.
     */
    private void changeCamera(CameraUpdate update, CancelableCallback callback) {
        if (pendingUpdate != null) {
            CancelableCallback cancelled = pendingCallback;
            pendingUpdate = null;
            pendingCallback = null;
            if (cancelled != null) cancelled.onCancel();
        }
        int width = mapView.getWidth();
        int height = mapView.getHeight();
        if (update.needsViewSize && (width == 0 || height == 0)) {
            pendingUpdate = update;
            pendingCallback = callback;
            return;
        }
        CameraPosition next = update.move.apply(cameraPosition, width, height);
        float zoom = Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, next.zoom));
        cameraPosition = new CameraPosition(next.target, zoom, next.tilt, next.bearing);
        if (callback != null) callback.onFinish();
    }

    private void onMapViewLaidOut() {
        if (mapView.getWidth() == 0 || mapView.getHeight() == 0) return;
        if (pendingUpdate != null) {
            CameraUpdate update = pendingUpdate;
            CancelableCallback callback = pendingCallback;
            pendingUpdate = null;
            pendingCallback = null;
            changeCamera(update, callback);
        }
        if (!loaded) {
            loaded = true;
            if (onMapLoadedCallback != null) onMapLoadedCallback.onMapLoaded();
        }
    }

    private void closeInfoWindow() {
        infoWindowMarker = null;
        infoWindowView = null;
    }

    private void onTap(float x, float y) {
        Projection projection = getProjection();
        Marker hit = null;
        for (Marker marker : markers) {
            if (!marker.isVisible()) continue;
            Point point = projection.toScreenLocation(marker.getPosition());
            Bitmap image = marker.getIcon() != null ? marker.getIcon().getBitmap() : null;
            int width = image != null ? image.getWidth() : DEFAULT_MARKER_SIZE;
            int height = image != null ? image.getHeight() : DEFAULT_MARKER_SIZE;
            float left = point.x - marker.getAnchorU() * width;
            float top = point.y - marker.getAnchorV() * height;
            boolean covers = x >= left && x < left + width && y >= top && y < top + height;
            // a later marker lies over an earlier one of the same z-index
            if (covers && (hit == null || marker.getZIndex() >= hit.getZIndex())) hit = marker;
        }
        if (hit != null) {
            if (onMarkerClickListener == null || !onMarkerClickListener.onMarkerClick(hit)) {
                hit.showInfoWindow();
                changeCamera(CameraUpdateFactory.newLatLng(hit.getPosition()), null);
            }
        } else {
            closeInfoWindow();
            if (onMapClickListener != null) {
                onMapClickListener.onMapClick(
                        projection.fromScreenLocation(new Point(Math.round(x), Math.round(y))));
            }
        }
    }
}
