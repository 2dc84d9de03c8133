/*
 * Gives typed access to the product_list_content layout: a LinearLayout root with sort and filter
 * buttons, a product count text and the products RecyclerView. Both inflate overloads reach bind,
 * which fetches the four children by id and passes them to the private constructor in that order.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.google.android.material.button.MaterialButton;

/**
 * The views of layout product_list_content that its users bind, as Android's build generates a ViewBinding.
 */
public final class ProductListContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final MaterialButton sortButton;

    @NonNull
    public final MaterialButton filterButton;

    @NonNull
    public final TextView productCount;

    @NonNull
    public final RecyclerView products;

    private ProductListContentBinding(@NonNull LinearLayout rootView, @NonNull MaterialButton sortButton, @NonNull MaterialButton filterButton, @NonNull TextView productCount, @NonNull RecyclerView products) {
        this.rootView = rootView;
        this.sortButton = sortButton;
        this.filterButton = filterButton;
        this.productCount = productCount;
        this.products = products;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProductListContentBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, without a parent, for callers that add the root themselves.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProductListContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only for layout params. Attaching is done by the explicit add, so
        // attachToParent true requires a non-null parent.
        View root = inflater.inflate(R.layout.product_list_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProductListContentBinding bind(@NonNull View rootView) {
        // Arguments must follow the constructor's order: sort, filter, count, list. Both button
        // slots are MaterialButton, so swapping their ids would still compile.
        return new ProductListContentBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.sort_button),
                rootView.findViewById(R.id.filter_button),
                rootView.findViewById(R.id.product_count),
                rootView.findViewById(R.id.products));
    }
}
