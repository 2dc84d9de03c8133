/*
 * Wraps a layout whose root is a single TextView: inflate creates it from
 * experience_partner_contact_item, bind wraps an existing view, and getRoot returns that TextView.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;

public final class ExperiencePartnerContactItemBinding implements ViewBinding {
  private final TextView rootView;

  private ExperiencePartnerContactItemBinding(TextView rootView) {
    this.rootView = rootView;
  }

  public static ExperiencePartnerContactItemBinding bind(View view) {
    if (view == null) {
      throw new NullPointerException("rootView");
    }
    // Throws ClassCastException if the view is not a TextView.
    return new ExperiencePartnerContactItemBinding((TextView) view);
  }

  public static ExperiencePartnerContactItemBinding inflate(LayoutInflater inflater, ViewGroup parent,
      boolean attachToParent) {
    // Inflating with attach set to false still lets parent supply the layout params, and addView
    // then attaches the view only when asked.
    View root = inflater.inflate(R.layout.experience_partner_contact_item, parent, false);
    if (attachToParent) {
      parent.addView(root);
    }
    return bind(root);
  }

  @Override
  public TextView getRoot() {
    return rootView;
  }
}
