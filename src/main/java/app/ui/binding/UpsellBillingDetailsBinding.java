/*
 * Binds the upsell billing details screen: a ConstraintLayout with an included action bar, paired
 * input and TextInputLayout views for first name, last name, two address lines, city and postal
 * code, country selection texts, containers and a toolbar. inflate builds the view tree and passes
 * it to bind. bind resolves each child by id in a fixed order and stops at the first one that is
 * absent. The included action bar is wrapped in its own ActionBarBinding, so its children are
 * reached through actionBar rather than directly.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.textfield.TextInputLayout;
import com.norvino.smartboxbeneficiary.system.utilities.FixedTextInputEditText;

import com.norvino.smartboxbeneficiary.R;

public final class UpsellBillingDetailsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Binding of the included action bar layout, built by ActionBarBinding.bind from the root view
   * of the include.
   */
  public final ActionBarBinding actionBar;

  /**
   * The address, city, first name, last name and postal code fields each come as an input and a
   * layout, looked up by separate ids. Removing either id from the layout makes bind throw.
   */
  public final FixedTextInputEditText address1Input;

  public final TextInputLayout address1Layout;

  public final FixedTextInputEditText address2Input;

  public final TextInputLayout address2Layout;

  public final FrameLayout bottomBarContainer;

  public final FixedTextInputEditText cityInput;

  public final TextInputLayout cityLayout;

  /**
   * Not a separate child: bind fills it with the same root object that getRoot returns.
   */
  public final ConstraintLayout contentLayout;

  public final FixedTextInputEditText firstNameInput;

  public final TextInputLayout firstNameLayout;

  public final FrameLayout fragmentContainer;

  public final FixedTextInputEditText lastNameInput;

  public final TextInputLayout lastNameLayout;

  public final FixedTextInputEditText postalCodeInput;

  public final TextInputLayout postalCodeLayout;

  public final ScrollView scrollView;

  public final TextView selectCountry;

  public final TextView selectCountryError;

  public final TextView selectionText;

  public final View separator;

  public final TextView subtitle;

  public final TextView title;

  public final Toolbar toolbar;

  /**
   * Only bind calls this, after every view has been found, so no field is ever null.
   */
  private UpsellBillingDetailsBinding(ConstraintLayout rootView, ActionBarBinding actionBar,
      FixedTextInputEditText address1Input, TextInputLayout address1Layout,
      FixedTextInputEditText address2Input, TextInputLayout address2Layout,
      FrameLayout bottomBarContainer, FixedTextInputEditText cityInput, TextInputLayout cityLayout,
      ConstraintLayout contentLayout, FixedTextInputEditText firstNameInput,
      TextInputLayout firstNameLayout, FrameLayout fragmentContainer,
      FixedTextInputEditText lastNameInput, TextInputLayout lastNameLayout,
      FixedTextInputEditText postalCodeInput, TextInputLayout postalCodeLayout,
      ScrollView scrollView, TextView selectCountry, TextView selectCountryError,
      TextView selectionText, View separator, TextView subtitle, TextView title, Toolbar toolbar) {
    this.rootView = rootView;
    this.actionBar = actionBar;
    this.address1Input = address1Input;
    this.address1Layout = address1Layout;
    this.address2Input = address2Input;
    this.address2Layout = address2Layout;
    this.bottomBarContainer = bottomBarContainer;
    this.cityInput = cityInput;
    this.cityLayout = cityLayout;
    this.contentLayout = contentLayout;
    this.firstNameInput = firstNameInput;
    this.firstNameLayout = firstNameLayout;
    this.fragmentContainer = fragmentContainer;
    this.lastNameInput = lastNameInput;
    this.lastNameLayout = lastNameLayout;
    this.postalCodeInput = postalCodeInput;
    this.postalCodeLayout = postalCodeLayout;
    this.scrollView = scrollView;
    this.selectCountry = selectCountry;
    this.selectCountryError = selectCountryError;
    this.selectionText = selectionText;
    this.separator = separator;
    this.subtitle = subtitle;
    this.title = title;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  /**
   * Inflates without a parent, so the root gets no layout parameters from a container and is not
   * attached.
   */
  @NonNull
  public static UpsellBillingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpsellBillingDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Passing parent with attachToRoot false lets the parent generate LayoutParams while leaving
    // attachment to the check below. Setting attachToParent true with a null parent fails at
    // addView.
    View root = inflater.inflate(R.layout.activity_upsell_billing_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    // All child lookups and failures happen in bind, so both inflate overloads share its
    // exception.
    return bind(root);
  }

  @NonNull
  public static UpsellBillingDetailsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was looked up last.
    int id;
    // id is assigned before every lookup. Breaking out of this block leaves it holding the id that
    // came back null, and the lines after the block turn it into a message.
    missingId: {
      id = R.id.upsell_billing_details_action_bar_included;
      View actionBar = ViewBindings.findChildViewById(rootView, id);
      if (actionBar == null) {
        break missingId;
      }
      // Nested binding: the children of the included view are resolved inside
      // ActionBarBinding.bind, relative to that included root rather than this screen's root.
      ActionBarBinding binding_actionBar = ActionBarBinding.bind(actionBar);

      id = R.id.upsell_billing_details_address1_input;
      FixedTextInputEditText address1Input = ViewBindings.findChildViewById(rootView, id);
      if (address1Input == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_address1_layout;
      TextInputLayout address1Layout = ViewBindings.findChildViewById(rootView, id);
      if (address1Layout == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_address2_input;
      FixedTextInputEditText address2Input = ViewBindings.findChildViewById(rootView, id);
      if (address2Input == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_address2_layout;
      TextInputLayout address2Layout = ViewBindings.findChildViewById(rootView, id);
      if (address2Layout == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_bottom_bar_container;
      FrameLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_city_input;
      FixedTextInputEditText cityInput = ViewBindings.findChildViewById(rootView, id);
      if (cityInput == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_city_layout;
      TextInputLayout cityLayout = ViewBindings.findChildViewById(rootView, id);
      if (cityLayout == null) {
        break missingId;
      }

      // The root is reused as contentLayout. This cast needs the layout's root element to be a
      // ConstraintLayout; otherwise it throws ClassCastException before any later lookup runs.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.upsell_billing_details_first_name_input;
      FixedTextInputEditText firstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_first_name_layout;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_last_name_input;
      FixedTextInputEditText lastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInput == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_last_name_layout;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_postal_code_input;
      FixedTextInputEditText postalCodeInput = ViewBindings.findChildViewById(rootView, id);
      if (postalCodeInput == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_postal_code_layout;
      TextInputLayout postalCodeLayout = ViewBindings.findChildViewById(rootView, id);
      if (postalCodeLayout == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_scrollview;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_select_country;
      TextView selectCountry = ViewBindings.findChildViewById(rootView, id);
      if (selectCountry == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_select_country_error;
      TextView selectCountryError = ViewBindings.findChildViewById(rootView, id);
      if (selectCountryError == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_selection_text;
      TextView selectionText = ViewBindings.findChildViewById(rootView, id);
      if (selectionText == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_separator;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_subtitle;
      TextView subtitle = ViewBindings.findChildViewById(rootView, id);
      if (subtitle == null) {
        break missingId;
      }

      id = R.id.upsell_billing_details_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // The toolbar is the last lookup, so its id is reported only when every earlier child
      // exists.
      id = R.id.upsell_billing_details_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      // The root is cast a second time here. The constructor receives it both as rootView and,
      // through constraintLayout, as contentLayout.
      return new UpsellBillingDetailsBinding((ConstraintLayout) rootView, binding_actionBar,
          address1Input, address1Layout, address2Input, address2Layout, bottomBarContainer,
          cityInput, cityLayout, constraintLayout, firstNameInput, firstNameLayout,
          fragmentContainer, lastNameInput, lastNameLayout, postalCodeInput, postalCodeLayout,
          scrollView, selectCountry, selectCountryError, selectionText, separator, subtitle, title,
          toolbar);
    }
    // getResourceName gives the full name in package:type/entry form. For example, a missing city
    // layout yields a message ending in id/upsell_billing_details_city_layout.
    String missingId = rootView.getResources().getResourceName(id);
    // The failure surfaces as NullPointerException instead of a null field, so callers never
    // receive a partly bound screen.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
