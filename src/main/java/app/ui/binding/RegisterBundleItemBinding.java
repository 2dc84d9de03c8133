/*
 * Binds a bundle item row made of an image and a text inside a LinearLayout. inflate creates the
 * row and passes it to bind, which finds the image and then the text. The first one missing causes
 * a NullPointerException with its resource name. The root serves as both rootView and container.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code register_bundle_item.xml}.
 */
public final class RegisterBundleItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Alias of the root view, set from the same argument in bind.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final ImageView image;

    @NonNull
    public final TextView text;

    private RegisterBundleItemBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
                                      @NonNull ImageView image, @NonNull TextView text) {
        this.rootView = rootView;
        this.container = container;
        this.image = image;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static RegisterBundleItemBinding inflate(@NonNull LayoutInflater inflater,
                                                    @Nullable ViewGroup parent,
                                                    boolean attachToParent) {
        View root = inflater.inflate(R.layout.register_bundle_item, parent, false);
        // The inflater uses parent only for layout params. When this flag is true the root is
        // added here, which needs a non-null parent.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegisterBundleItemBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The image is looked up first, so if both views are absent the error names the image
            // id.
            id = R.id.item_image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            id = R.id.item_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // One cast result fills two fields. The root must be a LinearLayout, or
            // ClassCastException is thrown.
            return new RegisterBundleItemBinding((LinearLayout) rootView, (LinearLayout) rootView, image, text);
        }
        // id still holds the failed lookup, so the message names that view's resource rather than
        // an integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
