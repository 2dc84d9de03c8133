/*
 * Binds an existing ConstraintLayout view tree to four typed children: a MaterialButton and three
 * TextViews. This class offers only bind and no inflate methods, so the caller must already hold
 * the inflated tree. bind searches for each required id in turn. It either returns a binding with
 * every field set or throws a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norvino.smartboxbeneficiary.R;


/**
 * Instances come only from bind, because the constructor is private and receives children that
 * have already been found.
 */
public final class SupplementalChargesBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final MaterialButton chargesButton;

    @NonNull
    public final TextView detailsText;

    @NonNull
    public final TextView introText;

    @NonNull
    public final TextView titleText;

    private SupplementalChargesBinding(@NonNull ConstraintLayout rootView,
            @NonNull MaterialButton chargesButton, @NonNull TextView detailsText,
            @NonNull TextView introText, @NonNull TextView titleText) {
        this.rootView = rootView;
        this.chargesButton = chargesButton;
        this.detailsText = detailsText;
        this.introText = introText;
        this.titleText = titleText;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SupplementalChargesBinding bind(@NonNull View rootView) {
        // Reassigned before each lookup so that, when a lookup fails, it still holds the id that
        // was not found.
        int id;
        missingId: {
            // The order is button, details, intro, title; if the button and details exist but
            // intro does not, the search stops there and the message names the intro id even if
            // the title is missing too.
            id = R.id.activity_details_supplemental_charges_button;
            MaterialButton chargesButton = ViewBindings.findChildViewById(rootView, id);
            if (chargesButton != null) {
                id = R.id.activity_details_supplemental_charges_details;
                TextView detailsText = ViewBindings.findChildViewById(rootView, id);
                if (detailsText != null) {
                    id = R.id.activity_details_supplemental_charges_intro;
                    TextView introText = ViewBindings.findChildViewById(rootView, id);
                    if (introText != null) {
                        id = R.id.activity_details_supplemental_charges_title;
                        TextView titleText = ViewBindings.findChildViewById(rootView, id);
                        if (titleText != null) {
                            // Casting the root throws ClassCastException if it is not a
                            // ConstraintLayout, even when all four children were found.
                            return new SupplementalChargesBinding((ConstraintLayout) rootView, chargesButton, detailsText, introText, titleText);
                        }
                    }
                }
            }
            break missingId;
        }
        // getResourceName gives the package:type/entry form of the failing id, so the exception
        // names the missing view.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
