/*
 * Connects the action_bar layout to typed fields. inflate creates the view tree and hands it to
 * bind, which looks up each required child by id and builds the binding only when all six are
 * found. The first missing child ends the lookup at once and is reported by its resource name in a
 * NullPointerException.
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
import androidx.constraintlayout.widget.Group;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.button.MaterialButton;
import com.norvino.smartboxbeneficiary.R;

/**
 * Typed handles to action_bar, the bottom bar of the upsell screens: the total to pay, the price
 * breakdown opener and the next button.
 */
public final class ActionBarBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final View activityDetailsActionBar;

  public final View bottomActionBarContainer;

  public final TextView priceText;

  public final ImageView priceBreakdownOpenButton;

  /**
   * This is a ConstraintLayout Group: changing its visibility changes that of every view it
   * references.
   */
  public final Group stayGroup;

  public final MaterialButton stayButton;

  private ActionBarBinding(ConstraintLayout rootView, View activityDetailsActionBar, View
      bottomActionBarContainer, TextView priceText, ImageView priceBreakdownOpenButton, Group
      stayGroup, MaterialButton stayButton) {
    this.rootView = rootView;
    this.activityDetailsActionBar = activityDetailsActionBar;
    this.bottomActionBarContainer = bottomActionBarContainer;
    this.priceText = priceText;
    this.priceBreakdownOpenButton = priceBreakdownOpenButton;
    this.stayGroup = stayGroup;
    this.stayButton = stayButton;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static ActionBarBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes from the XML have nothing to produce layout
    // params and are ignored.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static ActionBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is passed even when not attaching, so the root gets layout params from it.
    // Attaching is then done separately by addView.
    View root = inflater.inflate(R.layout.action_bar, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static ActionBarBinding bind(@NonNull View rootView) {
    // id always holds the id being looked up, so after a break it names the view that was missing.
    int id;
    // Each failed lookup breaks out of this labeled block, skipping the return below.
    missingId: {
      id = R.id.upsell_activity_details_action_bar;
      View activityDetailsActionBar = ViewBindings.findChildViewById(rootView, id);
      if (activityDetailsActionBar == null) {
        break missingId;
      }

      id = R.id.bottom_action_bar_container;
      View bottomActionBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomActionBarContainer == null) {
        break missingId;
      }

      // priceText is bound to the total-to-pay value label id, not to an id named after the field.
      id = R.id.upsell_activity_details_total_pay_value_label;
      TextView priceText = ViewBindings.findChildViewById(rootView, id);
      if (priceText == null) {
        break missingId;
      }

      id = R.id.upsell_activity_details_price_breakdown_open_button;
      ImageView priceBreakdownOpenButton = ViewBindings.findChildViewById(rootView, id);
      if (priceBreakdownOpenButton == null) {
        break missingId;
      }

      id = R.id.upsell_activity_details_action_bar_stay_group;
      Group stayGroup = ViewBindings.findChildViewById(rootView, id);
      if (stayGroup == null) {
        break missingId;
      }

      id = R.id.upsell_activity_details_stay_button;
      MaterialButton stayButton = ViewBindings.findChildViewById(rootView, id);
      if (stayButton == null) {
        break missingId;
      }

      // The cast throws ClassCastException if the view passed to bind is not a ConstraintLayout.
      return new ActionBarBinding((ConstraintLayout) rootView, activityDetailsActionBar,
          bottomActionBarContainer, priceText, priceBreakdownOpenButton, stayGroup, stayButton);
    }
    // getResourceName gives the full name, for example package:id/bottom_action_bar_container.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
