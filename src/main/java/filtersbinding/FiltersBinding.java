/*
 * Binds the views of the filters layout. inflate creates the layout and passes its root to bind.
 * bind casts the root to LinearLayout and looks up the close, clear and apply buttons, the
 * subtitle and the filter list by id. The resulting object only holds these references, and
 * getRoot gives back the root that bind received.
 */
package filtersbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;

/**
 * The views of layout filters that its users bind, as Android's build generates a ViewBinding.
 */
public final class FiltersBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageButton closeButton;

    @NonNull
    public final TextView toolbarSubtitle;

    @NonNull
    public final MaterialButton clearButton;

    @NonNull
    public final RecyclerView filterSection;

    @NonNull
    public final MaterialButton applyButton;

    /**
     * The constructor is private, so instances come only from bind.
     */
    private FiltersBinding(@NonNull LinearLayout rootView, @NonNull ImageButton closeButton, @NonNull TextView toolbarSubtitle, @NonNull MaterialButton clearButton, @NonNull RecyclerView filterSection, @NonNull MaterialButton applyButton) {
        this.rootView = rootView;
        this.closeButton = closeButton;
        this.toolbarSubtitle = toolbarSubtitle;
        this.clearButton = clearButton;
        this.filterSection = filterSection;
        this.applyButton = applyButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FiltersBinding inflate(@NonNull LayoutInflater inflater) {
        // Without a parent, the root gets no layout params from the layout's XML.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static FiltersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated unattached and then added by hand, so with attachToParent true
        // the parent must not be null.
        View root = inflater.inflate(R.layout.filters, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FiltersBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout, or the cast throws ClassCastException.
        return new FiltersBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.close_button),
                rootView.findViewById(R.id.toolbar_subtitle),
                rootView.findViewById(R.id.clear_button),
                rootView.findViewById(R.id.filter_section),
                rootView.findViewById(R.id.apply_button));
    }
}
