/*
 * Gives typed access to the people_validity layout: a LinearLayout root with two text labels and a
 * divider view. bind looks up each child by id under the root and passes all four to the private
 * constructor. Both inflate overloads reach bind.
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

/**
 * The views of layout people_validity that its users bind, as Android's build generates a ViewBinding.
 */
public final class PeopleValidityBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView labelPrimary;

    @NonNull
    public final View divider;

    @NonNull
    public final TextView labelSecondary;

    private PeopleValidityBinding(@NonNull LinearLayout rootView, @NonNull TextView labelPrimary, @NonNull View divider, @NonNull TextView labelSecondary) {
        this.rootView = rootView;
        this.labelPrimary = labelPrimary;
        this.divider = divider;
        this.labelSecondary = labelSecondary;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PeopleValidityBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root gets no layout params from a container and stays detached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PeopleValidityBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // When given, the parent only supplies layout params here. Attaching happens in the
        // explicit add, which needs the parent to be non-null.
        View root = inflater.inflate(R.layout.people_validity, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PeopleValidityBinding bind(@NonNull View rootView) {
        // If the root isn't a LinearLayout, this cast throws ClassCastException.
        return new PeopleValidityBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.label_primary),
                rootView.findViewById(R.id.divider),
                rootView.findViewById(R.id.label_secondary));
    }
}
