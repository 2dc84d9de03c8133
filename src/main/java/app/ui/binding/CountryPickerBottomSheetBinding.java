/*
 * Gives typed access to the views of a country picker bottom sheet: a header text and a list view
 * of the imported BottomSheetRecyclerView type. inflate builds the tree from the layout and hands
 * it to bind. bind looks up the two children by id and throws a NullPointerException naming the
 * first one that is absent. The root LinearLayout doubles as container.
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

import com.norvino.beneficiary.booking.checkout.utils.BottomSheetRecyclerView;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code country_picker_bottom_sheet.xml}.
 */
public final class CountryPickerBottomSheetBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Same object as rootView; bind does not search for a separate container view.
     */
    @NonNull
    public final LinearLayout container;

    @NonNull
    public final TextView headerText;

    @NonNull
    public final BottomSheetRecyclerView recyclerView;

    private CountryPickerBottomSheetBinding(@NonNull LinearLayout rootView, @NonNull LinearLayout container,
                                            @NonNull TextView headerText,
                                            @NonNull BottomSheetRecyclerView recyclerView) {
        this.rootView = rootView;
        this.container = container;
        this.headerText = headerText;
        this.recyclerView = recyclerView;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static CountryPickerBottomSheetBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // Inflated with attach set to false, so parent only supplies layout params. A true
        // attachToParent then adds the root by hand, which requires a non-null parent.
        View root = inflater.inflate(R.layout.country_picker_bottom_sheet, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountryPickerBottomSheetBinding bind(@NonNull View rootView) {
        int id;
        missingId: {
            // The list is checked before the header, so if both are absent the error names the
            // recycler view id.
            id = R.id.country_picker_recycler_view;
            BottomSheetRecyclerView recyclerView = ViewBindings.findChildViewById(rootView, id);
            if (recyclerView == null) {
                break missingId;
            }

            id = R.id.selectable_items_list_header_text;
            TextView headerText = ViewBindings.findChildViewById(rootView, id);
            if (headerText == null) {
                break missingId;
            }

            // Casting requires the layout's root to be a LinearLayout; any other type throws
            // ClassCastException.
            return new CountryPickerBottomSheetBinding((LinearLayout) rootView, (LinearLayout) rootView, headerText,
                    recyclerView);
        }
        // id still holds the lookup that failed, so the message names that view's resource.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
