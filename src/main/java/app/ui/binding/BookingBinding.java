/*
 * Inflates or wraps the activity_booking layout, whose root view is itself a
 * FragmentContainerView, and exposes that one view both through getRoot() and as the public
 * container field. Both inflate overloads end in bind, which only null-checks and casts the root,
 * so it never searches for child views by id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.norvino.smartboxbeneficiary.R;

/**
 * A class used to access the included views of the layout without using the
 * findViewById method.
 */
public final class BookingBinding implements ViewBinding {
    /**
     * Refers to the same object as rootView, because bind passes the single root view for both
     * constructor arguments.
     */
    @NonNull
    public final FragmentContainerView container;

    @NonNull
    private final FragmentContainerView rootView;

    private BookingBinding(@NonNull FragmentContainerView rootView,
            @NonNull FragmentContainerView container) {
        this.rootView = rootView;
        this.container = container;
    }

    @Override
    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static BookingBinding inflate(@NonNull LayoutInflater inflater) {
        // The one-argument form builds a detached view with no parent to take layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static BookingBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent is passed with attachToRoot false so the inflater can build layout params
        // from it without attaching; any attach is done below by addView, which needs a non-null
        // parent when attachToParent is true.
        View root = inflater.inflate(R.layout.activity_booking, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static BookingBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }

        // A root of any type other than FragmentContainerView fails this cast with a
        // ClassCastException.
        FragmentContainerView container = (FragmentContainerView) rootView;

        return new BookingBinding((FragmentContainerView) rootView, container);
    }
}
