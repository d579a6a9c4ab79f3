/*
 * Hosts a Google map in a child SupportMapFragment and adds two optional floating buttons: one
 * opens a popup menu that switches the map type, the other forwards clicks to a registered zoom
 * listener. All map work goes through onMapReadyCallback, which caches the GoogleMap after the
 * first asynchronous load and then hands it to callers directly. When my-location is enabled,
 * onResume checks or requests location permissions and then turns on the map's location layer plus
 * updates from whichever of the GPS and network providers are enabled. Fixes pass through
 * isBetterLocation before reaching the listener, and onPause turns the layer and the updates off
 * again.
 */
package pt.cytafen.core.gggoogmaps;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Build;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.annotation.NonNull;
import androidx.appcompat.widget.PopupMenu;
import androidx.core.app.ActivityCompat;
import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.Map;

import pt.cytafen.core.ggutils.GGLogger;

public class GGGoogMapFragment extends Fragment {

    /**
     * Null until the first getMapAsync result arrives; onMapReadyCallback fills it and reuses it
     * afterwards.
     */
    private GoogleMap _gMap;

    /**
     * Chooses which menu the layers popup inflates: true uses frag_gmap_layers_select_all, false
     * uses frag_gmap_layers_select.
     */
    private boolean _allowBaseMapTypeNone = true;
    /**
     * This flag and the next are read only in onCreateView, so changing them after the view exists
     * has no effect on the buttons.
     */
    private boolean _showZoomMax = true;
    private boolean _showLayersSelector = true;
    /**
     * Read in onResume; only onInflate changes it, from the enable_showmyloc attribute.
     */
    private boolean _mylocenabled = true;

    private OnZoomMaxEztentClickListenner _onZoom;

    /**
     * Non-null exactly while updates are registered: enableMyLocOnMap sets it and
     * disableMyLocOnMap clears it, so a repeated enable does not register the listener twice.
     */
    private LocationManager _locMan;
    /**
     * Created once and reused across every pause and resume cycle.
     */
    private LocationListener _locList;

    /**
     * Best fix so far according to isBetterLocation; it is kept across pauses.
     */
    private Location _lastKnownLoc;

    /**
     * Set from the permission result; while true, tryShowMyLocation does not launch the permission
     * request again when permissions are missing.
     */
    private boolean denyperms = false;
    /**
     * Set only by the four-argument constructor and run from onCreateView.
     */
    private OnMapReadyCallback _initCallback;

    public interface OnZoomMaxEztentClickListenner{
        void onZoomMaxEztentClickListenner();
    }

    public interface OnMyLocationChangedListenner{
        void onMyLocationChange(Location location);
    }

    /**
     * Every flag keeps its default of true here; onInflate can still override three of them from
     * layout attributes.
     */
    public GGGoogMapFragment() {
        super();
        _allowBaseMapTypeNone = true;
        _showZoomMax = true;
        _showLayersSelector = true;
    }

    /**
     * The callback receives the map once it has loaded; onCreateView passes it to
     * onMapReadyCallback.
     */
    public GGGoogMapFragment(boolean allowBaseMapTypeNone, boolean showZoomMax, boolean showLayersSelector, OnMapReadyCallback onMapReadyListener) {
        super();
        _allowBaseMapTypeNone = allowBaseMapTypeNone;
        _showZoomMax = showZoomMax;
        _showLayersSelector = showLayersSelector;
        _initCallback = onMapReadyListener;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        // attachToRoot is false because the caller adds the returned view to the container.
        RelativeLayout fragLay = (RelativeLayout) inflater.inflate(R.layout.gg_fragment_gmap, container, false);
        if(fragLay == null) return fragLay;

        if(_showLayersSelector){
            View fab_layers = fragLay.findViewById(R.id.fab_layers);
            // The popup is rebuilt on each click, so the current value of _allowBaseMapTypeNone is
            // always used.
            fab_layers.setOnClickListener(view -> {
                Context context = getContext();
                // getContext returns null once the fragment is detached, and then the click is
                // ignored.
                if (context == null) {
                    return;
                }
                PopupMenu popup = new PopupMenu(context, view);
                if(_allowBaseMapTypeNone) {
                    popup.inflate(R.menu.frag_gmap_layers_select_all);
                }else{
                    popup.inflate(R.menu.frag_gmap_layers_select);
                }
                popup.setOnMenuItemClickListener(item -> {
                    int itId = item.getItemId();
                    if (itId == R.id.map_gnor) {
                        // Each choice goes through onMapReadyCallback, so one made before the map
                        // loads is applied when it arrives; map_gsat maps to MAP_TYPE_HYBRID,
                        // satellite imagery with roads and labels.
                        onMapReadyCallback(googleMap -> {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL);
                        });
                        return true;
                    } else if (itId == R.id.map_gsat) {
                        onMapReadyCallback(googleMap -> {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID);
                        });
                        return true;
                    } else if (itId == R.id.map_gnone) {
                        onMapReadyCallback(googleMap -> {
                            googleMap.setMapType(GoogleMap.MAP_TYPE_NONE);
                        });
                        return true;
                    }
                    // Returning false leaves items with other ids to the menu's default handling.
                    return false;
                });
                popup.show();
            });
        }else{ //GONE buttons if disabled
            fragLay.findViewById(R.id.fab_layers).setVisibility(View.GONE);
        }

        if(_showZoomMax){
            final View fab_zoom = fragLay.findViewById(R.id.fab_zoomtomax);
            fab_zoom.setOnClickListener(view -> {
                // Clicks do nothing until setOnZoomMaxEztentClickListenner has been called.
                if(_onZoom != null){
                    _onZoom.onZoomMaxEztentClickListenner();
                }
            });
        }else{
            fragLay.findViewById(R.id.fab_zoomtomax).setVisibility(View.GONE);
        }

        if (_initCallback != null) {
            onMapReadyCallback(_initCallback);
        }

        return fragLay;
    }

    /**
     * Reads the layout attributes when the fragment is declared in XML; each missing attribute
     * falls back to true, and _allowBaseMapTypeNone is not read here.
     */
    @Override
    public void onInflate(@NonNull Context context, @NonNull AttributeSet attrs, Bundle savedInstanceState) {
        @SuppressLint("Recycle")
        TypedArray a = context.obtainStyledAttributes(attrs,R.styleable.GGGoogMapFragment);
        _showLayersSelector = a.getBoolean(R.styleable.GGGoogMapFragment_show_layrcontroll,true);
        _showZoomMax = a.getBoolean(R.styleable.GGGoogMapFragment_show_maxzoomcontroll,true);
        _mylocenabled = a.getBoolean(R.styleable.GGGoogMapFragment_enable_showmyloc,true);
        a.recycle();
        super.onInflate(context, attrs, savedInstanceState);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Stops the location layer and provider updates so no fixes are delivered while the
        // fragment is paused.
        disableMyLocOnMap();
    }

    @Override
    public void onResume() {
        super.onResume();
        if(_mylocenabled) {
            tryShowMyLocation();
        }
    }

    /**
     * With a cached map the listener runs synchronously; otherwise the map is requested from the
     * child fragment with id gmap and the listener runs when it arrives. If that child is not
     * found the listener never runs, and each call made before the first result starts its own
     * getMapAsync.
     */
    public void onMapReadyCallback(OnMapReadyCallback onMapReadyListener){
        if(_gMap == null) {
            GGLogger.log_d("----> GMAP is NULL");
            SupportMapFragment mapFragment = (SupportMapFragment) this.getChildFragmentManager().findFragmentById(R.id.gmap);
            if (mapFragment != null) {
                mapFragment.getMapAsync(googleMap -> {
                    _gMap = googleMap;
                    onMapReadyListener.onMapReady(googleMap);
                });
            }
        }else{
            onMapReadyListener.onMapReady(_gMap);
        }
    }

    /**
     * The icon is drawn on first use by getBitmapIcon, and the anchor comes from getIconOffset, so
     * {0.5, 0.5} centres the bitmap on the point; clearOtherPoints empties the whole map first.
     */
    public void addGGPoint(GGMarker point, boolean clearOtherPoints, boolean gotopoint, boolean zooMaxToPoint){
        onMapReadyCallback(googleMap -> {
            if(clearOtherPoints) googleMap.clear();
            Bitmap bicon = point.getBitmapIcon();

            googleMap.addMarker(new MarkerOptions()
                    .position(point.getLocPoint())
                    .anchor(point.getIconOffset()[0], point.getIconOffset()[1])
                    .icon(BitmapDescriptorFactory.fromBitmap(bicon)));

            // With both flags a single animation moves to the point at zoom 16, because a second
            // animateCamera call would interrupt the first; with only zooMaxToPoint the camera
            // zooms to 16 around its current centre.
            if(gotopoint && zooMaxToPoint){
                googleMap.animateCamera(
                        CameraUpdateFactory.newLatLngZoom(point.getLocPoint(), 16f));
            }else{
                if(gotopoint) googleMap.animateCamera(CameraUpdateFactory.newLatLng(point.getLocPoint()));
                if(zooMaxToPoint) googleMap.animateCamera( CameraUpdateFactory.zoomTo( 16f ) );
            }
        });
    }

    /**
     * Keeps the zoom level the camera has when the callback runs and only moves the centre.
     */
    public void setCenterMap(LatLng point){
        onMapReadyCallback(googleMap -> googleMap.animateCamera(
                CameraUpdateFactory.newLatLngZoom(point, googleMap.getCameraPosition().zoom)));
    }

    /**
     * From API 23, fine and coarse location must both be granted before the location layer is
     * enabled; otherwise both are requested unless an earlier result set denyperms. Older versions
     * grant permissions at install time.
     */
    private void tryShowMyLocation(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            GGLogger.log_i(this.getClass().getName(), "Request user permissons");
            if (ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED
                    && ActivityCompat.checkSelfPermission(requireActivity(), Manifest.permission.ACCESS_COARSE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                GGLogger.log_i(this.getClass().getName(), "All permissions granted");
                enableMyLocOnMap();
            } else if(!denyperms){
                // The answer arrives in requestPermissionLauncher, which then calls
                // enableMyLocOnMap.
                requestPermissionLauncher.launch(
                        new String[]{
                                Manifest.permission.ACCESS_FINE_LOCATION,
                                Manifest.permission.ACCESS_COARSE_LOCATION
                        });
            }
        } else {
            GGLogger.log_i(this.getClass().getName(), "Not necessary requet user permissions");
            enableMyLocOnMap();
        }
    }

    /**
     * Turns on the map's blue-dot layer, creates the listener once and registers it for updates at
     * most every 1000 ms and after at least 1 m of movement.
     */
    private void enableMyLocOnMap(){
        onMapReadyCallback(googleMap -> {
            googleMap.setMyLocationEnabled(true);
        });


        if(_locList == null){
            _locList = new LocationListener() {
                @Override
                public void onLocationChanged(Location location) {
                    // Only fixes accepted by isBetterLocation are stored and passed on to the
                    // listener.
                    if (isBetterLocation(location)) {
                        _lastKnownLoc = location;

                        if(_onMyLoc != null){
                            _onMyLoc.onMyLocationChange(_lastKnownLoc);
                        }
                    }
                }

                @Override
                public void onStatusChanged(String s, int i, Bundle bundle) {

                }

                @Override
                public void onProviderEnabled(String s) {

                }

                @Override
                public void onProviderDisabled(String s) {

                }
            };
        }

        if(_locMan == null){
            _locMan = (LocationManager) getContext().getSystemService(Context.LOCATION_SERVICE);
            // Only providers enabled at this moment are registered; one enabled later is picked up
            // after the next pause and resume, because disable resets _locMan.
            if(_locMan.isProviderEnabled(LocationManager.GPS_PROVIDER)){
                _locMan.requestLocationUpdates(LocationManager.GPS_PROVIDER,1000, 1.0f,_locList);
            }
            if(_locMan.isProviderEnabled(LocationManager.NETWORK_PROVIDER)){
                _locMan.requestLocationUpdates(LocationManager.NETWORK_PROVIDER,1000, 1.0f,_locList);
            }
        }

    }

    /**
     * A newer fix always replaces the last one, so a moving device is followed even when its fixes
     * are equally or less accurate. An older fix replaces it only if its accuracy value is smaller
     * and it is older by less than 15 minutes (1000*60*15 = 900000 ms).
     */
    private boolean isBetterLocation(Location location) {
        if (_lastKnownLoc == null){
            return true;
        }

        // A positive delta means the new fix is newer; for example, with a last fix at 100000 ms
        // with accuracy 20 m, a fix at 40000 ms with accuracy 5 m gives -60000, which is above
        // -900000, so it is accepted.
        long timeDelta = location.getTime() - _lastKnownLoc.getTime();

        boolean isMoreAccurate = location.getAccuracy() < _lastKnownLoc.getAccuracy();
        if (timeDelta > 0) {
            return true;
        } else if (isMoreAccurate){
            return timeDelta > -1000*60*15;
        }
        return false;
    }

    private void disableMyLocOnMap(){
        GGLogger.log_d("-----> disableMyLocOnMap ");
        onMapReadyCallback(new OnMapReadyCallback() {
            @Override
            public void onMapReady(GoogleMap googleMap) {
                googleMap.setMyLocationEnabled(false);
            }});

        // Removes the same listener that was registered; clearing _locMan lets the next enable
        // register it again.
        if(_locMan != null){
            _locMan.removeUpdates(_locList);
            _locMan = null;
        }
    }

    /**
     * Receives each fix that isBetterLocation accepts; while null, fixes are only stored in
     * _lastKnownLoc.
     */
    private OnMyLocationChangedListenner _onMyLoc;

    public void setOnMyLocationChangedListenner(OnMyLocationChangedListenner lister){
        _onMyLoc = lister;
    }


    public void setOnZoomMaxEztentClickListenner(OnZoomMaxEztentClickListenner lister){
        _onZoom = lister;
    }

    /**
     * Takes effect the next time the layers button is pressed, since the popup is built per click.
     */
    public void setAllowBaseMapTypeNone(boolean allowBaseMapTypeNone) {
        _allowBaseMapTypeNone = allowBaseMapTypeNone;
    }

    /**
     * Registered in a field initializer because the Activity Result API requires registration
     * before the fragment is created.
     */
    private final ActivityResultLauncher<String[]> requestPermissionLauncher =
            registerForActivityResult(new ActivityResultContracts.RequestMultiplePermissions(), isGranted -> {
                boolean fine_granted = false;
                // fine_granted becomes true as soon as any requested permission in the result is
                // granted, so coarse alone also counts; enableMyLocOnMap is called whatever the
                // answer.
                for (Map.Entry<String, Boolean> isgrant:
                     isGranted.entrySet()) {
                    if (isgrant.getValue()){
                        fine_granted = true;
                        break;
                    }
                }
                denyperms = !fine_granted;
                enableMyLocOnMap();
            });

}
