/*
 * Gives typed access to the shop_vignettes layout: a LinearLayout root with an icon, a title, a
 * see-more text and a RecyclerView. ShopLayoutBinding binds it from the view under its
 * shop_vignettes id, and both inflate overloads end in bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of layout shop_vignettes that its users bind, as Android's build generates a ViewBinding.
 */
public final class ShopVignettesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView vignettesIcon;

    @NonNull
    public final TextView vignettesTitle;

    @NonNull
    public final TextView seeMore;

    @NonNull
    public final RecyclerView recyclerView;

    private ShopVignettesBinding(@NonNull LinearLayout rootView, @NonNull ImageView vignettesIcon, @NonNull TextView vignettesTitle, @NonNull TextView seeMore, @NonNull RecyclerView recyclerView) {
        this.rootView = rootView;
        this.vignettesIcon = vignettesIcon;
        this.vignettesTitle = vignettesTitle;
        this.seeMore = seeMore;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShopVignettesBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShopVignettesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent only gives layout params. When attaching, the add below needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.shop_vignettes, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShopVignettesBinding bind(@NonNull View rootView) {
        // recycler_view is searched only below this root, so it resolves to this section's list,
        // not the categories list that shares the id. Title and see-more are both TextView, so
        // their order must match the constructor.
        return new ShopVignettesBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.vignettes_icon),
                rootView.findViewById(R.id.vignettes_title),
                rootView.findViewById(R.id.see_more),
                rootView.findViewById(R.id.recycler_view));
    }
}
