/*
 * Gives typed access to the views of the form_inputs layout: a step text, inputs for first name,
 * last name, email, phone and a special request, the layouts named for the first four of these,
 * and a country code picker. inflate builds the view tree and passes its root to bind. bind finds
 * each child by id, in field order, and builds the binding only if all of them are present. The
 * root, which must be a ConstraintLayout, fills both rootView and formContainer.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.google.android.material.textfield.TextInputLayout;
import com.hbb20.CountryCodePicker;
import com.norvino.smartboxbeneficiary.R;
import com.norvino.smartboxbeneficiary.system.utilities.FixedTextInputEditText;

/**
 * Typed handles to form_inputs, the personal details form of the upsell checkout. formContainer
 * is the root itself.
 */
public final class FormInputsBinding implements ViewBinding {
  /**
   * The view handed to bind; getRoot returns it and formContainer holds the same object.
   */
  private final ConstraintLayout rootView;

  public final ConstraintLayout formContainer;

  public final TextView formStepText;

  public final FixedTextInputEditText firstNameInput;

  /**
   * Holds the TextInputLayout found under the id ending in first_name_layout. The pairs for last
   * name, email and phone follow the same pattern of an input id and a layout id.
   */
  public final TextInputLayout firstNameError;

  public final FixedTextInputEditText lastNameInput;

  public final TextInputLayout lastNameError;

  public final FixedTextInputEditText emailInput;

  public final TextInputLayout emailError;

  /**
   * Looked up under the phone country code id; it is a separate view from phoneInput, so the code
   * and the number are read from two views.
   */
  public final CountryCodePicker phoneCcpInput;

  public final FixedTextInputEditText phoneInput;

  public final TextInputLayout phoneError;

  public final FixedTextInputEditText specialRequestInput;

  private FormInputsBinding(ConstraintLayout rootView, ConstraintLayout formContainer, TextView
      formStepText, FixedTextInputEditText firstNameInput, TextInputLayout firstNameError,
      FixedTextInputEditText lastNameInput, TextInputLayout lastNameError, FixedTextInputEditText
      emailInput, TextInputLayout emailError, CountryCodePicker phoneCcpInput,
      FixedTextInputEditText phoneInput, TextInputLayout phoneError, FixedTextInputEditText
      specialRequestInput) {
    this.rootView = rootView;
    this.formContainer = formContainer;
    this.formStepText = formStepText;
    this.firstNameInput = firstNameInput;
    this.firstNameError = firstNameError;
    this.lastNameInput = lastNameInput;
    this.lastNameError = lastNameError;
    this.emailInput = emailInput;
    this.emailError = emailError;
    this.phoneCcpInput = phoneCcpInput;
    this.phoneInput = phoneInput;
    this.phoneError = phoneError;
    this.specialRequestInput = specialRequestInput;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FormInputsBinding inflate(@NonNull LayoutInflater inflater) {
    // Passes no parent and does not attach, so the root gets no layout parameters from a parent
    // and the caller must add it to a view tree.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FormInputsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // The parent is used here only to create fitting layout parameters; attaching is left to the
    // flag below.
    View root = inflater.inflate(R.layout.form_inputs, parent, false);
    if (attachToParent) {
      // Runs before bind, so a missing child throws only after the root is already in parent.
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FormInputsBinding bind(@NonNull View rootView) {
    // Holds the id of the lookup in progress, so after a break it names the first view not found.
    // For example, if both the email input and the special request are absent, the message names
    // the email input, because lookups stop at the first miss.
    int id;
    // Every break leaves this block for the throw below, and a full match returns from inside it,
    // so that throw is reached only on a miss.
    missingId: {
      id = R.id.form_personal_details_step;
      // The lookups run in the same order as the constructor's parameters, and that order decides
      // which id the error reports.
      TextView formStepText = ViewBindings.findChildViewById(rootView, id);
      if (formStepText == null) {
        break missingId;
      }

      id = R.id.form_personal_details_first_name_input;
      FixedTextInputEditText firstNameInput = ViewBindings.findChildViewById(rootView, id);
      if (firstNameInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_first_name_layout;
      TextInputLayout firstNameError = ViewBindings.findChildViewById(rootView, id);
      if (firstNameError == null) {
        break missingId;
      }

      id = R.id.form_personal_details_last_name_input;
      FixedTextInputEditText lastNameInput = ViewBindings.findChildViewById(rootView, id);
      if (lastNameInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_last_name_layout;
      TextInputLayout lastNameError = ViewBindings.findChildViewById(rootView, id);
      if (lastNameError == null) {
        break missingId;
      }

      id = R.id.form_personal_details_email_input;
      FixedTextInputEditText emailInput = ViewBindings.findChildViewById(rootView, id);
      if (emailInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_email_layout;
      TextInputLayout emailError = ViewBindings.findChildViewById(rootView, id);
      if (emailError == null) {
        break missingId;
      }

      id = R.id.form_personal_details_phone_country_code_input;
      CountryCodePicker phoneCcpInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneCcpInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_phone_input;
      FixedTextInputEditText phoneInput = ViewBindings.findChildViewById(rootView, id);
      if (phoneInput == null) {
        break missingId;
      }

      id = R.id.form_personal_details_phone_layout;
      TextInputLayout phoneError = ViewBindings.findChildViewById(rootView, id);
      if (phoneError == null) {
        break missingId;
      }

      id = R.id.form_personal_details_special_request;
      FixedTextInputEditText specialRequestInput = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestInput == null) {
        break missingId;
      }

      // The root is passed twice, as rootView and as formContainer, so no lookup is made for the
      // container. The cast throws ClassCastException if the root is not a ConstraintLayout.
      return new FormInputsBinding((ConstraintLayout) rootView, (ConstraintLayout) rootView,
          formStepText, firstNameInput, firstNameError, lastNameInput, lastNameError, emailInput,
          emailError, phoneCcpInput, phoneInput, phoneError, specialRequestInput);
    }
    // getResourceName gives the full package:type/name of the id that was missing, which the
    // exception message then carries.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
