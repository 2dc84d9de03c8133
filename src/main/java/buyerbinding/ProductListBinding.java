/*
 * Binds the product_list layout, whose root is a LinearLayout holding an included app bar and a
 * FragmentContainerView. Both inflate overloads end in bind, which looks up the two children by id
 * once, so the fields are fixed for the binding's life.
 */
package buyerbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.LinearLayout;
import androidx.fragment.app.FragmentContainerView;
import databinding.ShopAppBarBinding;

/**
 * The views of layout product_list that its users bind, as Android's build generates a ViewBinding.
 */
public final class ProductListBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ShopAppBarBinding toolbarLayout;

    @NonNull
    public final FragmentContainerView productListContent;

    private ProductListBinding(@NonNull LinearLayout rootView, @NonNull ShopAppBarBinding toolbarLayout, @NonNull FragmentContainerView productListContent) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.productListContent = productListContent;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProductListBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's layout parameters are not resolved against any container.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProductListBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Always inflates without attaching and adds the view by hand afterwards. Inflating with
        // attach set would return the parent instead of the layout's root, and bind needs that
        // root. A null parent with attachToParent true throws NullPointerException.
        View root = inflater.inflate(R.layout.product_list, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProductListBinding bind(@NonNull View rootView) {
        // The root must be a LinearLayout or the cast throws ClassCastException. The included
        // toolbar view is bound by ShopAppBarBinding.bind.
        return new ProductListBinding((LinearLayout) rootView,
                ShopAppBarBinding.bind(rootView.findViewById(R.id.toolbar_layout)),
                rootView.findViewById(R.id.product_list_content));
    }
}
