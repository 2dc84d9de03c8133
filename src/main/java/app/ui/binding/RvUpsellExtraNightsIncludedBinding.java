/*
 * Gives typed access to an upsell row of an image, a price text and a description text inside a
 * ConstraintLayout. Both inflate forms end in bind, which looks up image, price and text in that
 * order. It returns a filled binding only when all three exist; otherwise it throws a
 * NullPointerException naming the first missing id. The binding keeps no state beyond these final
 * view references.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code rv_upsell_extra_nights_included.xml}.
 */
public final class RvUpsellExtraNightsIncludedBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView price;

    @NonNull
    public final TextView text;

    private RvUpsellExtraNightsIncludedBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView image,
                                               @NonNull TextView price, @NonNull TextView text) {
        this.rootView = rootView;
        this.image = image;
        this.price = price;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RvUpsellExtraNightsIncludedBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root's layout attributes have no parent to
        // create layout params from, and the caller must insert the row itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static RvUpsellExtraNightsIncludedBinding inflate(@NonNull LayoutInflater inflater,
                                                             @Nullable ViewGroup parent,
                                                             boolean attachToParent) {
        View root = inflater.inflate(R.layout.rv_upsell_extra_nights_included, parent, false);
        // Adding happens after inflating with attach set to false, so a true flag with a null
        // parent fails at addView.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RvUpsellExtraNightsIncludedBinding bind(@NonNull View rootView) {
        int id;
        // id is reassigned before each lookup and read after the block to report the view that was
        // not found.
        missingId: {
            id = R.id.rv_upsell_extra_nights_included_image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.rv_upsell_extra_nights_included_price;
            TextView price = ViewBindings.findChildViewById(rootView, id);
            if (price == null) {
                break missingId;
            }

            id = R.id.rv_upsell_extra_nights_included_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // Requires a ConstraintLayout root; any other root type fails this cast with
            // ClassCastException.
            return new RvUpsellExtraNightsIncludedBinding((ConstraintLayout) rootView, image, price, text);
        }
        // The message holds the resource name, not the integer id.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
