/*
 * Binds the upsell personal details screen, whose ConstraintLayout root holds two included
 * layouts, an action bar and a form-inputs block. It also holds contact and terms switches with
 * their texts, containers, a scroll view, a separator and a toolbar. inflate produces the tree and
 * hands it to bind. bind resolves the two includes first, wraps each in its own binding, then
 * finds the remaining children by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

public final class UpsellPersonalDetailsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ActionBarBinding actionBar;

  /**
   * Binding of the included form block; its input views are reached through this object, not as
   * fields of this class.
   */
  public final FormInputsBinding formInputs;

  public final FrameLayout bottomBarContainer;

  public final TextView contactText;

  /**
   * This is the platform android.widget.Switch. The layout element must be that class or a
   * subclass, or the assignment from the generic lookup fails with ClassCastException.
   */
  public final Switch contactToggle;

  public final FrameLayout fragmentContainer;

  public final ScrollView scrollView;

  public final View separator;

  public final TextView termsText;

  public final Switch termsToggle;

  public final Toolbar toolbar;

  private UpsellPersonalDetailsBinding(ConstraintLayout rootView, ActionBarBinding actionBar,
      FormInputsBinding formInputs, FrameLayout bottomBarContainer, TextView contactText,
      Switch contactToggle, FrameLayout fragmentContainer, ScrollView scrollView, View separator,
      TextView termsText, Switch termsToggle, Toolbar toolbar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.formInputs = formInputs;
    this.bottomBarContainer = bottomBarContainer;
    this.contactText = contactText;
    this.contactToggle = contactToggle;
    this.fragmentContainer = fragmentContainer;
    this.scrollView = scrollView;
    this.separator = separator;
    this.termsText = termsText;
    this.termsToggle = termsToggle;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpsellPersonalDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpsellPersonalDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // attachToRoot is false so that parent only supplies layout parameters. Attaching happens
    // below, and requesting it with a null parent throws at addView.
    View root = inflater.inflate(R.layout.activity_upsell_personal_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpsellPersonalDetailsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was looked up last.
    int id;
    // Before each lookup, id is set to the id being searched. When a lookup returns null, the
    // break leaves id on exactly that child for the error below.
    missingId: {
      id = R.id.bottom_action_bar_included;
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      // The nested bind searches only inside the included view, so the ids of the action bar's
      // children are resolved against that subtree.
      ActionBarBinding binding_actionBar = ActionBarBinding.bind(actionBar);

      id = R.id.upsell_form_inputs;
      View formInputs = ViewBindings.findChildViewById(rootView, id);
      if (formInputs == null) {
        break missingId;
      }
      // Same pattern for the form block: the found view becomes the root of FormInputsBinding.
      FormInputsBinding binding_formInputs = FormInputsBinding.bind(formInputs);

      id = R.id.upsell_personal_details_bottom_bar_container;
      FrameLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_contact_text;
      TextView contactText = ViewBindings.findChildViewById(rootView, id);
      if (contactText == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_contact_toggle;
      Switch contactToggle = ViewBindings.findChildViewById(rootView, id);
      if (contactToggle == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_scrollview;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_terms_text;
      TextView termsText = ViewBindings.findChildViewById(rootView, id);
      if (termsText == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_terms_toggle;
      Switch termsToggle = ViewBindings.findChildViewById(rootView, id);
      if (termsToggle == null) {
        break missingId;
      }

      id = R.id.upsell_personal_details_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root cast requires a ConstraintLayout root element. Any other root type throws
      // ClassCastException, after all lookups have succeeded.
      return new UpsellPersonalDetailsBinding((ConstraintLayout) rootView, binding_actionBar,
          binding_formInputs, bottomBarContainer, contactText, contactToggle, fragmentContainer,
          scrollView, separator, termsText, termsToggle, toolbar);
    }
    // Example: if termsToggle is missing, id still holds upsell_personal_details_terms_toggle, and
    // its full resource name is appended to the message.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
