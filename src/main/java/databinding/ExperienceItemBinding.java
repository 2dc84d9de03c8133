/*
 * Wraps one experience row: inflate builds the layout, optionally adds it to a parent, and hands
 * the root to bind, which collects the image, title and price views from it.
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

/**
 * The views of layout experience_item that its users bind, as Android's build generates a ViewBinding.
 */
public final class ExperienceItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView productImage;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView price;

    private ExperienceItemBinding(@NonNull LinearLayout rootView, @NonNull ImageView productImage, @NonNull TextView title, @NonNull TextView price) {
        this.rootView = rootView;
        this.productImage = productImage;
        this.title = title;
        this.price = price;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExperienceItemBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the layout's root layout attributes are not turned into layout params
        // and the row is not attached anywhere.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExperienceItemBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflating with attachToRoot false makes inflate return the layout's own root rather than
        // parent, which bind needs; addView then attaches it when asked, and parent must be
        // non-null in that case or addView throws NullPointerException.
        View root = inflater.inflate(R.layout.experience_item, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExperienceItemBinding bind(@NonNull View rootView) {
        // findViewById searches the root and all its descendants, and each result goes to the
        // constructor as returned.
        return new ExperienceItemBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.product_image),
                rootView.findViewById(R.id.title),
                rootView.findViewById(R.id.price));
    }
}
