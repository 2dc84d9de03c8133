/*
 * Holds the views of the customer_details_form layout: a title and the buttons mrButton, mrsButton
 * and msButton. Each of first name, last name, address, city, postal code, province and phone has
 * a text field and its layout, and there is a country field. inflate creates the layout and passes
 * it to bind, which looks up every view by id under the root and stores it in a final field.
 * Lookups start at the given root, so a screen holding two copies of this form gets a separate
 * binding for each copy's views.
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
import com.google.android.material.button.MaterialButton;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The views of layout customer_details_form that its users bind, as Android's build generates a ViewBinding.
 */
public final class CustomerDetailsFormBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView titleText;

    /**
     * mrButton, mrsButton and msButton are three separate buttons; this binding holds no grouping
     * or selection among them.
     */
    @NonNull
    public final MaterialButton mrButton;

    @NonNull
    public final MaterialButton mrsButton;

    @NonNull
    public final MaterialButton msButton;

    /**
     * Each input comes as a pair: the TextInputLayout draws the hint and error around the field,
     * and the TextInputEditText holds the text. Read text from the second, set errors on the
     * first.
     */
    @NonNull
    public final TextInputLayout firstNameLayout;

    @NonNull
    public final TextInputEditText firstName;

    @NonNull
    public final TextInputLayout lastNameLayout;

    @NonNull
    public final TextInputEditText lastName;

    @NonNull
    public final TextInputLayout fullAddressLayout;

    @NonNull
    public final TextInputEditText fullAddress;

    @NonNull
    public final TextInputLayout cityLayout;

    @NonNull
    public final TextInputEditText city;

    @NonNull
    public final TextInputLayout postalCodeLayout;

    @NonNull
    public final TextInputEditText postalCode;

    /**
     * country is the only input here without a TextInputLayout field, so this binding gives no
     * layout to show an error or hint on for it.
     */
    @NonNull
    public final TextInputEditText country;

    @NonNull
    public final TextInputLayout provinceLayout;

    @NonNull
    public final TextInputEditText province;

    @NonNull
    public final TextInputLayout phoneNumberLayout;

    @NonNull
    public final TextInputEditText phoneNumber;

    private CustomerDetailsFormBinding(@NonNull LinearLayout rootView, @NonNull TextView titleText, @NonNull MaterialButton mrButton, @NonNull MaterialButton mrsButton, @NonNull MaterialButton msButton, @NonNull TextInputLayout firstNameLayout, @NonNull TextInputEditText firstName, @NonNull TextInputLayout lastNameLayout, @NonNull TextInputEditText lastName, @NonNull TextInputLayout fullAddressLayout, @NonNull TextInputEditText fullAddress, @NonNull TextInputLayout cityLayout, @NonNull TextInputEditText city, @NonNull TextInputLayout postalCodeLayout, @NonNull TextInputEditText postalCode, @NonNull TextInputEditText country, @NonNull TextInputLayout provinceLayout, @NonNull TextInputEditText province, @NonNull TextInputLayout phoneNumberLayout, @NonNull TextInputEditText phoneNumber) {
        // Private, so instances come only through bind, which has looked every view up first.
        this.rootView = rootView;
        this.titleText = titleText;
        this.mrButton = mrButton;
        this.mrsButton = mrsButton;
        this.msButton = msButton;
        this.firstNameLayout = firstNameLayout;
        this.firstName = firstName;
        this.lastNameLayout = lastNameLayout;
        this.lastName = lastName;
        this.fullAddressLayout = fullAddressLayout;
        this.fullAddress = fullAddress;
        this.cityLayout = cityLayout;
        this.city = city;
        this.postalCodeLayout = postalCodeLayout;
        this.postalCode = postalCode;
        this.country = country;
        this.provinceLayout = provinceLayout;
        this.province = province;
        this.phoneNumberLayout = phoneNumberLayout;
        this.phoneNumber = phoneNumber;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomerDetailsFormBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomerDetailsFormBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached so the parent only lends layout parameters; added to parent below only
        // when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.customer_details_form, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomerDetailsFormBinding bind(@NonNull View rootView) {
        // The root is cast to LinearLayout, then 19 child views follow in constructor order. Seven
        // are TextInputLayouts and eight TextInputEditTexts, so swapping two lookups would still
        // compile and silently bind the wrong field.
        return new CustomerDetailsFormBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.title_text),
                rootView.findViewById(R.id.mr_button),
                rootView.findViewById(R.id.mrs_button),
                rootView.findViewById(R.id.ms_button),
                rootView.findViewById(R.id.first_name_layout),
                rootView.findViewById(R.id.first_name),
                rootView.findViewById(R.id.last_name_layout),
                rootView.findViewById(R.id.last_name),
                rootView.findViewById(R.id.full_address_layout),
                rootView.findViewById(R.id.full_address),
                rootView.findViewById(R.id.city_layout),
                rootView.findViewById(R.id.city),
                rootView.findViewById(R.id.postal_code_layout),
                rootView.findViewById(R.id.postal_code),
                rootView.findViewById(R.id.country),
                rootView.findViewById(R.id.province_layout),
                rootView.findViewById(R.id.province),
                rootView.findViewById(R.id.phone_number_layout),
                rootView.findViewById(R.id.phone_number));
    }
}
