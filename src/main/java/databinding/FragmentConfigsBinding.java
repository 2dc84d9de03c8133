/*
 * Binds the settings screen: inflate creates the layout detached, attaches it to the parent only
 * on request and passes its root to bind. bind looks up the included toolbar, the notifications
 * switch and the four account options in a fixed order, and turns the toolbar's view into its own
 * nested binding. It builds one holder whose getRoot returns the LinearLayout root. The first
 * absent view ends binding with a NullPointerException naming it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code fragment_configs.xml}: the settings' toolbar, notifications switch and
 * account options.
 */
public final class FragmentConfigsBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    /**
     * Nested holder built from the included toolbar's root view, so the toolbar's own views are
     * reached through this field.
     */
    @NonNull
    public final ConfigsToolbarBinding toolbarLayout;

    @NonNull
    public final Switch notificationsSwitch;

    @NonNull
    public final TextView optionManageAccount;

    @NonNull
    public final FrameLayout optionChangeCountryLanguage;

    @NonNull
    public final TextView optionChangeLanguage;

    @NonNull
    public final TextView optionDeleteAccount;

    private FragmentConfigsBinding(@NonNull LinearLayout rootView,
            @NonNull ConfigsToolbarBinding toolbarLayout, @NonNull Switch notificationsSwitch,
            @NonNull TextView optionManageAccount, @NonNull FrameLayout optionChangeCountryLanguage,
            @NonNull TextView optionChangeLanguage, @NonNull TextView optionDeleteAccount) {
        this.rootView = rootView;
        this.toolbarLayout = toolbarLayout;
        this.notificationsSwitch = notificationsSwitch;
        this.optionManageAccount = optionManageAccount;
        this.optionChangeCountryLanguage = optionChangeCountryLanguage;
        this.optionChangeLanguage = optionChangeLanguage;
        this.optionDeleteAccount = optionDeleteAccount;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static FragmentConfigsBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // parent only supplies layout params here; with attachToParent true, a null parent makes
        // addView throw NullPointerException.
        View root = inflater.inflate(R.layout.fragment_configs, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentConfigsBinding bind(@NonNull View rootView) {
        // id holds the id of the latest lookup, so after a break it names the view not found.
        int id;
        missingId: {
            id = R.id.toolbar_layout;
            // The toolbar is looked up as a plain View and handed to ConfigsToolbarBinding.bind.
            // Any exception from that call propagates before the remaining lookups run.
            View toolbarLayout = ViewBindings.findChildViewById(rootView, id);
            if (toolbarLayout == null) {
                break missingId;
            }
            ConfigsToolbarBinding binding_toolbarLayout = ConfigsToolbarBinding.bind(toolbarLayout);

            id = R.id.notifications_switch;
            Switch notificationsSwitch = ViewBindings.findChildViewById(rootView, id);
            if (notificationsSwitch == null) {
                break missingId;
            }

            id = R.id.option_manage_account;
            TextView optionManageAccount = ViewBindings.findChildViewById(rootView, id);
            if (optionManageAccount == null) {
                break missingId;
            }

            id = R.id.option_change_country_language;
            // The view with this id must be a FrameLayout, unlike the TextView options around it,
            // or the assignment fails with ClassCastException instead of reaching the break.
            FrameLayout optionChangeCountryLanguage = ViewBindings.findChildViewById(rootView, id);
            if (optionChangeCountryLanguage == null) {
                break missingId;
            }

            id = R.id.option_change_language;
            TextView optionChangeLanguage = ViewBindings.findChildViewById(rootView, id);
            if (optionChangeLanguage == null) {
                break missingId;
            }

            id = R.id.option_delete_account;
            TextView optionDeleteAccount = ViewBindings.findChildViewById(rootView, id);
            if (optionDeleteAccount == null) {
                break missingId;
            }

            return new FragmentConfigsBinding((LinearLayout) rootView, binding_toolbarLayout,
                    notificationsSwitch, optionManageAccount, optionChangeCountryLanguage,
                    optionChangeLanguage, optionDeleteAccount);
        }
        // Reached only through a break. For example, if the switch and the manage-account option
        // are found but option_change_country_language is missing, id still holds that id and the
        // message ends with its full resource name.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
