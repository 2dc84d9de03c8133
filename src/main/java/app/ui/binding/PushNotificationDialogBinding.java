/*
 * Exposes the views of a push notification dialog layout as typed fields: a background view, a
 * banner, a phone frame, a state icon and state text, a title and body text, a confirmed label
 * image and two material buttons. inflate creates the layout and calls bind, which looks up ten
 * children by id in a fixed order. If any lookup returns null, bind stops there and throws a
 * NullPointerException carrying the resource name of the missing view. Callers therefore get
 * either every field set or no binding at all.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.google.android.material.button.MaterialButton;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code push_notification_dialog.xml}.
 */
public final class PushNotificationDialogBinding implements ViewBinding {
    /**
     * The ConstraintLayout that bind was given; getRoot returns it.
     */
    @NonNull
    private final ConstraintLayout rootView;

    /**
     * Looked up through the id ending in background_color; the field name drops that suffix.
     */
    @NonNull
    public final View background;

    @NonNull
    public final ImageView banner;

    @NonNull
    public final MaterialButton cancelButton;

    @NonNull
    public final ImageView confirmedLabel;

    @NonNull
    public final ImageView phoneFrame;

    @NonNull
    public final MaterialButton settingsButton;

    @NonNull
    public final ImageView stateIcon;

    @NonNull
    public final TextView stateText;

    @NonNull
    public final TextView text;

    @NonNull
    public final TextView title;

    /**
     * Private, so instances come only from bind, after every one of the ten views has been found.
     */
    private PushNotificationDialogBinding(@NonNull ConstraintLayout rootView,
                                          @NonNull View background,
                                          @NonNull ImageView banner,
                                          @NonNull MaterialButton cancelButton,
                                          @NonNull ImageView confirmedLabel,
                                          @NonNull ImageView phoneFrame,
                                          @NonNull MaterialButton settingsButton,
                                          @NonNull ImageView stateIcon,
                                          @NonNull TextView stateText,
                                          @NonNull TextView text,
                                          @NonNull TextView title) {
        this.rootView = rootView;
        this.background = background;
        this.banner = banner;
        this.cancelButton = cancelButton;
        this.confirmedLabel = confirmedLabel;
        this.phoneFrame = phoneFrame;
        this.settingsButton = settingsButton;
        this.stateIcon = stateIcon;
        this.stateText = stateText;
        this.text = text;
        this.title = title;
    }

    @Override
    @NonNull
    public ConstraintLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PushNotificationDialogBinding inflate(@NonNull LayoutInflater inflater,
                                                        @Nullable ViewGroup parent,
                                                        boolean attachToParent) {
        View root = inflater.inflate(R.layout.push_notification_dialog, parent, false);
        // Requires a non-null parent when attachToParent is true; the inflate call above never
        // attaches by itself.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PushNotificationDialogBinding bind(@NonNull View rootView) {
        int id;
        // Each step below overwrites id before its lookup, so on a break id is the id that was not
        // found. The order here decides which view the error names when several are absent.
        missingId: {
            id = R.id.push_notification_background_color;
            View background = ViewBindings.findChildViewById(rootView, id);
            if (background == null) {
                break missingId;
            }

            id = R.id.push_notification_banner;
            ImageView banner = ViewBindings.findChildViewById(rootView, id);
            if (banner == null) {
                break missingId;
            }

            id = R.id.push_notification_cancel_button;
            // findChildViewById is generic, so its result is cast to MaterialButton at this
            // assignment. A view of another type under this id fails here with ClassCastException,
            // not with the missing-view error.
            MaterialButton cancelButton = ViewBindings.findChildViewById(rootView, id);
            if (cancelButton == null) {
                break missingId;
            }

            id = R.id.push_notification_confirmed_label;
            ImageView confirmedLabel = ViewBindings.findChildViewById(rootView, id);
            if (confirmedLabel == null) {
                break missingId;
            }

            id = R.id.push_notification_phone_frame;
            ImageView phoneFrame = ViewBindings.findChildViewById(rootView, id);
            if (phoneFrame == null) {
                break missingId;
            }

            id = R.id.push_notification_settings_button;
            MaterialButton settingsButton = ViewBindings.findChildViewById(rootView, id);
            if (settingsButton == null) {
                break missingId;
            }

            id = R.id.push_notification_state_icon;
            ImageView stateIcon = ViewBindings.findChildViewById(rootView, id);
            if (stateIcon == null) {
                break missingId;
            }

            id = R.id.push_notification_state_text;
            TextView stateText = ViewBindings.findChildViewById(rootView, id);
            if (stateText == null) {
                break missingId;
            }

            id = R.id.push_notification_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text == null) {
                break missingId;
            }

            id = R.id.push_notification_title;
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            // The root must be a ConstraintLayout, or the cast throws ClassCastException. The
            // arguments follow the constructor's parameter order, which matches the lookup order
            // above.
            return new PushNotificationDialogBinding((ConstraintLayout) rootView, background, banner,
                    cancelButton, confirmedLabel, phoneFrame, settingsButton, stateIcon, stateText, text, title);
        }
        // getResourceName gives the full resource name of the id, which is appended to the
        // exception message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
