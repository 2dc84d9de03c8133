/*
 * Gives typed access to the four children of the free_cancellation_component layout: an icon, a
 * text, a policy text and a progress bar. inflate creates the view tree and passes its root to
 * bind. bind finds each child by id and returns a binding only if all four are present, throwing
 * otherwise.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * Typed handles to free_cancellation_component: the free cancellation notice of a booking, with
 * its loading state.
 */
public final class FreeCancellationComponentBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView icon;

  public final TextView text;

  public final TextView policy;

  /**
   * The ProgressBar of the loading state, held beside the texts so a caller can switch between the
   * two.
   */
  public final ProgressBar loading;

  private FreeCancellationComponentBinding(ConstraintLayout rootView, ImageView icon, TextView text,
      TextView policy, ProgressBar loading) {
    this.rootView = rootView;
    this.icon = icon;
    this.text = text;
    this.policy = policy;
    this.loading = loading;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static FreeCancellationComponentBinding inflate(@NonNull LayoutInflater inflater) {
    // Uses no parent, so the root is neither attached nor given a parent's layout parameters.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static FreeCancellationComponentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    // A non-null parent supplies layout parameters here, but the view is added only when
    // attachToParent is true.
    View root = inflater.inflate(R.layout.free_cancellation_component, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static FreeCancellationComponentBinding bind(@NonNull View rootView) {
    int id;
    // id keeps the id of the latest lookup, so a break names the first absent view: with the text
    // and the policy both absent, the message names the text.
    missingId: {
      id = R.id.free_cancellation_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.free_cancellation_text;
      TextView text = ViewBindings.findChildViewById(rootView, id);
      if (text == null) {
        break missingId;
      }

      id = R.id.free_cancellation_policy;
      TextView policy = ViewBindings.findChildViewById(rootView, id);
      if (policy == null) {
        break missingId;
      }

      id = R.id.free_cancellation_loading;
      ProgressBar loading = ViewBindings.findChildViewById(rootView, id);
      if (loading == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout, even when all four
      // children were found.
      return new FreeCancellationComponentBinding((ConstraintLayout) rootView, icon, text, policy,
          loading);
    }
    // Runs only after a break; getResourceName turns the id into its package:type/name form.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
