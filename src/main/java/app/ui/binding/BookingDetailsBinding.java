/*
 * Connects the booking_details layout to typed fields, including three nested bindings for
 * included layouts. inflate creates the view tree and passes it to bind, which looks up the
 * children one by one in a fixed order. The first required one that is missing stops the lookup
 * and is reported by name in a NullPointerException. Only the components container is looked up
 * without a check, so that field may be null while all the others are set.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * Typed handles to booking_details, the summary of a booking on the review screen.
 * componentsContainer is absent from some variants of the layout.
 */
public final class BookingDetailsBinding implements ViewBinding {
  /**
   * Cast from the view passed to bind, which throws ClassCastException if that view is of another
   * type.
   */
  private final LinearLayout rootView;

  public final TextView activityName;

  public final TextView partnerName;

  /**
   * firstDay and secondDay are both required views, looked up under booking_details_first_day and
   * booking_details_second_day.
   */
  public final TextView firstDay;

  public final TextView secondDay;

  public final View componentsSeparator;

  public final TextView componentsHeader;

  public final TextView componentsLabel;

  public final TextView guestCount;

  /**
   * May be null: bind stores whatever the lookup returns without checking it, so code using this
   * field must test for null first.
   */
  public final LinearLayout componentsContainer;

  /**
   * A nested binding over the included view with id booking_details_free_cancellation, not a view
   * itself; its inner views are reached through it.
   */
  public final FreeCancellationComponentBinding freeCancellation;

  public final View restrictionsTopSeparator;

  /**
   * A nested binding, built the same way as freeCancellation.
   */
  public final RestrictionsBinding restrictions;

  public final View restrictionsBottomSeparator;

  /**
   * A nested binding over booking_details_supplemental_charges.
   */
  public final SupplementalChargesBinding supplementalCharges;

  public final TextView leadName;

  public final TextView leadEmail;

  public final TextView leadPhone;

  public final LinearLayout additionalRequirementsSection;

  public final TextView additionalRequirements;

  /**
   * A separate view from additionalRequirements, under booking_details_special_requirements_extra.
   */
  public final TextView specialRequirementsExtra;

  public final LinearLayout billingSection;

  public final TextView billingName;

  public final TextView billingAddress;

  public final TextView billingEmail;

  public final TextView billingPhone;

  /**
   * Only bind calls this constructor, after every required lookup has succeeded.
   */
  private BookingDetailsBinding(LinearLayout rootView, TextView activityName, TextView partnerName,
      TextView firstDay, TextView secondDay, View componentsSeparator, TextView componentsHeader,
      TextView componentsLabel, TextView guestCount, LinearLayout componentsContainer,
      FreeCancellationComponentBinding freeCancellation, View restrictionsTopSeparator,
      RestrictionsBinding restrictions, View restrictionsBottomSeparator, SupplementalChargesBinding
      supplementalCharges, TextView leadName, TextView leadEmail, TextView leadPhone, LinearLayout
      additionalRequirementsSection, TextView additionalRequirements, TextView
      specialRequirementsExtra, LinearLayout billingSection, TextView billingName, TextView
      billingAddress, TextView billingEmail, TextView billingPhone) {
    this.rootView = rootView;
    this.activityName = activityName;
    this.partnerName = partnerName;
    this.firstDay = firstDay;
    this.secondDay = secondDay;
    this.componentsSeparator = componentsSeparator;
    this.componentsHeader = componentsHeader;
    this.componentsLabel = componentsLabel;
    this.guestCount = guestCount;
    this.componentsContainer = componentsContainer;
    this.freeCancellation = freeCancellation;
    this.restrictionsTopSeparator = restrictionsTopSeparator;
    this.restrictions = restrictions;
    this.restrictionsBottomSeparator = restrictionsBottomSeparator;
    this.supplementalCharges = supplementalCharges;
    this.leadName = leadName;
    this.leadEmail = leadEmail;
    this.leadPhone = leadPhone;
    this.additionalRequirementsSection = additionalRequirementsSection;
    this.additionalRequirements = additionalRequirements;
    this.specialRequirementsExtra = specialRequirementsExtra;
    this.billingSection = billingSection;
    this.billingName = billingName;
    this.billingAddress = billingAddress;
    this.billingEmail = billingEmail;
    this.billingPhone = billingPhone;
  }

  @Override
  @NonNull
  public LinearLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static BookingDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    // With no parent, the root's layout_ attributes are ignored and the view is not attached
    // anywhere.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static BookingDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // Inflated with the parent but not attached, so the root gets the parent's layout params;
    // addView then attaches it when asked.
    View root = inflater.inflate(R.layout.booking_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static BookingDetailsBinding bind(@NonNull View rootView) {
    // Holds the id of the current lookup, so the error below can name the first view that was not
    // found.
    int id;
    // Each failed check breaks out of this block and skips the constructor call.
    missingId: {
      id = R.id.booking_details_activity_name;
      TextView activityName = ViewBindings.findChildViewById(rootView, id);
      if (activityName == null) {
        break missingId;
      }

      id = R.id.booking_details_partner_name;
      TextView partnerName = ViewBindings.findChildViewById(rootView, id);
      if (partnerName == null) {
        break missingId;
      }

      id = R.id.booking_details_first_day;
      TextView firstDay = ViewBindings.findChildViewById(rootView, id);
      if (firstDay == null) {
        break missingId;
      }

      id = R.id.booking_details_second_day;
      TextView secondDay = ViewBindings.findChildViewById(rootView, id);
      if (secondDay == null) {
        break missingId;
      }

      id = R.id.booking_details_components_separator;
      View componentsSeparator = ViewBindings.findChildViewById(rootView, id);
      if (componentsSeparator == null) {
        break missingId;
      }

      id = R.id.booking_details_components_header;
      TextView componentsHeader = ViewBindings.findChildViewById(rootView, id);
      if (componentsHeader == null) {
        break missingId;
      }

      id = R.id.booking_details_components_label;
      TextView componentsLabel = ViewBindings.findChildViewById(rootView, id);
      if (componentsLabel == null) {
        break missingId;
      }

      id = R.id.booking_details_guest_count;
      TextView guestCount = ViewBindings.findChildViewById(rootView, id);
      if (guestCount == null) {
        break missingId;
      }

      // There is no null check here, unlike every other lookup, so a layout variant without this
      // view still binds.
      id = R.id.booking_details_components_container;
      LinearLayout componentsContainer = ViewBindings.findChildViewById(rootView, id);

      // id is overwritten at once, so a missing components container never reaches the error path.
      id = R.id.booking_details_free_cancellation;
      // The include's id is looked up as a plain View; the typed handles come from the nested
      // binding built next.
      View freeCancellationView = ViewBindings.findChildViewById(rootView, id);
      if (freeCancellationView == null) {
        break missingId;
      }
      // Built only after the include was found. Any exception from
      // FreeCancellationComponentBinding.bind propagates out of this bind.
      FreeCancellationComponentBinding freeCancellation = FreeCancellationComponentBinding.bind(freeCancellationView);

      id = R.id.booking_details_restrictions_top_separator;
      View restrictionsTopSeparator = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsTopSeparator == null) {
        break missingId;
      }

      // Same two steps as freeCancellation: find the include by id, then bind it.
      id = R.id.booking_details_restrictions;
      View restrictionsView = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsView == null) {
        break missingId;
      }
      RestrictionsBinding restrictions = RestrictionsBinding.bind(restrictionsView);

      id = R.id.booking_details_restrictions_bottom_separator;
      View restrictionsBottomSeparator = ViewBindings.findChildViewById(rootView, id);
      if (restrictionsBottomSeparator == null) {
        break missingId;
      }

      id = R.id.booking_details_supplemental_charges;
      View supplementalChargesView = ViewBindings.findChildViewById(rootView, id);
      if (supplementalChargesView == null) {
        break missingId;
      }
      // The third nested binding; the three are the only fields that are bindings rather than
      // views.
      SupplementalChargesBinding supplementalCharges = SupplementalChargesBinding.bind(supplementalChargesView);

      id = R.id.booking_details_lead_name;
      TextView leadName = ViewBindings.findChildViewById(rootView, id);
      if (leadName == null) {
        break missingId;
      }

      id = R.id.booking_details_lead_email;
      TextView leadEmail = ViewBindings.findChildViewById(rootView, id);
      if (leadEmail == null) {
        break missingId;
      }

      id = R.id.booking_details_lead_phone;
      TextView leadPhone = ViewBindings.findChildViewById(rootView, id);
      if (leadPhone == null) {
        break missingId;
      }

      // Typed as LinearLayout, so a view of another type under this id fails with
      // ClassCastException at this assignment, not with the missing-view error.
      id = R.id.booking_details_additional_requirements_section;
      LinearLayout additionalRequirementsSection = ViewBindings.findChildViewById(rootView, id);
      if (additionalRequirementsSection == null) {
        break missingId;
      }

      id = R.id.booking_details_additional_requirements;
      TextView additionalRequirements = ViewBindings.findChildViewById(rootView, id);
      if (additionalRequirements == null) {
        break missingId;
      }

      id = R.id.booking_details_special_requirements_extra;
      TextView specialRequirementsExtra = ViewBindings.findChildViewById(rootView, id);
      if (specialRequirementsExtra == null) {
        break missingId;
      }

      id = R.id.booking_details_billing_section;
      LinearLayout billingSection = ViewBindings.findChildViewById(rootView, id);
      if (billingSection == null) {
        break missingId;
      }

      id = R.id.booking_details_billing_name;
      TextView billingName = ViewBindings.findChildViewById(rootView, id);
      if (billingName == null) {
        break missingId;
      }

      id = R.id.booking_details_billing_address;
      TextView billingAddress = ViewBindings.findChildViewById(rootView, id);
      if (billingAddress == null) {
        break missingId;
      }

      id = R.id.booking_details_billing_email;
      TextView billingEmail = ViewBindings.findChildViewById(rootView, id);
      if (billingEmail == null) {
        break missingId;
      }

      // The last lookup; reaching the return means every required view was found.
      id = R.id.booking_details_billing_phone;
      TextView billingPhone = ViewBindings.findChildViewById(rootView, id);
      if (billingPhone == null) {
        break missingId;
      }

      // The root cast throws ClassCastException if the view passed in is not a LinearLayout.
      return new BookingDetailsBinding((LinearLayout) rootView, activityName, partnerName, firstDay,
          secondDay, componentsSeparator, componentsHeader, componentsLabel, guestCount,
          componentsContainer, freeCancellation, restrictionsTopSeparator, restrictions,
          restrictionsBottomSeparator, supplementalCharges, leadName, leadEmail, leadPhone,
          additionalRequirementsSection, additionalRequirements, specialRequirementsExtra,
          billingSection, billingName, billingAddress, billingEmail, billingPhone);
    }
    // Example: if booking_details_lead_phone is absent, id was set to it, the check broke out, and
    // the message ends with a full name such as package:id/booking_details_lead_phone. The lookups
    // after it never ran.
    String missingId = rootView.getResources().getResourceName(id);
    // Thrown from bind, and so from both inflate methods as well.
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
