/*
 * Wraps the loading layout: bind looks up a single LoadingAnimationView among the descendants of
 * an already inflated root and pairs it with that root, which must be a FrameLayout.
 */
package databinding;

import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.beneficiary.core.view.LoadingAnimationView;
import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code delete_account_loading.xml}: the indicator shown while the account is
 * being deleted.
 */
public final class DeleteAccountLoadingBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final LoadingAnimationView loadingView;

    private DeleteAccountLoadingBinding(@NonNull FrameLayout rootView,
            @NonNull LoadingAnimationView loadingView) {
        this.rootView = rootView;
        this.loadingView = loadingView;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteAccountLoadingBinding bind(@NonNull View rootView) {
        int id = R.id.loading_view;
        // findChildViewById searches the root's children and their subtrees, not the root itself,
        // and returns null when the id is absent or the root is not a ViewGroup.
        LoadingAnimationView loadingView = ViewBindings.findChildViewById(rootView, id);
        if (loadingView == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast throws ClassCastException if the passed root is not a FrameLayout.
        return new DeleteAccountLoadingBinding((FrameLayout) rootView, loadingView);
    }
}
