/*
 * Wraps one product card: inflate builds the layout, optionally attaches it to a parent, and
 * passes its root to bind. bind gathers the card's views from that root, binding the product info
 * block through its own nested holder and keeping the rest as plain views.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.ContentLoadingProgressBar;

/**
 * The views of layout item_product that its users bind, as Android's build generates a ViewBinding.
 */
public final class ItemProductBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView productImage;

    @NonNull
    public final ImageButton heartCornerIconButton;

    @NonNull
    public final ImageButton removeCornerIconButton;

    /**
     * badge is held only as a View, so callers get no type-specific methods without a cast.
     */
    @NonNull
    public final View badge;

    @NonNull
    public final TextView productName;

    /**
     * Nested holder built from the view with id product_info; its views are reached through this
     * field.
     */
    @NonNull
    public final ProductInfoBinding productInfo;

    /**
     * A ContentLoadingProgressBar, whose show and hide can be delayed to avoid a brief flicker.
     */
    @NonNull
    public final ContentLoadingProgressBar loadingIndicator;

    @NonNull
    public final ImageView errorIcon;

    @NonNull
    public final TextView errorText;

    @NonNull
    public final TextView infoButton;

    private ItemProductBinding(@NonNull LinearLayout rootView, @NonNull ImageView productImage, @NonNull ImageButton heartCornerIconButton, @NonNull ImageButton removeCornerIconButton, @NonNull View badge, @NonNull TextView productName, @NonNull ProductInfoBinding productInfo, @NonNull ContentLoadingProgressBar loadingIndicator, @NonNull ImageView errorIcon, @NonNull TextView errorText, @NonNull TextView infoButton) {
        this.rootView = rootView;
        this.productImage = productImage;
        this.heartCornerIconButton = heartCornerIconButton;
        this.removeCornerIconButton = removeCornerIconButton;
        this.badge = badge;
        this.productName = productName;
        this.productInfo = productInfo;
        this.loadingIndicator = loadingIndicator;
        this.errorIcon = errorIcon;
        this.errorText = errorText;
        this.infoButton = infoButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemProductBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemProductBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot false makes inflate return the layout's own root, which bind casts to
        // LinearLayout; with attachToParent true, parent must be non-null for addView.
        View root = inflater.inflate(R.layout.item_product, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemProductBinding bind(@NonNull View rootView) {
        // Java evaluates these arguments left to right, so ProductInfoBinding.bind runs after the
        // earlier lookups and before the later ones; an exception from it stops the rest.
        // findViewById searches the root and its whole subtree.
        return new ItemProductBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.product_image),
                rootView.findViewById(R.id.heart_corner_icon_button),
                rootView.findViewById(R.id.remove_corner_icon_button),
                rootView.findViewById(R.id.badge),
                rootView.findViewById(R.id.product_name),
                ProductInfoBinding.bind(rootView.findViewById(R.id.product_info)),
                rootView.findViewById(R.id.loading_indicator),
                rootView.findViewById(R.id.error_icon),
                rootView.findViewById(R.id.error_text),
                rootView.findViewById(R.id.info_button));
    }
}
