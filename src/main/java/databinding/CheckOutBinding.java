/*
 * Holds the views of the check_out layout: an app bar, an error text, the frame that takes each
 * checkout step, and a bottom bar. bind looks each one up by id under the root. The app bar and
 * bottom bar are included layouts, so bind wraps them in their own bindings, and the bottom bar's
 * views are reached through bottomBar.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * The views of layout check_out that its users bind, as Android's build generates a ViewBinding.
 */
public final class CheckOutBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ShopAppBarBinding appBar;

    @NonNull
    public final TextView errorView;

    @NonNull
    public final FrameLayout checkoutStepContainer;

    @NonNull
    public final BottomBarBinding bottomBar;

    private CheckOutBinding(@NonNull LinearLayout rootView, @NonNull ShopAppBarBinding appBar, @NonNull TextView errorView, @NonNull FrameLayout checkoutStepContainer, @NonNull BottomBarBinding bottomBar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.errorView = errorView;
        this.checkoutStepContainer = checkoutStepContainer;
        this.bottomBar = bottomBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CheckOutBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static CheckOutBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated detached and added to parent only when asked; a null parent works only with
        // attachToParent false.
        View root = inflater.inflate(R.layout.check_out, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CheckOutBinding bind(@NonNull View rootView) {
        // ShopAppBarBinding.bind and BottomBarBinding.bind receive the included layouts' root
        // views, found by the ids app_bar and bottom_bar. They resolve their own children from
        // there, not from this root.
        return new CheckOutBinding((LinearLayout) rootView,
                ShopAppBarBinding.bind(rootView.findViewById(R.id.app_bar)),
                rootView.findViewById(R.id.error_view),
                rootView.findViewById(R.id.checkout_step_container),
                BottomBarBinding.bind(rootView.findViewById(R.id.bottom_bar)));
    }
}
