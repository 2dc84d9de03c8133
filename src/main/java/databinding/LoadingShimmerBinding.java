/*
 * Gives typed access to the loading_shimmer layout. Its root view is itself the
 * ShimmerFrameLayout, so no child lookups are needed. Both inflate overloads end in bind, and
 * ShopBinding also calls bind on the view it finds under the loading_shimmer id.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import com.facebook.shimmer.ShimmerFrameLayout;

/**
 * The views of layout loading_shimmer that its users bind, as Android's build generates a ViewBinding.
 */
public final class LoadingShimmerBinding implements ViewBinding {
    @NonNull
    private final ShimmerFrameLayout rootView;

    private LoadingShimmerBinding(@NonNull ShimmerFrameLayout rootView) {
        this.rootView = rootView;
    }

    @Override
    @NonNull
    public ShimmerFrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static LoadingShimmerBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static LoadingShimmerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // Giving the parent without attaching lets the inflater build layout params for the root
        // and return the root itself. When attachToParent is true, the add below needs a non-null
        // parent.
        View root = inflater.inflate(R.layout.loading_shimmer, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static LoadingShimmerBinding bind(@NonNull View rootView) {
        return new LoadingShimmerBinding((ShimmerFrameLayout) rootView);
    }
}
