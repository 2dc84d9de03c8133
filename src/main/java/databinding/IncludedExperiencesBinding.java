/*
 * Binds the included-experiences screen, which is built from other layouts. bind finds the app
 * bar, content and loading shimmer views under the LinearLayout root and wraps each in its own
 * nested binding, while the empty-state view is kept directly. inflate creates the layout
 * detached, attaches it on request and passes its root to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.LinearLayout;
import com.norvino.beneficiary.core.view.EmptyStateView;

/**
 * The views of layout included_experiences that its users bind, as Android's build generates a ViewBinding.
 */
public final class IncludedExperiencesBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ShopAppBarBinding appBar;

    @NonNull
    public final IncludedExperiencesContentBinding includedExperiencesLayout;

    @NonNull
    public final EmptyStateView emptyState;

    @NonNull
    public final LoadingShimmerBinding loadingShimmer;

    private IncludedExperiencesBinding(@NonNull LinearLayout rootView, @NonNull ShopAppBarBinding appBar, @NonNull IncludedExperiencesContentBinding includedExperiencesLayout, @NonNull EmptyStateView emptyState, @NonNull LoadingShimmerBinding loadingShimmer) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.includedExperiencesLayout = includedExperiencesLayout;
        this.emptyState = emptyState;
        this.loadingShimmer = loadingShimmer;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludedExperiencesBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludedExperiencesBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // parent must be non-null when attachToParent is true, since addView is called on it.
        View root = inflater.inflate(R.layout.included_experiences, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludedExperiencesBinding bind(@NonNull View rootView) {
        // Arguments are evaluated left to right, so the app bar is bound first, then the content,
        // then the shimmer; an exception from one nested bind stops the later ones. findViewById
        // searches the root and its descendants, and its results are passed on as returned.
        return new IncludedExperiencesBinding((LinearLayout) rootView,
                ShopAppBarBinding.bind(rootView.findViewById(R.id.app_bar)),
                IncludedExperiencesContentBinding.bind(rootView.findViewById(R.id.included_experiences_layout)),
                rootView.findViewById(R.id.empty_state),
                LoadingShimmerBinding.bind(rootView.findViewById(R.id.loading_shimmer)));
    }
}
