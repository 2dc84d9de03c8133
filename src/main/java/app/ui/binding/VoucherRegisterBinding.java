/*
 * Wraps a layout whose only bound view is a FragmentContainerView at its root. inflate creates
 * that view and passes it to bind. bind performs no child lookups and stores the root twice, as
 * rootView and as fragmentContainer.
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
 * View binding for {@code activity_voucher_register.xml}.
 */
public final class VoucherRegisterBinding implements ViewBinding {
    @NonNull
    private final FragmentContainerView rootView;

    /**
     * Same object as rootView, since bind passes the root for both.
     */
    @NonNull
    public final FragmentContainerView fragmentContainer;

    private VoucherRegisterBinding(@NonNull FragmentContainerView rootView,
                                   @NonNull FragmentContainerView fragmentContainer) {
        this.rootView = rootView;
        this.fragmentContainer = fragmentContainer;
    }

    @Override
    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static VoucherRegisterBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static VoucherRegisterBinding inflate(@NonNull LayoutInflater inflater,
                                                 @Nullable ViewGroup parent,
                                                 boolean attachToParent) {
        View root = inflater.inflate(R.layout.activity_voucher_register, parent, false);
        // attachToParent true requires a non-null parent, since addView is called on it.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static VoucherRegisterBinding bind(@NonNull View rootView) {
        // The check runs despite the NonNull annotation, which does not stop a null at runtime. A
        // null root throws NullPointerException with the message rootView.
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root must be a FragmentContainerView; any other view type throws ClassCastException
        // here.
        FragmentContainerView rootFragmentContainerView = (FragmentContainerView) rootView;
        return new VoucherRegisterBinding(rootFragmentContainerView, rootFragmentContainerView);
    }
}
