/*
 * Gives the order success layout's root and its single RecyclerView as fields. Both inflate
 * overloads build the layout and pass the root to bind, which finds the list by id once.
 */
package cl;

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
 * The views of layout order_success that its users bind, as Android's build generates a ViewBinding.
 */
public final class OrderSuccessBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView recyclerView;

    private OrderSuccessBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static OrderSuccessBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout attributes are ignored and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static OrderSuccessBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToParent goes to the addView below rather than to inflate, so the root handed to
        // bind is the inflated view itself.
        View root = inflater.inflate(R.layout.order_success, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static OrderSuccessBinding bind(@NonNull View rootView) {
        // Throws ClassCastException unless the layout's root is a LinearLayout.
        return new OrderSuccessBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.recycler_view));
    }
}
