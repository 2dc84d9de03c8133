/*
 * Wraps one country picker row. bind finds its single text view under the given root and keeps
 * both, and inflate creates the row from its layout first. With only one lookup no labeled block
 * is needed; a missing text view throws a NullPointerException naming its id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code country_picker_item.xml}.
 */
public final class CountryPickerItemBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView text;

    private CountryPickerItemBinding(@NonNull LinearLayout rootView, @NonNull TextView text) {
        this.rootView = rootView;
        this.text = text;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CountryPickerItemBinding inflate(@NonNull LayoutInflater inflater,
                                                   @Nullable ViewGroup parent,
                                                   boolean attachToParent) {
        View root = inflater.inflate(R.layout.country_picker_item, parent, false);
        // A true attachToParent needs a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountryPickerItemBinding bind(@NonNull View rootView) {
        int id = R.id.country_picker_item_text;
        TextView text = ViewBindings.findChildViewById(rootView, id);
        // The lookup returns null when the id is not found below the root, or when the root is not
        // a ViewGroup.
        if (text == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }

        // The row root must be a LinearLayout, otherwise the cast throws ClassCastException.
        return new CountryPickerItemBinding((LinearLayout) rootView, text);
    }
}
