/*
 * Gives typed access to the shop_app_bar layout: an AppBarLayout root holding a MaterialToolbar.
 * bind casts the root and finds the toolbar by id, and both inflate overloads reach it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;

/**
 * The views of layout shop_app_bar that its users bind, as Android's build generates a ViewBinding.
 */
public final class ShopAppBarBinding implements ViewBinding {
    @NonNull
    private final AppBarLayout rootView;

    @NonNull
    public final MaterialToolbar toolbar;

    private ShopAppBarBinding(@NonNull AppBarLayout rootView, @NonNull MaterialToolbar toolbar) {
        this.rootView = rootView;
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public AppBarLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShopAppBarBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent and no container layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShopAppBarBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Passing the parent without attaching gives the root layout params for that parent and
        // returns the root itself. The add then needs a non-null parent.
        View root = inflater.inflate(R.layout.shop_app_bar, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShopAppBarBinding bind(@NonNull View rootView) {
        // Throws ClassCastException if the root isn't an AppBarLayout.
        return new ShopAppBarBinding((AppBarLayout) rootView,
                rootView.findViewById(R.id.toolbar));
    }
}
