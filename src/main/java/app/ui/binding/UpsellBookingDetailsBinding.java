/*
 * Holds typed references to every view of the upsell booking details screen, so callers can fill
 * in its name and address, check-in and check-out, guests, personal details, billing details,
 * special requests and included components without repeated lookups. bind is the single entry
 * point: it resolves each id under the given root in a fixed order, wraps the four included
 * sub-layouts in their own bindings, and passes everything to the private constructor. The first
 * id that cannot be found stops the lookup and becomes a NullPointerException carrying that id's
 * resource name. Every field is final, so a binding describes one view tree for its whole life.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Group;
import androidx.recyclerview.widget.RecyclerView;

import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * Every field is assigned once in the constructor and never reassigned, so each newly inflated
 * view tree needs its own binding made through bind.
 */
public final class UpsellBookingDetailsBinding implements ViewBinding {
  /**
   * The same object bind received, cast to ConstraintLayout; getRoot returns it, and contentLayout
   * refers to it as well.
   */
  private final ConstraintLayout rootView;

  /**
   * A ConstraintLayout Group rather than a parent view: setting its visibility applies to every
   * view it references, so the address views can be shown or hidden together while staying direct
   * children of the root.
   */
  public final Group addressGroup;

  public final ImageView addressIcon;

  /**
   * Looked up by the id ending in activity_address_text, and nameText by the one ending in
   * activity_name, so search the layout by those ids rather than by these field names.
   */
  public final TextView addressText;

  public final TextView nameText;

  public final View separatorDetails;

  public final TextView billingAddressLabel;

  public final TextView billingAddressValue;

  public final TextView billingEmailLabel;

  public final TextView billingEmailValue;

  /**
   * Also a Group, so visibility set on it reaches all the billing views it references at once, not
   * just one label or value.
   */
  public final Group billingDetailsGroup;

  public final TextView billingLabel;

  public final TextView billingNameLabel;

  public final TextView billingNameValue;

  public final TextView billingPhoneLabel;

  public final TextView billingPhoneValue;

  public final ImageView calendarIcon;

  public final TextView checkInLabel;

  public final TextView checkInValue;

  public final TextView checkOutLabel;

  public final TextView checkOutValue;

  /**
   * Found by id like the other views; bind attaches no adapter to it, so anything it displays
   * comes from code outside this binding.
   */
  public final RecyclerView contactsRecycler;

  /**
   * Not looked up as a child: bind assigns the root itself here, so this field and getRoot hold
   * one object.
   */
  public final ConstraintLayout contentLayout;

  /**
   * A nested binding rather than a view: the views inside the included layout are reached through
   * its fields, and its root through its own getRoot.
   */
  public final FreeCancellationComponentBinding freeCancellation;

  public final TextView guestsLabel;

  /**
   * Exposed as a LinearLayout, so callers can add or remove child views directly; bind itself adds
   * none.
   */
  public final LinearLayout includedComponents;

  public final TextView includedLabel;

  public final TextView personalEmailLabel;

  public final TextView personalEmailValue;

  public final TextView personalDetailsLabel;

  public final TextView personalNameLabel;

  public final TextView personalNameValue;

  public final TextView personalPhoneLabel;

  public final TextView personalPhoneValue;

  public final TextView specialRequestsLabel;

  public final TextView specialRequestsValue;

  /**
   * Like freeCancellation, a nested binding built from the view found at its include id, not a
   * View itself.
   */
  public final PlusExchangeFeesBinding plusExchangeFees;

  public final RestrictionsBinding restrictions;

  /**
   * Both restriction separators are typed only as View, so no more than View methods such as
   * setVisibility are available on them without a cast.
   */
  public final View restrictionsBottomSeparator;

  public final View restrictionsTopSeparator;

  public final View separatorCheckIn;

  public final View separatorComponents;

  public final View separatorIncludedComponents;

  public final View separatorIncludedComponentsSeparator;

  public final View separatorPersonalDetails;

  /**
   * A third Group, covering the special request views; its visibility applies to each view it
   * references.
   */
  public final Group specialRequestsGroup;

  public final ImageView specialRequestsInfoIcon;

  public final TextView specialRequestsPartnerText;

  /**
   * The last of the four nested bindings, made the same way as freeCancellation and restrictions.
   */
  public final SupplementalChargesBinding supplementalCharges;

  /**
   * Private, so the only caller is bind, which reaches this constructor only after every looked-up
   * view and every included root has passed its null check.
   */
  private UpsellBookingDetailsBinding(ConstraintLayout rootView, Group addressGroup,
      ImageView addressIcon, TextView addressText, TextView nameText, View separatorDetails,
      TextView billingAddressLabel, TextView billingAddressValue, TextView billingEmailLabel,
      TextView billingEmailValue, Group billingDetailsGroup, TextView billingLabel,
      TextView billingNameLabel, TextView billingNameValue, TextView billingPhoneLabel,
      TextView billingPhoneValue, ImageView calendarIcon, TextView checkInLabel,
      TextView checkInValue, TextView checkOutLabel, TextView checkOutValue,
      RecyclerView contactsRecycler, ConstraintLayout contentLayout,
      FreeCancellationComponentBinding freeCancellation, TextView guestsLabel,
      LinearLayout includedComponents, TextView includedLabel, TextView personalEmailLabel,
      TextView personalEmailValue, TextView personalDetailsLabel, TextView personalNameLabel,
      TextView personalNameValue, TextView personalPhoneLabel, TextView personalPhoneValue,
      TextView specialRequestsLabel, TextView specialRequestsValue,
      PlusExchangeFeesBinding plusExchangeFees, RestrictionsBinding restrictions,
      View restrictionsBottomSeparator, View restrictionsTopSeparator, View separatorCheckIn,
      View separatorComponents, View separatorIncludedComponents,
      View separatorIncludedComponentsSeparator, View separatorPersonalDetails,
      Group specialRequestsGroup, ImageView specialRequestsInfoIcon,
      TextView specialRequestsPartnerText, SupplementalChargesBinding supplementalCharges) {
    this.rootView = rootView;
    this.addressGroup = addressGroup;
    this.addressIcon = addressIcon;
    this.addressText = addressText;
    this.nameText = nameText;
    this.separatorDetails = separatorDetails;
    this.billingAddressLabel = billingAddressLabel;
    this.billingAddressValue = billingAddressValue;
    this.billingEmailLabel = billingEmailLabel;
    this.billingEmailValue = billingEmailValue;
    this.billingDetailsGroup = billingDetailsGroup;
    this.billingLabel = billingLabel;
    this.billingNameLabel = billingNameLabel;
    this.billingNameValue = billingNameValue;
    this.billingPhoneLabel = billingPhoneLabel;
    this.billingPhoneValue = billingPhoneValue;
    this.calendarIcon = calendarIcon;
    this.checkInLabel = checkInLabel;
    this.checkInValue = checkInValue;
    this.checkOutLabel = checkOutLabel;
    this.checkOutValue = checkOutValue;
    this.contactsRecycler = contactsRecycler;
    this.contentLayout = contentLayout;
    this.freeCancellation = freeCancellation;
    this.guestsLabel = guestsLabel;
    this.includedComponents = includedComponents;
    this.includedLabel = includedLabel;
    this.personalEmailLabel = personalEmailLabel;
    this.personalEmailValue = personalEmailValue;
    this.personalDetailsLabel = personalDetailsLabel;
    this.personalNameLabel = personalNameLabel;
    this.personalNameValue = personalNameValue;
    this.personalPhoneLabel = personalPhoneLabel;
    this.personalPhoneValue = personalPhoneValue;
    this.specialRequestsLabel = specialRequestsLabel;
    this.specialRequestsValue = specialRequestsValue;
    this.plusExchangeFees = plusExchangeFees;
    this.restrictions = restrictions;
    this.restrictionsBottomSeparator = restrictionsBottomSeparator;
    this.restrictionsTopSeparator = restrictionsTopSeparator;
    this.separatorCheckIn = separatorCheckIn;
    this.separatorComponents = separatorComponents;
    this.separatorIncludedComponents = separatorIncludedComponents;
    this.separatorIncludedComponentsSeparator = separatorIncludedComponentsSeparator;
    this.separatorPersonalDetails = separatorPersonalDetails;
    this.specialRequestsGroup = specialRequestsGroup;
    this.specialRequestsInfoIcon = specialRequestsInfoIcon;
    this.specialRequestsPartnerText = specialRequestsPartnerText;
    this.supplementalCharges = supplementalCharges;
  }

  /**
   * Walks the ids in a fixed order and keeps each found view in a local. The order matters for
   * error reporting, because only the first missing id is reported, and the views after it are
   * never looked up.
   */
  public static UpsellBookingDetailsBinding bind(View rootView) {
    // The body of this method is generated in a way you would not otherwise write.
    int id;
    // Labeled block: any break missingId leaves it with id still holding the id that failed, and
    // control falls through to the throw after it, so the return inside is the only way out on
    // success.
    missingId: {
      // id is reassigned before every lookup so that, on a break, it names exactly the view that
      // was not found.
      id = R.id.upsell_booking_details_activity_address_group;
      // findChildViewById returns null when no view under rootView has this id. The result is
      // assigned straight to the declared type, so a view of another type under this id fails with
      // ClassCastException instead of the missing-id error.
      Group addressGroup = ViewBindings.findChildViewById(rootView, id);
      if (addressGroup == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_activity_address_icon;
      ImageView addressIcon = ViewBindings.findChildViewById(rootView, id);
      if (addressIcon == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_activity_address_text;
      TextView addressText = ViewBindings.findChildViewById(rootView, id);
      if (addressText == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_activity_name;
      TextView nameText = ViewBindings.findChildViewById(rootView, id);
      if (nameText == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_activity_separator_details;
      View separatorDetails = ViewBindings.findChildViewById(rootView, id);
      if (separatorDetails == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_address_label;
      TextView billingAddressLabel = ViewBindings.findChildViewById(rootView, id);
      if (billingAddressLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_address_value;
      TextView billingAddressValue = ViewBindings.findChildViewById(rootView, id);
      if (billingAddressValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_email_label;
      TextView billingEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (billingEmailLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_email_value;
      TextView billingEmailValue = ViewBindings.findChildViewById(rootView, id);
      if (billingEmailValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_group;
      Group billingDetailsGroup = ViewBindings.findChildViewById(rootView, id);
      if (billingDetailsGroup == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_label;
      TextView billingLabel = ViewBindings.findChildViewById(rootView, id);
      if (billingLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_name_label;
      TextView billingNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (billingNameLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_name_value;
      TextView billingNameValue = ViewBindings.findChildViewById(rootView, id);
      if (billingNameValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_phone_label;
      TextView billingPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (billingPhoneLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_billing_details_phone_value;
      TextView billingPhoneValue = ViewBindings.findChildViewById(rootView, id);
      if (billingPhoneValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_calendar_icon;
      ImageView calendarIcon = ViewBindings.findChildViewById(rootView, id);
      if (calendarIcon == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_check_in_label;
      TextView checkInLabel = ViewBindings.findChildViewById(rootView, id);
      if (checkInLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_check_in_value;
      TextView checkInValue = ViewBindings.findChildViewById(rootView, id);
      if (checkInValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_check_out_label;
      TextView checkOutLabel = ViewBindings.findChildViewById(rootView, id);
      if (checkOutLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_check_out_value;
      TextView checkOutValue = ViewBindings.findChildViewById(rootView, id);
      if (checkOutValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_contacts_recycler;
      RecyclerView contactsRecycler = ViewBindings.findChildViewById(rootView, id);
      if (contactsRecycler == null) {
        break missingId;
      }

      // Taken from the root instead of looked up. If rootView is not a ConstraintLayout, this cast
      // throws ClassCastException only after the twenty-one lookups above it have all succeeded.
      ConstraintLayout contentLayout = (ConstraintLayout) rootView;

      id = R.id.upsell_booking_details_free_cancellation_component;
      // Found as a plain View because it is the root of an included layout, and the null check
      // here covers that root only.
      View freeCancellation = ViewBindings.findChildViewById(rootView, id);
      if (freeCancellation == null) {
        break missingId;
      }
      // Delegates to the included layout's own bind, so any check on the views inside it happens
      // there rather than in this method.
      FreeCancellationComponentBinding binding_freeCancellation = FreeCancellationComponentBinding.bind(freeCancellation);

      id = R.id.upsell_booking_details_guests_label;
      TextView guestsLabel = ViewBindings.findChildViewById(rootView, id);
      if (guestsLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_included_components;
      LinearLayout includedComponents = ViewBindings.findChildViewById(rootView, id);
      if (includedComponents == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_included_label;
      TextView includedLabel = ViewBindings.findChildViewById(rootView, id);
      if (includedLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_email_label;
      TextView personalEmailLabel = ViewBindings.findChildViewById(rootView, id);
      if (personalEmailLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_email_value;
      TextView personalEmailValue = ViewBindings.findChildViewById(rootView, id);
      if (personalEmailValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_label;
      TextView personalDetailsLabel = ViewBindings.findChildViewById(rootView, id);
      if (personalDetailsLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_name_label;
      TextView personalNameLabel = ViewBindings.findChildViewById(rootView, id);
      if (personalNameLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_name_value;
      TextView personalNameValue = ViewBindings.findChildViewById(rootView, id);
      if (personalNameValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_phone_label;
      TextView personalPhoneLabel = ViewBindings.findChildViewById(rootView, id);
      if (personalPhoneLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_phone_value;
      TextView personalPhoneValue = ViewBindings.findChildViewById(rootView, id);
      if (personalPhoneValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_special_requests_label;
      TextView specialRequestsLabel = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestsLabel == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_personal_details_special_requests_value;
      TextView specialRequestsValue = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestsValue == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_plus_exchange_fees;
      View plusExchangeFees = ViewBindings.findChildViewById(rootView, id);
      if (plusExchangeFees == null) {
        break missingId;
      }
      // Same pattern as freeCancellation: the included root is checked here, and its contents are
      // handled by PlusExchangeFeesBinding.bind.
      PlusExchangeFeesBinding binding_plusExchangeFees = PlusExchangeFeesBinding.bind(plusExchangeFees);

      id = R.id.upsell_booking_details_restrictions;
      View restrictions = ViewBindings.findChildViewById(rootView, id);
      if (restrictions == null) {
        break missingId;
      }
      // Same pattern: only the included root is checked here, and RestrictionsBinding.bind handles
      // what lies inside it.
      RestrictionsBinding binding_restrictions = RestrictionsBinding.bind(restrictions);

      id = R.id.upsell_booking_details_restrictions_bottom_separator;
      View restrictionsBottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsBottomSeparator == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_restrictions_top_separator;
      View restrictionsTopSeparator = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsTopSeparator == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_separator_check_in;
      View separatorCheckIn = ViewBindings.findChildViewById(rootView, id);
      if (separatorCheckIn == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_separator_components;
      View separatorComponents = ViewBindings.findChildViewById(rootView, id);
      if (separatorComponents == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_separator_included_components;
      View separatorIncludedComponents = ViewBindings.findChildViewById(rootView, id);
      if (separatorIncludedComponents == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_separator_included_components_separator;
      View separatorIncludedComponentsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (separatorIncludedComponentsSeparator == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_separator_personal_details;
      View separatorPersonalDetails = ViewBindings.findChildViewById(rootView, id);
      if (separatorPersonalDetails == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_special_requests_group;
      Group specialRequestsGroup = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestsGroup == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_special_requests_info_icon;
      ImageView specialRequestsInfoIcon = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestsInfoIcon == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_special_requests_partner_text;
      TextView specialRequestsPartnerText = ViewBindings.findChildViewById(rootView, id);
      if (specialRequestsPartnerText == null) {
        break missingId;
      }

      id = R.id.upsell_booking_details_supplemental_charges;
      View supplementalCharges = ViewBindings.findChildViewById(rootView, id);
      if (supplementalCharges == null) {
        break missingId;
      }
      // The last lookup and the last nested bind; once it returns, every local needed by the
      // constructor has been set.
      SupplementalChargesBinding binding_supplementalCharges = SupplementalChargesBinding.bind(supplementalCharges);

      // rootView is cast again and is also passed, through contentLayout, as a second argument, so
      // both fields end up holding the same object.
      return new UpsellBookingDetailsBinding((ConstraintLayout) rootView, addressGroup, addressIcon,
          addressText, nameText, separatorDetails, billingAddressLabel, billingAddressValue,
          billingEmailLabel, billingEmailValue, billingDetailsGroup, billingLabel, billingNameLabel,
          billingNameValue, billingPhoneLabel, billingPhoneValue, calendarIcon, checkInLabel,
          checkInValue, checkOutLabel, checkOutValue, contactsRecycler, contentLayout,
          binding_freeCancellation, guestsLabel, includedComponents, includedLabel,
          personalEmailLabel, personalEmailValue, personalDetailsLabel, personalNameLabel,
          personalNameValue, personalPhoneLabel, personalPhoneValue, specialRequestsLabel,
          specialRequestsValue, binding_plusExchangeFees, binding_restrictions,
          restrictionsBottomSeparator, restrictionsTopSeparator, separatorCheckIn,
          separatorComponents, separatorIncludedComponents, separatorIncludedComponentsSeparator,
          separatorPersonalDetails, specialRequestsGroup, specialRequestsInfoIcon,
          specialRequestsPartnerText, binding_supplementalCharges);
    }
    // Reached only through a break: getResourceName turns the int id into its full
    // package:id/entry name for the message. For example, if guestsLabel and includedLabel were
    // both missing, the lookup stops at guestsLabel, so only its id is reported, and fixing it
    // then surfaces includedLabel on the next bind.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }

  /**
   * Covariant return: narrows ViewBinding's View to ConstraintLayout so callers get the root
   * without a cast.
   */
  @Override
  public ConstraintLayout getRoot() {
    return rootView;
  }
}
