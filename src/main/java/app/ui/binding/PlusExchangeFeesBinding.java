/*
 * Wraps a ConstraintLayout holding an icon, a price and a title, and exposes them as fields. It
 * offers only bind, so the caller must already have inflated the layout. It fails fast with the
 * resource name of the missing child.
 */
package app.ui.binding;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;


public final class PlusExchangeFeesBinding implements ViewBinding {
  private final ConstraintLayout rootView;

  public final ImageView icon;

  public final TextView price;

  public final TextView title;

  private PlusExchangeFeesBinding(ConstraintLayout rootView, ImageView icon, TextView price,
      TextView title) {
    this.rootView = rootView;
    this.icon = icon;
    this.price = price;
    this.title = title;
  }

  @Override
  @NonNull
  public ConstraintLayout getRoot() {
    return rootView;
  }

  @NonNull
  public static PlusExchangeFeesBinding bind(@NonNull View rootView) {
    // On a missing view, id holds the id that was looked up last.
    int id;
    // Lookups run in the order icon, price, title, and the first null one breaks out with id still
    // set to it. Example: if icon and price are found but title is not, id is
    // plus_exchange_fees_title and the thrown message ends with that resource's name.
    missingId: {
      id = R.id.plus_exchange_fees_icon;
      ImageView icon = ViewBindings.findChildViewById(rootView, id);
      if (icon == null) {
        break missingId;
      }

      id = R.id.plus_exchange_fees_price;
      TextView price = ViewBindings.findChildViewById(rootView, id);
      if (price == null) {
        break missingId;
      }

      id = R.id.plus_exchange_fees_title;
      TextView title = ViewBindings.findChildViewById(rootView, id);
      if (title == null) {
        break missingId;
      }

      return new PlusExchangeFeesBinding((ConstraintLayout) rootView, icon, price, title);
    }
    String missingId = rootView.getResources().getResourceName(id);
    throw new NullPointerException("Missing required view with ID: ".concat(missingId));
  }
}
