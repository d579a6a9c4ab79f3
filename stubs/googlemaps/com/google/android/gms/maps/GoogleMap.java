// Plain stand-in for Google's Maps SDK (not the real SDK), used so the project's code can run.
package com.google.android.gms.maps;

import android.view.ViewGroup;
import android.widget.Button;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Keeps markers, camera, map type and my-location flag; draws no map. Each marker is shown as a
 * button with its title in the owning SupportMapFragment's view.
 */
public class GoogleMap {
    public static final int MAP_TYPE_NONE = 0;
    public static final int MAP_TYPE_NORMAL = 1;
    public static final int MAP_TYPE_HYBRID = 4;

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    private final List<Marker> markers = new ArrayList<>();
    private ViewGroup markerArea;
    private CameraPosition camera = new CameraPosition(new LatLng(0, 0), 2f);
    private LatLngBounds lastBounds;
    private int mapType = MAP_TYPE_NORMAL;
    private boolean myLocationEnabled;
    private boolean loaded;
    private OnMapLoadedCallback loadedCallback;
    private OnMarkerClickListener markerClickListener;
    private OnMapClickListener mapClickListener;

    GoogleMap() {
    }

    public void clear() {
        markers.clear();
        if (markerArea != null) {
            markerArea.removeAllViews();
        }
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        markers.add(marker);
        if (markerArea != null) {
            showMarker(marker);
        }
        return marker;
    }

    /** The markers now on the map, in the order they were added. */
    public List<Marker> getMarkers() {
        return Collections.unmodifiableList(new ArrayList<>(markers));
    }

    public void animateCamera(CameraUpdate update) {
        LatLng target = camera.target;
        float zoom = camera.zoom;
        if (update.getBounds() != null) {
            lastBounds = update.getBounds();
            target = lastBounds.getCenter();
        }
        if (update.getTarget() != null) {
            target = update.getTarget();
        }
        if (!Float.isNaN(update.getZoom())) {
            zoom = update.getZoom();
        }
        camera = new CameraPosition(target, zoom);
    }

    public CameraPosition getCameraPosition() {
        return camera;
    }

    /** The bounds of the last bounds camera update, or null if none was made. */
    public LatLngBounds getLastBounds() {
        return lastBounds;
    }

    public void setMapType(int type) {
        mapType = type;
    }

    public int getMapType() {
        return mapType;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    /** Runs the callback once the map is shown, or at once if it already was. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        loadedCallback = callback;
        if (loaded && callback != null) {
            callback.onMapLoaded();
        }
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        markerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        mapClickListener = listener;
    }

    /** Shows the markers in the given view group, or stops showing them when it is null. */
    void attach(ViewGroup area) {
        markerArea = area;
        if (area != null) {
            area.removeAllViews();
            for (Marker marker : markers) {
                showMarker(marker);
            }
        }
    }

    void onShown() {
        if (!loaded) {
            loaded = true;
            if (loadedCallback != null) {
                loadedCallback.onMapLoaded();
            }
        }
    }

    void onMapAreaClick() {
        if (mapClickListener != null) {
            mapClickListener.onMapClick(camera.target);
        }
    }

    private void showMarker(final Marker marker) {
        Button button = new Button(markerArea.getContext());
        button.setText(marker.getTitle() != null ? marker.getTitle() : "Marker");
        button.setOnClickListener(v -> {
            if (markerClickListener != null) {
                markerClickListener.onMarkerClick(marker);
            }
        });
        markerArea.addView(button);
    }
}
