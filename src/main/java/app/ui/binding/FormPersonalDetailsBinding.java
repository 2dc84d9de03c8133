/*
 * Gives typed access to the views of a personal details form: first name, last name, email, phone
 * with a country code picker, and special request inputs, each paired with the TextInputLayout
 * around it, plus step and title text. bind checks every required id under the given root in a
 * fixed order and builds the binding only when all of them are present. The first absent id ends
 * the process with a NullPointerException that names it. getRoot returns the ConstraintLayout the
 * binding was built from.
 */
package app.ui.binding;

import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;

import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.norvino.smartboxbeneficiary.system.utilities.FixedTextInputEditText;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * The constructor is private, so instances come only from bind, and all fields are final, so a
 * binding stays tied to the one view tree it was made from.
 */
public final class FormPersonalDetailsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Not a separate child view: bind assigns the root itself here, so this field and getRoot return
   * the same object.
   */
  public final ConstraintLayout contentLayout;

  public final FixedTextInputEditText emailInput;

  public final TextInputLayout emailLayout;

  public final FixedTextInputEditText firstNameInput;

  public final TextInputLayout firstNameLayout;

  public final FixedTextInputEditText lastNameInput;

  public final TextInputLayout lastNameLayout;

  /**
   * Looked up by the id ending in phone_country_code_input, not by an id named after the picker.
   */
  public final CountryCodePicker phoneCountryCodePicker;

  public final View phoneCountryCodeUnderline;

  public final FixedTextInputEditText phoneInput;

  public final TextInputLayout phoneLayout;

  public final FixedTextInputEditText specialRequestInput;

  public final TextInputLayout specialRequestLayout;

  public final TextView step;

  public final TextView title;

  private FormPersonalDetailsBinding(ConstraintLayout rootView, ConstraintLayout contentLayout,
      FixedTextInputEditText emailInput, TextInputLayout emailLayout,
      FixedTextInputEditText firstNameInput, TextInputLayout firstNameLayout,
      FixedTextInputEditText lastNameInput, TextInputLayout lastNameLayout,
      CountryCodePicker phoneCountryCodePicker, View phoneCountryCodeUnderline,
      FixedTextInputEditText phoneInput, TextInputLayout phoneLayout,
      FixedTextInputEditText specialRequestInput, TextInputLayout specialRequestLayout,
      TextView step, TextView title) {
    this.rootView = rootView;
    this.contentLayout = contentLayout;
    this.emailInput = emailInput;
    this.emailLayout = emailLayout;
    this.firstNameInput = firstNameInput;
    this.firstNameLayout = firstNameLayout;
    this.lastNameInput = lastNameInput;
    this.lastNameLayout = lastNameLayout;
    this.phoneCountryCodePicker = phoneCountryCodePicker;
    this.phoneCountryCodeUnderline = phoneCountryCodeUnderline;
    this.phoneInput = phoneInput;
    this.phoneLayout = phoneLayout;
    this.specialRequestInput = specialRequestInput;
    this.specialRequestLayout = specialRequestLayout;
    this.step = step;
    this.title = title;
  }

  /**
   * Every lookup goes through the same id variable, so when one fails, the throw after the labeled
   * block can name exactly the id that failed.
   */
  public static FormPersonalDetailsBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // A break missingId jumps past the return to the throw, and the return is the only normal exit
    // from this block.
    missingId: {
      // The root itself, cast before any lookup, so a root that is not a ConstraintLayout throws
      // ClassCastException here before any missing-id check runs.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.form_personal_details_email_input;
      // Returns null when no view under rootView has this id. The assignment casts the result, so
      // a view of another type under this id gives ClassCastException rather than the missing-id
      // message.
      FixedTextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_email_layout;
      TextInputLayout emailLayout = ViewBindings.findChildViewById(rootView, id);
      if (emailLayout == null) {
        break missingId;
      }

      id = R.id.form_personal_details_first_name_input;
      FixedTextInputEditText firstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_first_name_layout;
      TextInputLayout firstNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (firstNameLayout == null) {
        break missingId;
      }

      id = R.id.form_personal_details_last_name_input;
      FixedTextInputEditText lastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_last_name_layout;
      TextInputLayout lastNameLayout = ViewBindings.findChildViewById(rootView, id);
      if (lastNameLayout == null) {
        break missingId;
      }

      id = R.id.form_personal_details_phone_country_code_input;
      CountryCodePicker phoneCountryCodePicker = ViewBindings.findChildViewById(rootView, id);
      if (phoneCountryCodePicker == null) {
        break missingId;
      }

      id = R.id.form_personal_details_phone_country_code_underline;
      View phoneCountryCodeUnderline = ViewBindings.findChildViewById(rootView, id);
      if (phoneCountryCodeUnderline == null) {
        break missingId;
      }

      id = R.id.form_personal_details_phone_input;
      FixedTextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_phone_layout;
      TextInputLayout phoneLayout = ViewBindings.findChildViewById(rootView, id);
      if (phoneLayout == null) {
        break missingId;
      }

      // This input's id ends in special_request, while its layout's id ends in
      // special_request_layout.
      id = R.id.form_personal_details_special_request;
      FixedTextInputEditText specialRequestInput = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_special_request_layout;
      TextInputLayout specialRequestLayout = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestLayout == null) {
        break missingId;
      }

      id = R.id.form_personal_details_step;
      TextView step = ViewBindings.findChildViewById(rootView, id);
      if (step == null) {
        break missingId;
      }

      id = R.id.form_personal_details_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      // rootView is passed twice, once as the root and once as contentLayout.
      return new FormPersonalDetailsBinding((ConstraintLayout) rootView, contentLayout, emailInput,
          emailLayout, firstNameInput, firstNameLayout, lastNameInput, lastNameLayout,
          phoneCountryCodePicker, phoneCountryCodeUnderline, phoneInput, phoneLayout,
          specialRequestInput, specialRequestLayout, step, title);
    }
    // Reached only through a break, where getResourceName turns the int id into its
    // package:id/entry name. For example, if lastNameLayout is absent, id still holds
    // R.id.form_personal_details_last_name_layout, so that name ends the message, and the views
    // after it in the order are never checked.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Covariant return: narrows ViewBinding's View to ConstraintLayout so callers need no cast.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
