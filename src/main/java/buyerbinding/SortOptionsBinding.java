/*
 * Holds the sort sheet's views in final fields so that callers look each one up only once. Both
 * inflate overloads build the layout and hand its root to bind, which finds every view by id. The
 * radio group holds four choices: selection, price ascending, price descending and reviews. Next
 * to it sit a cancel button and an apply button. Callers read the fields after either factory and
 * show the LinearLayout that getRoot returns.
 */
package buyerbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import com.google.android.material.button.MaterialButton;

/**
 * The views of layout sort_options that its users bind, as Android's build generates a ViewBinding.
 */
public final class SortOptionsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RadioGroup sortOptionsGroup;

    @NonNull
    public final RadioButton sortSelection;

    @NonNull
    public final RadioButton sortPriceAsc;

    @NonNull
    public final RadioButton sortPriceDesc;

    @NonNull
    public final RadioButton sortReviews;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final MaterialButton applyButton;

    /**
     * Private, so every instance comes from bind, which has looked each view up.
     */
    private SortOptionsBinding(@NonNull LinearLayout rootView, @NonNull RadioGroup sortOptionsGroup, @NonNull RadioButton sortSelection, @NonNull RadioButton sortPriceAsc, @NonNull RadioButton sortPriceDesc, @NonNull RadioButton sortReviews, @NonNull MaterialButton cancelButton, @NonNull MaterialButton applyButton) {
        this.rootView = rootView;
        this.sortOptionsGroup = sortOptionsGroup;
        this.sortSelection = sortSelection;
        this.sortPriceAsc = sortPriceAsc;
        this.sortPriceDesc = sortPriceDesc;
        this.sortReviews = sortReviews;
        this.cancelButton = cancelButton;
        this.applyButton = applyButton;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static SortOptionsBinding inflate(@NonNull LayoutInflater inflater) {
        // With no parent, the root's own layout attributes are ignored and nothing is attached.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static SortOptionsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed only to resolve layout parameters, while attaching is left to the
        // addView below. As a result, bind always receives the inflated root itself, not the
        // parent that inflate returns when it attaches.
        View root = inflater.inflate(R.layout.sort_options, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static SortOptionsBinding bind(@NonNull View rootView) {
        // The layout's root must be a LinearLayout or the cast throws ClassCastException;
        // findViewById searches the root and its descendants.
        return new SortOptionsBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.sort_options_group),
                rootView.findViewById(R.id.sort_selection),
                rootView.findViewById(R.id.sort_price_asc),
                rootView.findViewById(R.id.sort_price_desc),
                rootView.findViewById(R.id.sort_reviews),
                rootView.findViewById(R.id.cancel_button),
                rootView.findViewById(R.id.apply_button));
    }
}
