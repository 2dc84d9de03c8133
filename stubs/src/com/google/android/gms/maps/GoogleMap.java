// Stand-in for com.google.android.gms.maps.GoogleMap of the Google Maps SDK for Android
// (play-services-maps), which needs Google Play services to draw and is left out of the build.
// It keeps the camera, markers, settings and listeners that the code sets, in Web Mercator: its
// MapView shows each marker as a view at its place (a tap on one is a marker click, a tap
// elsewhere a map click). A camera move happens at once, an animated one when its time is up; the
// camera-idle listener is told after each. The my-location layer reports the device's last known
// location (android.location.LocationManager).
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.PointF;
import android.location.Location;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class GoogleMap {

    private static final float MIN_ZOOM = 2f;
    private static final float MAX_ZOOM = 21f;
    private static final int ANIMATION_MS = 300;

    private final MapView view;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final UiSettings uiSettings = new UiSettings();
    private CameraPosition cameraPosition = new CameraPosition(new LatLng(0, 0), MIN_ZOOM, 0f, 0f);
    private float maxZoom = MAX_ZOOM;
    private boolean myLocationEnabled;

    private OnMarkerClickListener onMarkerClickListener;
    private OnMapClickListener onMapClickListener;
    private OnCameraIdleListener onCameraIdleListener;
    private OnMyLocationChangeListener onMyLocationChangeListener;

    private Runnable animation;
    private CancelableCallback animationCallback;
    private final Runnable cameraIdle = () -> {
        if (onCameraIdleListener != null) onCameraIdleListener.onCameraIdle();
    };

    private final Marker.Host markerHost = new Marker.Host() {
        @Override
        public void onMarkerChanged(Marker marker) {
            view.showIcon(marker);
        }

        @Override
        public void onMarkerRemoved(Marker marker) {
            view.removeMarker(marker);
        }
    };

    GoogleMap(MapView view) {
        this.view = view;
    }

    public CameraPosition getCameraPosition() {
        return cameraPosition;
    }

    public UiSettings getUiSettings() {
        return uiSettings;
    }

    /** The map's pixels and places, as the camera shows them now. */
    public Projection getProjection() {
        return new Projection(this);
    }

    public void moveCamera(CameraUpdate update) {
        stopAnimation();
        setCamera(positionAfter(update));
    }

    public void animateCamera(CameraUpdate update) {
        animateCamera(update, ANIMATION_MS, null);
    }

    public void animateCamera(CameraUpdate update, CancelableCallback callback) {
        animateCamera(update, ANIMATION_MS, callback);
    }

    /**
     * The camera reaches where [update] leads after [durationMs]; a camera move before then
     * cancels this one.
     */
    public void animateCamera(CameraUpdate update, int durationMs, CancelableCallback callback) {
        stopAnimation();
        CameraPosition target = positionAfter(update);
        animationCallback = callback;
        animation = () -> {
            animation = null;
            animationCallback = null;
            setCamera(target);
            if (callback != null) callback.onFinish();
        };
        handler.postDelayed(animation, durationMs);
    }

    public void setMaxZoomPreference(float maxZoomPreference) {
        maxZoom = maxZoomPreference;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(markerHost, options);
        view.addMarker(marker);
        return marker;
    }

    /** Removes every marker. */
    public void clear() {
        view.removeMarkers();
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        onMarkerClickListener = listener;
    }

    public void setOnMapClickListener(OnMapClickListener listener) {
        onMapClickListener = listener;
    }

    public void setOnCameraIdleListener(OnCameraIdleListener listener) {
        onCameraIdleListener = listener;
    }

    /** The map is drawn as soon as it is asked for: [callback] runs next on the main thread. */
    public void setOnMapLoadedCallback(OnMapLoadedCallback callback) {
        if (callback != null) handler.post(callback::onMapLoaded);
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
        reportMyLocation();
    }

    public void setOnMyLocationChangeListener(OnMyLocationChangeListener listener) {
        onMyLocationChangeListener = listener;
        reportMyLocation();
    }

    /** [callback] gets a picture of the map view as it is drawn now. */
    public void snapshot(SnapshotReadyCallback callback) {
        Bitmap bitmap = Bitmap.createBitmap(Math.max(1, view.getWidth()), Math.max(1, view.getHeight()), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        handler.post(() -> callback.onSnapshotReady(bitmap));
    }

    /** A tap on [marker]: unless the listener takes it, the camera centres on the marker. */
    void clickMarker(Marker marker) {
        if (onMarkerClickListener != null && onMarkerClickListener.onMarkerClick(marker)) return;
        animateCamera(CameraUpdateFactory.newLatLngZoom(marker.getPosition(), cameraPosition.zoom));
    }

    /** A tap on the map at the view's pixel ([x], [y]). */
    void clickAt(float x, float y) {
        if (onMapClickListener == null) return;
        onMapClickListener.onMapClick(fromScreen(x, y));
    }

    /** The place that shows at the view's pixel ([x], [y]). */
    LatLng fromScreen(float x, float y) {
        double scale = scale();
        return latLng(
                x(cameraPosition.target.longitude) + (x - view.mapWidth() / 2f) / scale,
                y(cameraPosition.target.latitude) + (y - view.mapHeight() / 2f) / scale);
    }

    /** The view's size in pixels, width then height, and the world's width at the camera's zoom. */
    double[] viewAndWorldSize() {
        return new double[]{view.mapWidth(), view.mapHeight(), scale()};
    }

    /** The view's pixel where [point] shows. */
    PointF toScreen(LatLng point) {
        double scale = scale();
        double dx = x(point.longitude) - x(cameraPosition.target.longitude);
        dx -= Math.rint(dx); // the shorter way round the world
        return new PointF(
                (float) (view.mapWidth() / 2f + dx * scale),
                (float) (view.mapHeight() / 2f + (y(point.latitude) - y(cameraPosition.target.latitude)) * scale));
    }

    private double scale() {
        return view.tileSize() * Math.pow(2, cameraPosition.zoom);
    }

    private CameraPosition positionAfter(CameraUpdate update) {
        CameraPosition position = update.move.apply(cameraPosition, view.mapWidth(), view.mapHeight(), view.tileSize());
        float zoom = Math.max(MIN_ZOOM, Math.min(maxZoom, position.zoom));
        return new CameraPosition(position.target, zoom, position.tilt, position.bearing);
    }

    private void setCamera(CameraPosition position) {
        cameraPosition = position;
        view.placeMarkers();
        handler.removeCallbacks(cameraIdle);
        handler.post(cameraIdle);
    }

    private void stopAnimation() {
        if (animation == null) return;
        handler.removeCallbacks(animation);
        CancelableCallback callback = animationCallback;
        animation = null;
        animationCallback = null;
        if (callback != null) callback.onCancel();
    }

    private void reportMyLocation() {
        OnMyLocationChangeListener listener = onMyLocationChangeListener;
        if (!myLocationEnabled || listener == null) return;
        LocationManager locationManager = (LocationManager) view.getContext().getSystemService(Context.LOCATION_SERVICE);
        Location latest = null;
        for (String provider : locationManager.getProviders(true)) {
            Location location = locationManager.getLastKnownLocation(provider);
            if (location != null && (latest == null || location.getTime() > latest.getTime())) latest = location;
        }
        if (latest != null) {
            Location location = latest;
            handler.post(() -> listener.onMyLocationChange(location));
        }
    }

    /** Web Mercator: the world's x in [0, 1) from west to east. */
    static double x(double longitude) {
        return (longitude + 180) / 360;
    }

    /** Web Mercator: the world's y in [0, 1] from north to south. */
    static double y(double latitude) {
        double sin = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(latitude))));
        return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
    }

    static LatLng latLng(double x, double y) {
        return new LatLng(Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y)))), x * 360 - 180);
    }

    public interface CancelableCallback {
        void onFinish();

        void onCancel();
    }

    public interface OnCameraIdleListener {
        void onCameraIdle();
    }

    public interface OnMarkerClickListener {
        /** True when the click is handled, so that the map does not centre on the marker. */
        boolean onMarkerClick(Marker marker);
    }

    public interface OnMapClickListener {
        void onMapClick(LatLng point);
    }

    public interface OnMapLoadedCallback {
        void onMapLoaded();
    }

    public interface OnMyLocationChangeListener {
        void onMyLocationChange(Location location);
    }

    public interface SnapshotReadyCallback {
        void onSnapshotReady(Bitmap snapshot);
    }
}
