/*
 * Binds the activity_configs layout, whose root view is itself the container that hosts the
 * settings fragment. Both inflate methods inflate the layout and hand it to bind. bind casts the
 * root to FragmentContainerView and stores that one view in both fields.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.FragmentContainerView;
import androidx.viewbinding.ViewBinding;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code activity_configs.xml}: the container that holds the settings fragment.
 */
public final class ActivityConfigsBinding implements ViewBinding {
    /**
     * This is the same object as rootView, because the layout's root is the container itself.
     */
    @NonNull
    public final FragmentContainerView configsContainer;

    @NonNull
    private final FragmentContainerView rootView;

    private ActivityConfigsBinding(@NonNull FragmentContainerView rootView,
            @NonNull FragmentContainerView configsContainer) {
        this.rootView = rootView;
        this.configsContainer = configsContainer;
    }

    @Override
    @NonNull
    public FragmentContainerView getRoot() {
        return rootView;
    }

    @NonNull
    public static ActivityConfigsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityConfigsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // The layout is inflated with attachToRoot false, so the parent only supplies layout
        // parameters. It is added by hand below when attachToParent is true, and that case needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.activity_configs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityConfigsBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        // The root itself is the container, so a layout whose root isn't a FragmentContainerView
        // fails here with a ClassCastException.
        FragmentContainerView configsContainer = (FragmentContainerView) rootView;
        return new ActivityConfigsBinding(configsContainer, configsContainer);
    }
}
