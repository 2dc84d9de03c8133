/*
 * Binds the views of an upsell success screen: a header with a close button and an icon, a title
 * and a message, an important information label and value, a separator, a scroll view, and a
 * nested booking details binding. inflate creates the layout and calls bind, which looks up each
 * view by id. For the booking details container, bind hands the found view to
 * UpsellBookingDetailsBinding.bind so the nested layout's views are bound too. A missing view
 * makes bind throw a NullPointerException naming its id. content and rootView are the same root
 * object.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code activity_upsell_success_details.xml}.
 */
public final class UpsellSuccessDetailsBinding implements ViewBinding {
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * A nested binding rather than a single view, built from the container view found under the
     * upsell_booking_details_container id.
     */
    @NonNull
    public final UpsellBookingDetailsBinding bookingDetails;

    @NonNull
    public final ImageButton closeButton;

    /**
     * Not a separate child: bind passes the root for both rootView and content.
     */
    @NonNull
    public final ConstraintLayout content;

    @NonNull
    public final ConstraintLayout header;

    @NonNull
    public final ImageView icon;

    @NonNull
    public final TextView importantInformationLabel;

    @NonNull
    public final TextView importantInformationValue;

    @NonNull
    public final TextView message;

    @NonNull
    public final ScrollView scrollView;

    @NonNull
    public final View separator;

    @NonNull
    public final TextView title;

    private UpsellSuccessDetailsBinding(@NonNull ConstraintLayout rootView,
                                        @NonNull UpsellBookingDetailsBinding bookingDetails,
                                        @NonNull ImageButton closeButton, @NonNull ConstraintLayout content,
                                        @NonNull ConstraintLayout header, @NonNull ImageView icon,
                                        @NonNull TextView importantInformationLabel,
                                        @NonNull TextView importantInformationValue, @NonNull TextView message,
                                        @NonNull ScrollView scrollView, @NonNull View separator,
                                        @NonNull TextView title) {
        this.rootView = rootView;
        this.bookingDetails = bookingDetails;
        this.closeButton = closeButton;
        this.content = content;
        this.header = header;
        this.icon = icon;
        this.importantInformationLabel = importantInformationLabel;
        this.importantInformationValue = importantInformationValue;
        this.message = message;
        this.scrollView = scrollView;
        this.separator = separator;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static UpsellSuccessDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        // No parent and no attaching; the caller places the returned root itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static UpsellSuccessDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
                                                      boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_upsell_success_details, parent, false);
        // A true flag needs a non-null parent, because addView is called on it; the inflate call
        // itself never attaches.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static UpsellSuccessDetailsBinding bind(@NonNull View rootView) {
        int id;
        // Each failed lookup breaks out with id set to that lookup, so the throw after the block
        // names the first missing view in this order.
        missingId: {
            // The nested container is checked first, so its absence is reported before any other
            // missing id.
            id = R.id.upsell_booking_details_container;
            View bookingDetailsView = ViewBindings.findChildViewById(rootView, id);
            if (bookingDetailsView == null) {
                break missingId;
            }
            // The nested bind runs before the remaining lookups here; any exception it throws ends
            // this method at once, so the later ids are not checked.
            UpsellBookingDetailsBinding bookingDetails = UpsellBookingDetailsBinding.bind(bookingDetailsView);

            id = R.id.upsell_success_close_button;
            ImageButton closeButton = ViewBindings.findChildViewById(rootView, id);
            if (closeButton == null) {
                break missingId;
            }

            id = R.id.upsell_success_header;
            ConstraintLayout header = ViewBindings.findChildViewById(rootView, id);
            if (header == null) {
                break missingId;
            }

            id = R.id.upsell_success_icon;
            ImageView icon = ViewBindings.findChildViewById(rootView, id);
            if (icon == null) {
                break missingId;
            }

            id = R.id.upsell_success_important_information_label;
            TextView importantInformationLabel = ViewBindings.findChildViewById(rootView, id);
            if (importantInformationLabel == null) {
                break missingId;
            }

            id = R.id.upsell_success_important_information_value;
            TextView importantInformationValue = ViewBindings.findChildViewById(rootView, id);
            if (importantInformationValue == null) {
                break missingId;
            }

            id = R.id.upsell_success_message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.upsell_success_scrollview;
            // The generic result is cast to ScrollView at this assignment, so a view of another
            // type under this id throws ClassCastException.
            ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
            if (scrollView == null) {
                break missingId;
            }

            id = R.id.upsell_success_separator;
            View separator = ViewBindings.findChildViewById(rootView, id);
            if (separator == null) {
                break missingId;
            }

            id = R.id.upsell_success_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root fills rootView and content and must be a ConstraintLayout, or the cast
            // throws ClassCastException.
            return new UpsellSuccessDetailsBinding((ConstraintLayout) rootView, bookingDetails, closeButton,
                    (ConstraintLayout) rootView, header, icon, importantInformationLabel, importantInformationValue,
                    message, scrollView, separator, title);
        }
        // id still holds the lookup that failed, and its resource name goes into the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
