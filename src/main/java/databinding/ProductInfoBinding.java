/*
 * Gives typed access to the product_info layout: a LinearLayout root with a RatingView and two
 * price texts, the price and a base price. bind finds each child by id within the root's subtree
 * and passes them, with the cast root, to the private constructor.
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
import com.norvino.beneficiary.core.ui.components.rating.RatingView;

/**
 * The views of layout product_info that its users bind, as Android's build generates a ViewBinding.
 */
public final class ProductInfoBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RatingView ratingView;

    @NonNull
    public final TextView productPrice;

    @NonNull
    public final TextView productBasePrice;

    private ProductInfoBinding(@NonNull LinearLayout rootView, @NonNull RatingView ratingView, @NonNull TextView productPrice, @NonNull TextView productBasePrice) {
        this.rootView = rootView;
        this.ratingView = ratingView;
        this.productPrice = productPrice;
        this.productBasePrice = productBasePrice;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ProductInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // Same as the three-argument form, with no parent and no attaching.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ProductInfoBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching gives the root layout params for that parent and
        // returns the root, not the parent. The explicit add then needs the parent to be non-null.
        View root = inflater.inflate(R.layout.product_info, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ProductInfoBinding bind(@NonNull View rootView) {
        // findViewById searches the whole subtree under rootView, the root itself included.
        return new ProductInfoBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.rating_view),
                rootView.findViewById(R.id.product_price),
                rootView.findViewById(R.id.product_base_price));
    }
}
