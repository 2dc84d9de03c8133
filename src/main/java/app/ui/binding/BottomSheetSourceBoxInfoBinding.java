/*
 * Binds the views of a bottom sheet layout to typed fields, so callers reach them without repeated
 * lookups. Either inflate creates the view tree and passes it to bind, or a caller hands bind a
 * root that is already inflated. bind looks up five child views by id and builds the holder, whose
 * container field and getRoot both refer to the root view itself. A missing child makes bind throw
 * a NullPointerException naming that id, so it never returns a partly filled binding.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.Guideline;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code bottom_sheet_source_box_info.xml}.
 */
public final class BottomSheetSourceBoxInfoBinding implements ViewBinding {
    /**
     * Root of the inflated layout, returned by getRoot; it is the same object as container.
     */
    @NonNull
    private final ConstraintLayout rootView;

    @NonNull
    public final View background;

    @NonNull
    public final TextView button;

    /**
     * Not looked up by id: bind passes the root here, so this field and rootView are one view.
     */
    @NonNull
    public final ConstraintLayout container;

    @NonNull
    public final TextView description;

    @NonNull
    public final Guideline guideline;

    @NonNull
    public final ImageView image;

    private BottomSheetSourceBoxInfoBinding(@NonNull ConstraintLayout rootView, @NonNull View background,
                                            @NonNull TextView button, @NonNull TextView description,
                                            @NonNull Guideline guideline, @NonNull ImageView image,
                                            @NonNull ConstraintLayout container) {
        this.rootView = rootView;
        this.background = background;
        this.button = button;
        this.description = description;
        this.guideline = guideline;
        this.image = image;
        this.container = container;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static BottomSheetSourceBoxInfoBinding inflate(@NonNull LayoutInflater inflater) {
        // With a null parent and no attaching, the root's layout_ attributes get no parent to
        // build layout params from, and the caller must add the returned root to a hierarchy
        // itself.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BottomSheetSourceBoxInfoBinding inflate(@NonNull LayoutInflater inflater,
                                                          @Nullable ViewGroup parent,
                                                          boolean attachToParent) {
        // Passing parent with false lets the inflater build layout params from parent without
        // attaching the root; attaching is done separately in the next step.
        View root = inflater.inflate(R.layout.bottom_sheet_source_box_info, parent, false);
        // When attachToParent is true, parent must be non-null, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BottomSheetSourceBoxInfoBinding bind(@NonNull View rootView) {
        int id;
        // id always holds the id last looked up, so a break leaves it pointing at the first
        // missing view, in the order checked below.
        missingId: {
            id = R.id.bottom_sheet_source_box_info_background;
            // findChildViewById searches only below rootView and returns null for a root that is
            // not a ViewGroup, so such a root fails at this first lookup.
            View background = ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = R.id.bottom_sheet_source_box_info_button;
            TextView button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            id = R.id.bottom_sheet_source_box_info_description;
            TextView description = ViewBindings.findChildViewById(rootView, id);
            if (description == null) {
                break missingId;
            }

            id = R.id.bottom_sheet_source_box_info_guideline;
            Guideline guideline = ViewBindings.findChildViewById(rootView, id);
            if (guideline == null) {
                break missingId;
            }

            id = R.id.bottom_sheet_source_box_info_image;
            ImageView image = ViewBindings.findChildViewById(rootView, id);
            if (image == null) {
                break missingId;
            }

            // The cast requires the inflated root to be a ConstraintLayout; any other type throws
            // ClassCastException. The same root fills both rootView and container.
            return new BottomSheetSourceBoxInfoBinding((ConstraintLayout) rootView, background, button, description,
                    guideline, image, (ConstraintLayout) rootView);
        }
        // Turns the numeric id into its resource name, so the message shows which view is missing
        // rather than a raw integer.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
