/*
 * Holds typed references to a row showing a bullet image, an included label and a text. inflate,
 * with or without a parent, creates the row and passes it to bind. bind looks up the three
 * children in turn and either returns a complete binding or throws a NullPointerException naming
 * the first id it could not find. getRoot returns the ConstraintLayout row itself.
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
 * View binding for {@code rv_experience_component.xml}.
 */
public final class ExperienceComponentBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final ImageView bullet;

    @NonNull
    public final TextView includedLabel;

    @NonNull
    public final TextView text;

    private ExperienceComponentBinding(@NonNull ConstraintLayout rootView, @NonNull ImageView bullet,
                                       @NonNull TextView includedLabel, @NonNull TextView text) {
        this.rootView = rootView;
        this.bullet = bullet;
        this.includedLabel = includedLabel;
        this.text = text;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ExperienceComponentBinding inflate(@NonNull LayoutInflater inflater) {
        // Form with no parent: the row is not attached, and its root layout attributes get no
        // parent to produce layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ExperienceComponentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                     boolean attachToParent) {
        // parent, when given, only shapes layout params here. Attaching happens in the next step,
        // and a true flag there requires a non-null parent.
        View root = inflater.inflate(R.layout.rv_experience_component, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ExperienceComponentBinding bind(@NonNull View rootView) {
        int id;
        // A break jumps to the throw below with id set to the failing lookup; the lookup order is
        // bullet, label, text.
        missingId: {
            id = R.id.experience_component_bullet;
            ImageView bullet = ViewBindings.findChildViewById(rootView, id);
            if (bullet == null) {
                break missingId;
            }

            id = R.id.experience_component_included_label;
            TextView includedLabel = ViewBindings.findChildViewById(rootView, id);
            if (includedLabel == null) {
                break missingId;
            }

            id = R.id.experience_component_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or this cast throws ClassCastException.
            return new ExperienceComponentBinding((ConstraintLayout) rootView, bullet, includedLabel, text);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
