// Stand-in for com.google.maps.android.ui.IconGenerator of android-maps-utils, which is left out of
// the build with the Google Maps SDK (see DefaultClusterRenderer). It draws a marker icon for a
// text: the content view (whose TextView with the id amu_text takes the text) over the background,
// measured at its natural size and drawn into a new Bitmap.
package com.google.maps.android.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.TextView;

import com.norvino.smartboxbeneficiary.R;

public class IconGenerator {

    private final Context context;
    private View contentView;
    private TextView textView;
    private Drawable background;

    public IconGenerator(Context context) {
        this.context = context;
        TextView text = new TextView(context);
        text.setId(R.id.amu_text);
        setContentView(text);
    }

    public void setContentView(View contentView) {
        this.contentView = contentView;
        View text = contentView.findViewById(R.id.amu_text);
        textView = text instanceof TextView ? (TextView) text : null;
    }

    public void setBackground(Drawable background) {
        this.background = background;
    }

    public Bitmap makeIcon(CharSequence text) {
        if (textView != null) {
            textView.setText(text);
        }
        int unspecified = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        contentView.measure(unspecified, unspecified);
        int width = Math.max(1, contentView.getMeasuredWidth());
        int height = Math.max(1, contentView.getMeasuredHeight());
        contentView.layout(0, 0, width, height);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        if (background != null) {
            background.setBounds(0, 0, width, height);
            background.draw(canvas);
        }
        contentView.draw(canvas);
        return bitmap;
    }
}
