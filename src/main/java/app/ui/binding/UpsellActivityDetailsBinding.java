/*
 * Gives typed access to the views of an upsell action bar: a loading indicator, stay and non-stay
 * button groups, a full-width button, a price breakdown button, total labels and a guideline for
 * the call-to-action area. Only bind is provided, so this binding is built over a view tree that
 * already exists rather than inflated by this type. bind looks up twelve children by id and either
 * returns a binding with all fields set or throws a NullPointerException naming the first missing
 * id.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;
import com.norvino.smartboxbeneficiary.R;


/**
 * View binding for the upsell activity details action bar views.
 */
public final class UpsellActivityDetailsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Found as a child by id, unlike container, which is the root passed to bind.
     */
    @NonNull
    public final ConstraintLayout actionBar;

    @NonNull
    public final ProgressBar loading;

    /**
     * A ConstraintLayout Group applies visibility changes to the views it references; stayGroup
     * works the same way.
     */
    @NonNull
    public final Group nonStayGroup;

    @NonNull
    public final MaterialButton nonStayButtonLeft;

    @NonNull
    public final MaterialButton nonStayButtonRight;

    @NonNull
    public final MaterialButton stayButton;

    @NonNull
    public final Group stayGroup;

    @NonNull
    public final Guideline ctaGuideline;

    @NonNull
    public final ImageView priceBreakdownOpenButton;

    @NonNull
    public final TextView totalPayValueLabel;

    @NonNull
    public final TextView totalToPayLabel;

    @NonNull
    public final MaterialButton fullWidthButton;

    /**
     * Same object as rootView, since bind passes the root for both.
     */
    @NonNull
    public final ConstraintLayout container;

    /**
     * Private, so instances come only from bind after all twelve lookups have succeeded.
     */
    private UpsellActivityDetailsBinding(@NonNull ConstraintLayout rootView, @NonNull ConstraintLayout actionBar,
                                         @NonNull ProgressBar loading, @NonNull Group nonStayGroup,
                                         @NonNull MaterialButton nonStayButtonLeft,
                                         @NonNull MaterialButton nonStayButtonRight, @NonNull MaterialButton stayButton,
                                         @NonNull Group stayGroup, @NonNull Guideline ctaGuideline,
                                         @NonNull ImageView priceBreakdownOpenButton,
                                         @NonNull TextView totalPayValueLabel, @NonNull TextView totalToPayLabel,
                                         @NonNull MaterialButton fullWidthButton,
                                         @NonNull ConstraintLayout container) {
        this.rootView = rootView;
        this.actionBar = actionBar;
        this.loading = loading;
        this.nonStayGroup = nonStayGroup;
        this.nonStayButtonLeft = nonStayButtonLeft;
        this.nonStayButtonRight = nonStayButtonRight;
        this.stayButton = stayButton;
        this.stayGroup = stayGroup;
        this.ctaGuideline = ctaGuideline;
        this.priceBreakdownOpenButton = priceBreakdownOpenButton;
        this.totalPayValueLabel = totalPayValueLabel;
        this.totalToPayLabel = totalToPayLabel;
        this.fullWidthButton = fullWidthButton;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    /**
     * Lookups search only the root's descendants and return null for a root that is not a
     * ViewGroup. The root therefore cannot stand in for actionBar, and a non-ViewGroup root fails
     * at the first lookup.
     */
    @NonNull
    public static UpsellActivityDetailsBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The lookup order differs from the constructor's field order. full_width_button is
            // checked first, so it is the id reported when all twelve views are absent.
            id = R.id.full_width_button;
            MaterialButton fullWidthButton = ViewBindings.findChildViewById(rootView, id);
            if (fullWidthButton == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_action_bar;
            ConstraintLayout actionBar = ViewBindings.findChildViewById(rootView, id);
            if (actionBar == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_action_bar_loading;
            ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
            if (loading == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_action_bar_non_stay_group;
            // Assigning to Group casts the generic result; a view of another type under this id
            // throws ClassCastException here.
            Group nonStayGroup = ViewBindings.findChildViewById(rootView, id);
            if (nonStayGroup == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_action_bar_stay_group;
            Group stayGroup = ViewBindings.findChildViewById(rootView, id);
            if (stayGroup == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_cta_guideline;
            Guideline ctaGuideline = ViewBindings.findChildViewById(rootView, id);
            if (ctaGuideline == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_non_stay_button_left;
            MaterialButton nonStayButtonLeft = ViewBindings.findChildViewById(rootView, id);
            if (nonStayButtonLeft == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_non_stay_button_right;
            MaterialButton nonStayButtonRight = ViewBindings.findChildViewById(rootView, id);
            if (nonStayButtonRight == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_price_breakdown_open_button;
            ImageView priceBreakdownOpenButton = ViewBindings.findChildViewById(rootView, id);
            if (priceBreakdownOpenButton == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_stay_button;
            MaterialButton stayButton = ViewBindings.findChildViewById(rootView, id);
            if (stayButton == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_total_pay_value_label;
            TextView totalPayValueLabel = ViewBindings.findChildViewById(rootView, id);
            if (totalPayValueLabel == null) {
                break missingId;
            }

            id = R.id.upsell_activity_details_total_to_pay_label;
            TextView totalToPayLabel = ViewBindings.findChildViewById(rootView, id);
            if (totalToPayLabel == null) {
                break missingId;
            }

            // The arguments are reordered to match the constructor's parameter list, so each
            // variable must go in its matching slot. The root fills both rootView and container
            // and must be a ConstraintLayout, or the cast throws ClassCastException.
            return new UpsellActivityDetailsBinding((ConstraintLayout) rootView, actionBar, loading, nonStayGroup,
                    nonStayButtonLeft, nonStayButtonRight, stayButton, stayGroup, ctaGuideline, priceBreakdownOpenButton,
                    totalPayValueLabel, totalToPayLabel, fullWidthButton, (ConstraintLayout) rootView);
        }
        // id names the lookup that failed; getResourceName turns it into a readable resource name
        // for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
