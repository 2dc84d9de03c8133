/*
 * Holds the views of the bottom_bar layout: the price text, the loading dots, the price button and
 * the frame that sits in the button's place. inflate creates the layout and hands it to bind. bind
 * looks each view up by id under the root and keeps it in a public field, so callers reach the
 * views without further lookups.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;

/**
 * The views of layout bottom_bar that its users bind, as Android's build generates a ViewBinding.
 */
public final class BottomBarBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView bottomBarPrice;

    @NonNull
    public final TextView loadingDots;

    @NonNull
    public final MaterialButton bottomBarPriceButton;

    @NonNull
    public final FrameLayout bottomBarPriceButtonPlaceholder;

    private BottomBarBinding(@NonNull LinearLayout rootView, @NonNull TextView bottomBarPrice, @NonNull TextView loadingDots, @NonNull MaterialButton bottomBarPriceButton, @NonNull FrameLayout bottomBarPriceButtonPlaceholder) {
        this.rootView = rootView;
        this.bottomBarPrice = bottomBarPrice;
        this.loadingDots = loadingDots;
        this.bottomBarPriceButton = bottomBarPriceButton;
        this.bottomBarPriceButtonPlaceholder = bottomBarPriceButtonPlaceholder;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomBarBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached, so the parent only lends layout parameters; it is added to parent
        // below only when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.bottom_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomBarBinding bind(@NonNull View rootView) {
        // The root is cast to LinearLayout. Each child is the view with that id found under the
        // root, passed in the constructor's order; the three TextView or FrameLayout slots rely on
        // that order to land in the right field.
        return new BottomBarBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.bottom_bar_price),
                rootView.findViewById(R.id.loading_dots),
                rootView.findViewById(R.id.bottom_bar_price_button),
                rootView.findViewById(R.id.bottom_bar_price_button_placeholder));
    }
}
