/*
 * Wraps the experiences content: bind pairs the LinearLayout root with its experiences list and a
 * nested binding for the bottom bar. inflate builds and optionally attaches the layout before
 * calling bind.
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
import androidx.recyclerview.widget.RecyclerView;

/**
 * The views of layout included_experiences_content that its users bind, as Android's build generates a ViewBinding.
 */
public final class IncludedExperiencesContentBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final RecyclerView experiencesList;

    @NonNull
    public final BottomBarBinding bottomBar;

    private IncludedExperiencesContentBinding(@NonNull LinearLayout rootView, @NonNull RecyclerView experiencesList, @NonNull BottomBarBinding bottomBar) {
        this.rootView = rootView;
        this.experiencesList = experiencesList;
        this.bottomBar = bottomBar;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static IncludedExperiencesContentBinding inflate(@NonNull LayoutInflater inflater) {
        // Passing no parent leaves the root without layout params from a container and never
        // attaches it.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static IncludedExperiencesContentBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.included_experiences_content, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static IncludedExperiencesContentBinding bind(@NonNull View rootView) {
        // The list is looked up first. Then the bottom bar's view is found and handed to
        // BottomBarBinding.bind, whose holder becomes the bottomBar field. Both lookups use
        // findViewById, which also matches the root itself.
        return new IncludedExperiencesContentBinding((LinearLayout) rootView,
                rootView.findViewById(R.id.experiences_list),
                BottomBarBinding.bind(rootView.findViewById(R.id.bottom_bar)));
    }
}
