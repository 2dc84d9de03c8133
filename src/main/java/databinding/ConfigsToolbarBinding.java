package databinding;

import android.view.View;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;

/**
 * View binding for {@code configs_toolbar.xml}, included in the settings screen. The include's id
 * replaces the toolbar's own, so the toolbar is the root itself.
 */
public final class ConfigsToolbarBinding implements ViewBinding {
    @NonNull
    public final Toolbar toolbar;

    private ConfigsToolbarBinding(@NonNull Toolbar toolbar) {
        this.toolbar = toolbar;
    }

    @Override
    @NonNull
    public Toolbar getRoot() {
        return toolbar;
    }

    @NonNull
    public static ConfigsToolbarBinding bind(@NonNull View rootView) {
        if (rootView == null) {
            throw new NullPointerException("rootView");
        }
        return new ConfigsToolbarBinding((Toolbar) rootView);
    }
}
