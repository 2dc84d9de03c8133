// Stand-in for com.google.android.gms.maps.model.Marker of the Google Maps SDK for Android
// (play-services-maps), which is left out of the build: a marker on a stand-in GoogleMap, which
// shows it as a view of its MapView.
package com.google.android.gms.maps.model;

public final class Marker {

    /**
     * The map that shows the marker (the stand-in GoogleMap): it draws the marker again after a
     * change and forgets it when it is removed.
     */
    public interface Host {
        void onMarkerChanged(Marker marker);

        void onMarkerRemoved(Marker marker);
    }

    private final Host host;
    private final LatLng position;
    private final String title;
    private BitmapDescriptor icon;
    private static final java.util.concurrent.atomic.AtomicInteger COUNT = new java.util.concurrent.atomic.AtomicInteger();
    private final String id = "m" + COUNT.incrementAndGet();

    public Marker(Host host, MarkerOptions options) {
        this.host = host;
        this.position = options.getPosition();
        this.title = options.getTitle();
        this.icon = options.getIcon();
    }

    /** A name of its own among the map's markers. */
    public String getId() {
        return id;
    }

    public LatLng getPosition() {
        return position;
    }

    public String getTitle() {
        return title;
    }

    public BitmapDescriptor getIcon() {
        return icon;
    }

    public void setIcon(BitmapDescriptor icon) {
        this.icon = icon;
        host.onMarkerChanged(this);
    }

    public void remove() {
        host.onMarkerRemoved(this);
    }
}
