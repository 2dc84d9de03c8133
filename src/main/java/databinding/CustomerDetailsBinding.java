/*
 * Holds the views of the customer_details layout: a scrolling page with an email field, an account
 * prompt, and frames for the shipping and billing forms with check boxes around them. inflate
 * creates the layout, adds it to a parent when asked, and passes it to bind. bind finds each view
 * by id under the NestedScrollView root. The two form containers are bound only as frames, so any
 * form placed in them needs its own binding.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.core.widget.NestedScrollView;
import com.google.android.material.textfield.TextInputEditText;
import com.google.android.material.textfield.TextInputLayout;

/**
 * The views of layout customer_details that its users bind, as Android's build generates a ViewBinding.
 */
public final class CustomerDetailsBinding implements ViewBinding {
    @NonNull
    private final NestedScrollView rootView;

    /**
     * The email has two plain text views and an input field with its layout. The binding holds all
     * four; which of them show is left to the caller.
     */
    @NonNull
    public final TextView emailTextLabel;

    @NonNull
    public final TextView emailText;

    @NonNull
    public final TextInputLayout emailInputLayout;

    @NonNull
    public final TextInputEditText emailInput;

    @NonNull
    public final LinearLayout accountPromptLayout;

    @NonNull
    public final TextView accountActionText;

    @NonNull
    public final TextView shippingHeader;

    /**
     * Only the frame is held here, not the views put into it; those come from a separate form
     * binding.
     */
    @NonNull
    public final FrameLayout shippingFormContainer;

    @NonNull
    public final CheckBox sameAddressCheckBox;

    /**
     * Same as the shipping frame: this binding reaches the billing frame but none of its contents.
     */
    @NonNull
    public final FrameLayout billingFormContainer;

    @NonNull
    public final CheckBox shipToAddressCheckBox;

    private CustomerDetailsBinding(@NonNull NestedScrollView rootView, @NonNull TextView emailTextLabel, @NonNull TextView emailText, @NonNull TextInputLayout emailInputLayout, @NonNull TextInputEditText emailInput, @NonNull LinearLayout accountPromptLayout, @NonNull TextView accountActionText, @NonNull TextView shippingHeader, @NonNull FrameLayout shippingFormContainer, @NonNull CheckBox sameAddressCheckBox, @NonNull FrameLayout billingFormContainer, @NonNull CheckBox shipToAddressCheckBox) {
        this.rootView = rootView;
        this.emailTextLabel = emailTextLabel;
        this.emailText = emailText;
        this.emailInputLayout = emailInputLayout;
        this.emailInput = emailInput;
        this.accountPromptLayout = accountPromptLayout;
        this.accountActionText = accountActionText;
        this.shippingHeader = shippingHeader;
        this.shippingFormContainer = shippingFormContainer;
        this.sameAddressCheckBox = sameAddressCheckBox;
        this.billingFormContainer = billingFormContainer;
        this.shipToAddressCheckBox = shipToAddressCheckBox;
    }

    @Override
    @NonNull
    public NestedScrollView getRoot() {
        return rootView;
    }

    @NonNull
    public static CustomerDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CustomerDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the parent only supplies layout parameters; it is
        // added below when attachToParent is true, which requires a non-null parent.
        View root = inflater.inflate(R.layout.customer_details, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CustomerDetailsBinding bind(@NonNull View rootView) {
        // The root is cast to NestedScrollView. The eleven children are looked up in the same
        // order the constructor takes them. Several share a type (five TextViews, two
        // FrameLayouts, two CheckBoxes), so reordering one list without the other would still
        // compile but fill the wrong fields.
        return new CustomerDetailsBinding((NestedScrollView) rootView,
                rootView.findViewById(R.id.email_text_label),
                rootView.findViewById(R.id.email_text),
                rootView.findViewById(R.id.email_input_layout),
                rootView.findViewById(R.id.email_input),
                rootView.findViewById(R.id.account_prompt_layout),
                rootView.findViewById(R.id.account_action_text),
                rootView.findViewById(R.id.shipping_header),
                rootView.findViewById(R.id.shipping_form_container),
                rootView.findViewById(R.id.same_address_check_box),
                rootView.findViewById(R.id.billing_form_container),
                rootView.findViewById(R.id.ship_to_address_check_box));
    }
}
