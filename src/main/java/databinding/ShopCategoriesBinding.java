/*
 * Gives typed access to the shop_categories layout: a LinearLayout root with a title, a subtitle
 * and a RecyclerView. ShopLayoutBinding binds it from the view under its shop_categories id, and
 * both inflate overloads also end in bind.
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

/**
 * The views of layout shop_categories that its users bind, as Android's build generates a ViewBinding.
 */
public final class ShopCategoriesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView shopCategoriesTitle;

    @NonNull
    public final TextView shopCategoriesSubtitle;

    /**
     * shop_vignettes uses the same recycler_view id. Each binding looks it up only within its own
     * root, so the two don't clash when both sit in shop_layout.
     */
    @NonNull
    public final RecyclerView recyclerView;

    private ShopCategoriesBinding(@NonNull LinearLayout rootView, @NonNull TextView shopCategoriesTitle, @NonNull TextView shopCategoriesSubtitle, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.shopCategoriesTitle = shopCategoriesTitle;
        this.shopCategoriesSubtitle = shopCategoriesSubtitle;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShopCategoriesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent and no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShopCategoriesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only supplies layout params. Attaching is the explicit add, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.shop_categories, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShopCategoriesBinding bind(@NonNull View rootView) {
        // Title and subtitle are both TextView, so swapping their ids still compiles. Keep them in
        // constructor order.
        return new ShopCategoriesBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.shop_categories_title),
                rootView.findViewById(R.id.shop_categories_subtitle),
                rootView.findViewById(R.id.recycler_view));
    }
}
