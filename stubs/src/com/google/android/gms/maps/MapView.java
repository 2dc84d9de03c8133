// Stand-in for com.google.android.gms.maps.MapView of the Google Maps SDK for Android
// (play-services-maps), which needs Google Play services to draw and is left out of the build:
// a plain view that holds a stand-in GoogleMap and shows each of its markers as an image at its
// place. A tap on a marker is a marker click, a tap elsewhere a map click.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Color;
import android.graphics.PointF;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.OvalShape;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.google.android.gms.maps.model.BitmapDescriptor;
import com.google.android.gms.maps.model.Marker;

import java.util.LinkedHashMap;
import java.util.Map;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap(this);
    private final GoogleMapOptions options;
    private final Map<Marker, ImageView> markers = new LinkedHashMap<>();
    private float touchX = Float.NaN;
    private float touchY = Float.NaN;

    public MapView(Context context) {
        this(context, new GoogleMapOptions());
    }

    public MapView(Context context, GoogleMapOptions options) {
        super(context);
        this.options = options;
        setBackgroundColor(Color.rgb(232, 228, 218));
        // A click without a touch (performClick) taps the middle of the map.
        setOnClickListener(view -> {
            map.clickAt(Float.isNaN(touchX) ? mapWidth() / 2f : touchX, Float.isNaN(touchY) ? mapHeight() / 2f : touchY);
            touchX = Float.NaN;
            touchY = Float.NaN;
        });
    }

    /** Nothing is kept between instances of the map. */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** The stand-in holds no renderer that its host's lifecycle would start, stop or release. */
    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
    }

    /** [callback] gets the map next on the main thread, whether or not the view is attached. */
    public void getMapAsync(OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> callback.onMapReady(map));
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        touchX = event.getX();
        touchY = event.getY();
        return super.onTouchEvent(event);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(changed, left, top, right, bottom);
        placeMarkers();
    }

    /** The world's width at zoom 0: 256 density-independent pixels. */
    float tileSize() {
        return 256 * getResources().getDisplayMetrics().density;
    }

    /** The view's size, or the screen's while the view is not laid out. */
    int mapWidth() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int mapHeight() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }

    void addMarker(Marker marker) {
        ImageView image = new ImageView(getContext());
        image.setTag(marker);
        image.setContentDescription(marker.getTitle());
        image.setOnClickListener(view -> map.clickMarker(marker));
        markers.put(marker, image);
        addView(image, new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        showIcon(marker);
    }

    void showIcon(Marker marker) {
        ImageView image = markers.get(marker);
        if (image == null) return;
        BitmapDescriptor icon = marker.getIcon();
        if (icon != null) {
            image.setImageBitmap(icon.getBitmap());
        } else {
            ShapeDrawable pin = new ShapeDrawable(new OvalShape());
            pin.getPaint().setColor(Color.rgb(234, 67, 53));
            int size = (int) (16 * getResources().getDisplayMetrics().density);
            pin.setIntrinsicWidth(size);
            pin.setIntrinsicHeight(size);
            image.setImageDrawable(pin);
        }
        place(marker, image);
    }

    void removeMarker(Marker marker) {
        ImageView image = markers.remove(marker);
        if (image != null) removeView(image);
    }

    void removeMarkers() {
        for (ImageView image : markers.values()) removeView(image);
        markers.clear();
    }

    /** Puts each marker's image with its bottom middle on the marker's place. */
    void placeMarkers() {
        for (Map.Entry<Marker, ImageView> entry : markers.entrySet()) place(entry.getKey(), entry.getValue());
    }

    private void place(Marker marker, ImageView image) {
        PointF point = map.toScreen(marker.getPosition());
        image.setTranslationX(point.x - image.getMeasuredWidth() / 2f);
        image.setTranslationY(point.y - image.getMeasuredHeight());
    }
}
