/*
 * Gives typed access to the ribbon_banner layout: a FrameLayout root with one label TextView. Both
 * inflate overloads end in bind, which casts the root and finds the label by id inside it.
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
import android.widget.TextView;

/**
 * The views of layout ribbon_banner that its users bind, as Android's build generates a ViewBinding.
 */
public final class RibbonBannerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final TextView label;

    private RibbonBannerBinding(@NonNull FrameLayout rootView, @NonNull TextView label) {
        this.rootView = rootView;
        this.label = label;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RibbonBannerBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root is inflated without container layout params and left detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RibbonBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent, if any, only provides layout params. When attachToParent is true, the parent
        // must be non-null for the add.
        View root = inflater.inflate(R.layout.ribbon_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RibbonBannerBinding bind(@NonNull View rootView) {
        // If the root isn't a FrameLayout, the cast throws ClassCastException.
        return new RibbonBannerBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.label));
    }
}
