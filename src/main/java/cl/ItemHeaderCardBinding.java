/*
 * Keeps the item header card's shaped image, title and subtitle in final fields, so a row or
 * screen finds them only once. Both inflate overloads build the layout and pass its root to bind,
 * which looks each view up by id. getRoot returns the LinearLayout to add or show.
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
import android.widget.TextView;
import com.google.android.material.imageview.ShapeableImageView;

/**
 * The views of layout item_header_card that its users bind, as Android's build generates a ViewBinding.
 */
public final class ItemHeaderCardBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ShapeableImageView recipeHeaderImage;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView subtitle;

    private ItemHeaderCardBinding(@NonNull LinearLayout rootView, @NonNull ShapeableImageView recipeHeaderImage, @NonNull TextView title, @NonNull TextView subtitle) {
        this.rootView = rootView;
        this.recipeHeaderImage = recipeHeaderImage;
        this.title = title;
        this.subtitle = subtitle;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ItemHeaderCardBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ItemHeaderCardBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is given only for layout parameters, and the root joins it, when asked,
        // through addView. This way bind always receives the inflated root rather than the parent
        // that an attaching inflate would return.
        View root = inflater.inflate(R.layout.item_header_card, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ItemHeaderCardBinding bind(@NonNull View rootView) {
        // The layout's root must be a LinearLayout or the cast throws ClassCastException.
        return new ItemHeaderCardBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.recipe_header_image),
                rootView.findViewById(R.id.title),
                rootView.findViewById(R.id.subtitle));
    }
}
