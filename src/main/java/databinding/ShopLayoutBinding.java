/*
 * Gives typed access to the shop_layout layout. It has a LinearLayout root with a fragment
 * container for the ribbon banner, the categories and vignettes sections bound through their own
 * bindings, and a selling-points view. ShopBinding binds it from the view under its shop_layout
 * id.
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
import androidx.fragment.app.FragmentContainerView;
import com.norvino.beneficiary.core.ui.components.SellingPointsView;

/**
 * The views of layout shop_layout that its users bind, as Android's build generates a ViewBinding.
 */
public final class ShopLayoutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * This is a FragmentContainerView, not a RibbonBannerBinding. Its contents come from a hosted
     * fragment, so this binding holds only the container.
     */
    @NonNull
    public final FragmentContainerView ribbonBanner;

    @NonNull
    public final ShopCategoriesBinding shopCategories;

    @NonNull
    public final ShopVignettesBinding shopVignettes;

    @NonNull
    public final SellingPointsView sellingPoints;

    private ShopLayoutBinding(@NonNull LinearLayout rootView, @NonNull FragmentContainerView ribbonBanner, @NonNull ShopCategoriesBinding shopCategories, @NonNull ShopVignettesBinding shopVignettes, @NonNull SellingPointsView sellingPoints) {
        this.rootView = rootView;
        this.ribbonBanner = ribbonBanner;
        this.shopCategories = shopCategories;
        this.shopVignettes = shopVignettes;
        this.sellingPoints = sellingPoints;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShopLayoutBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShopLayoutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. When attachToParent is true, the parent must be
        // non-null for the add.
        View root = inflater.inflate(R.layout.shop_layout, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShopLayoutBinding bind(@NonNull View rootView) {
        // Each section's bind receives only that section's root, so each finds its own
        // recycler_view. A recycler_view lookup from this root would instead return whichever list
        // comes first in the tree.
        return new ShopLayoutBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.ribbon_banner),
                ShopCategoriesBinding.bind(rootView.findViewById(R.id.shop_categories)),
                ShopVignettesBinding.bind(rootView.findViewById(R.id.shop_vignettes)),
                rootView.findViewById(R.id.selling_points));
    }
}
