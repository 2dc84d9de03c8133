/*
 * Gives typed access to the restrictions layout: a RecyclerView list and a TextView toggle.
 * inflate creates the view tree and passes its root to bind. bind finds both children by id and
 * builds the binding only when both are present; otherwise it throws, naming the missing id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * Typed handles to restrictions: the list of an activity's restrictions and its more/less
 * toggle.
 */
public final class RestrictionsBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  /**
   * The RecyclerView under activity_details_restrictions_list; its adapter and layout manager are
   * set by the caller.
   */
  public final RecyclerView list;

  public final TextView toggle;

  private RestrictionsBinding(ConstraintLayout rootView, RecyclerView list, TextView toggle) {
    this.rootView = rootView;
    this.list = list;
    this.toggle = toggle;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static RestrictionsBinding inflate(@NonNull LayoutInflater inflater) {
    // Without a parent the root is neither attached nor given layout parameters; the caller adds
    // it.
    return inflate(inflater, null, false);
  }

  @NonNull
  public static RestrictionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
      boolean attachToParent) {
    View root = inflater.inflate(R.layout.restrictions, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @NonNull
  public static RestrictionsBinding bind(@NonNull View rootView) {
    int id;
    missingId: {
      // The list is looked up first, so if both views are absent the message names the list.
      id = R.id.activity_details_restrictions_list;
      RecyclerView list = ViewBindings.findChildViewById(rootView, id);
      if (list == null) {
        break missingId;
      }

      id = R.id.activity_details_restrictions_button;
      TextView toggle = ViewBindings.findChildViewById(rootView, id);
      if (toggle == null) {
        break missingId;
      }

      // Throws ClassCastException if the root is not a ConstraintLayout.
      return new RestrictionsBinding((ConstraintLayout) rootView, list, toggle);
    }
    // Reached only after a break; id still holds the id of the lookup that failed.
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
