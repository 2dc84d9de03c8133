/*
 * Binds the upsell review details screen: a ConstraintLayout with an included booking-details
 * block, an included action bar and an instant card with icon, title and message. It also holds a
 * loading view, containers, a scroll view, a separator and a toolbar. inflate creates the tree and
 * delegates to bind. bind wraps each include in its own binding, finds the other children by id,
 * and throws on the first one that is absent.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.card.MaterialCardView;
import com.norvino.smartboxbeneficiary.views.widget.LoadingView;

import com.norvino.smartboxbeneficiary.R;

public final class UpsellReviewDetailsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * Booking details are held as a nested binding built from the root view of the include, so its
   * children are reached through it.
   */
  public final BookingDetailsBinding bookingDetails;

  /**
   * An ActionBarBinding, built the same way as the action bars of the other upsell screens, from
   * the view found under its include id.
   */
  public final ActionBarBinding reviewActionBar;

  public final FrameLayout bottomBarContainer;

  public final FrameLayout fragmentContainer;

  public final MaterialCardView instantContainer;

  public final ImageView instantIcon;

  public final TextView instantMessage;

  public final TextView instantTitle;

  /**
   * Found under the loading container id, so that layout element must be a LoadingView or the
   * assignment fails with ClassCastException.
   */
  public final LoadingView loadingView;

  /**
   * Same object as the root: bind passes the cast root view here instead of looking up a child.
   */
  public final ConstraintLayout contentLayout;

  public final ScrollView scrollView;

  public final View separator;

  public final Toolbar toolbar;

  /**
   * Called only from bind once every lookup has passed, so each field is non-null.
   */
  private UpsellReviewDetailsBinding(ConstraintLayout rootView, BookingDetailsBinding bookingDetails,
      ActionBarBinding reviewActionBar, FrameLayout bottomBarContainer,
      FrameLayout fragmentContainer, MaterialCardView instantContainer, ImageView instantIcon,
      TextView instantMessage, TextView instantTitle, LoadingView loadingView,
      ConstraintLayout contentLayout, ScrollView scrollView, View separator, Toolbar toolbar) {
    this.rootView = rootView;
    this.bookingDetails = bookingDetails;
    this.reviewActionBar = reviewActionBar;
    this.bottomBarContainer = bottomBarContainer;
    this.fragmentContainer = fragmentContainer;
    this.instantContainer = instantContainer;
    this.instantIcon = instantIcon;
    this.instantMessage = instantMessage;
    this.instantTitle = instantTitle;
    this.loadingView = loadingView;
    this.contentLayout = contentLayout;
    this.scrollView = scrollView;
    this.separator = separator;
    this.toolbar = toolbar;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static UpsellReviewDetailsBinding inflate(@NonNull LayoutInflater inflater) {
    return inflate(inflater, null, false);
  }

  @NonNull
  public static UpsellReviewDetailsBinding inflate(@NonNull LayoutInflater inflater,
      @Nullable ViewGroup parent, boolean attachToParent) {
    // Here the parent only provides layout parameters. Adding the view is done below, and
    // attachToParent true with a null parent fails at addView.
    View root = inflater.inflate(R.layout.activity_upsell_review_details, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static UpsellReviewDetailsBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was looked up last.
    int id;
    // id tracks the current lookup, so a break from any null check leaves it on the child that was
    // missing.
    missingId: {
      id = R.id.upsell_booking_details_container;
      View bookingDetails = ViewBindings.findChildViewById(rootView, id);
      if (bookingDetails == null) {
        break missingId;
      }
      // The booking details include is resolved first. If both it and a later child are absent,
      // the error names the booking container.
      BookingDetailsBinding binding_bookingDetails = BookingDetailsBinding.bind(bookingDetails);

      id = R.id.upsell_review_details_action_bar_included;
      View reviewActionBar = ViewBindings.findChildViewById(rootView, id);
      if (reviewActionBar == null) {
        break missingId;
      }
      ActionBarBinding binding_reviewActionBar = ActionBarBinding.bind(reviewActionBar);

      id = R.id.upsell_review_details_bottom_bar_container;
      FrameLayout bottomBarContainer = ViewBindings.findChildViewById(rootView, id);
      if (bottomBarContainer == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_fragment_container;
      FrameLayout fragmentContainer = ViewBindings.findChildViewById(rootView, id);
      if (fragmentContainer == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_instant_container;
      MaterialCardView instantContainer = ViewBindings.findChildViewById(rootView, id);
      if (instantContainer == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_instant_icon;
      ImageView instantIcon = ViewBindings.findChildViewById(rootView, id);
      if (instantIcon == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_instant_message;
      TextView instantMessage = ViewBindings.findChildViewById(rootView, id);
      if (instantMessage == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_instant_title;
      TextView instantTitle = ViewBindings.findChildViewById(rootView, id);
      if (instantTitle == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_loading_container;
      LoadingView loadingView = ViewBindings.findChildViewById(rootView, id);
      if (loadingView == null) {
        break missingId;
      }

      // Casting the root here, between lookups, means a root that is not a ConstraintLayout throws
      // ClassCastException before the scroll view, separator and toolbar are searched.
      ConstraintLayout constraintLayout = (ConstraintLayout) rootView;

      id = R.id.upsell_review_details_scroll;
      ScrollView scrollView = ViewBindings.findChildViewById(rootView, id);
      if (scrollView == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_separator_components;
      View separator = ViewBindings.findChildViewById(rootView, id);
      if (separator == null) {
        break missingId;
      }

      id = R.id.upsell_review_details_toolbar;
      Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
      if (toolbar == null) {
        break missingId;
      }

      return new UpsellReviewDetailsBinding((ConstraintLayout) rootView, binding_bookingDetails,
          binding_reviewActionBar, bottomBarContainer, fragmentContainer, instantContainer,
          instantIcon, instantMessage, instantTitle, loadingView, constraintLayout, scrollView,
          separator, toolbar);
    }
    // getResourceName turns the saved id into its full package:type/entry name. For example, a
    // missing toolbar gives a message ending in id/upsell_review_details_toolbar.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
