/*
 * Gives typed access to the shipping_config layout: a LinearLayout root and its RecyclerView.
 * inflate builds the view tree and passes its root to bind. bind finds the list with a single
 * findViewById call and builds the binding from the root and that result.
 */
package bindings;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.LinearLayout;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of layout shipping_config that its users bind, as Android's build generates a ViewBinding.
 */
public final class ShippingConfigBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private ShippingConfigBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShippingConfigBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShippingConfigBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // A non-null parent here supplies only layout parameters; the view is added to it below,
        // and only when attachToParent is true.
        View root = inflater.inflate(R.layout.shipping_config, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShippingConfigBinding bind(@NonNull View rootView) {
        // findViewById searches the root and all of its descendants. The root is cast to
        // LinearLayout, which throws ClassCastException for any other type of root.
        return new ShippingConfigBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.recycler_view));
    }
}
