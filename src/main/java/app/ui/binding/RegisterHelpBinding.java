/*
 * Gives typed access to the help screen of register_help, a LinearLayout holding a toolbar and the
 * images and texts for three kinds of item: physical, e-box and gift card. inflate builds the view
 * tree and passes its root to bind. bind looks up all eight children by id, in field order, and
 * builds the binding only when each one is found. On the first miss it throws, naming that id.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code register_help.xml}.
 */
public final class RegisterHelpBinding implements ViewBinding {
    /**
     * The view that bind was given, cast to LinearLayout; getRoot returns this object.
     */
    @NonNull
    private final LinearLayout rootView;

    /**
     * The androidx appcompat Toolbar; a screen can hand it to its activity as the action bar.
     */
    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final ImageView physicalImage;

    @NonNull
    public final TextView physicalInfo;

    @NonNull
    public final TextView eBoxHint;

    @NonNull
    public final ImageView eBoxImage;

    @NonNull
    public final TextView eBoxInfo;

    @NonNull
    public final ImageView giftCardImage;

    @NonNull
    public final TextView giftCardInfo;

    private RegisterHelpBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull ImageView physicalImage, @NonNull TextView physicalInfo, @NonNull TextView eBoxHint, @NonNull ImageView eBoxImage, @NonNull TextView eBoxInfo, @NonNull ImageView giftCardImage, @NonNull TextView giftCardInfo) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.physicalImage = physicalImage;
        this.physicalInfo = physicalInfo;
        this.eBoxHint = eBoxHint;
        this.eBoxImage = eBoxImage;
        this.eBoxInfo = eBoxInfo;
        this.giftCardImage = giftCardImage;
        this.giftCardInfo = giftCardInfo;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null when attachToParent is true.
     */
    @NonNull
    public static RegisterHelpBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing parent with false asks only for layout parameters that fit parent; the view is
        // added to parent below, and only if requested.
        View root = inflater.inflate(R.layout.register_help, parent, false);
        if (attachToParent) {
            // The root is added to parent before bind, so a missing child throws only after the
            // root is attached.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegisterHelpBinding bind(@NonNull View rootView) {
        // id keeps the id of the latest lookup, so the exception names the first view absent.
        int id;
        // A break from any lookup leaves this block for the throw after it. A full match returns
        // from inside the block, so that throw runs only on a miss.
        missingId: {
            id = R.id.toolbar;
            // The first lookup. When the toolbar is absent, none of the seven lookups after it are
            // made.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.physical_image;
            ImageView physicalImage = ViewBindings.findChildViewById(rootView, id);
            if (physicalImage == null) {
                break missingId;
            }

            id = R.id.physical_info;
            TextView physicalInfo = ViewBindings.findChildViewById(rootView, id);
            if (physicalInfo == null) {
                break missingId;
            }

            id = R.id.e_box_hint;
            TextView eBoxHint = ViewBindings.findChildViewById(rootView, id);
            if (eBoxHint == null) {
                break missingId;
            }

            id = R.id.e_box_image;
            ImageView eBoxImage = ViewBindings.findChildViewById(rootView, id);
            if (eBoxImage == null) {
                break missingId;
            }

            id = R.id.e_box_info;
            TextView eBoxInfo = ViewBindings.findChildViewById(rootView, id);
            if (eBoxInfo == null) {
                break missingId;
            }

            id = R.id.gift_card_image;
            ImageView giftCardImage = ViewBindings.findChildViewById(rootView, id);
            if (giftCardImage == null) {
                break missingId;
            }

            id = R.id.gift_card_info;
            TextView giftCardInfo = ViewBindings.findChildViewById(rootView, id);
            if (giftCardInfo == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the root is not a LinearLayout, even when
            // every child was found.
            return new RegisterHelpBinding((LinearLayout) rootView, toolbar, physicalImage, physicalInfo, eBoxHint, eBoxImage, eBoxInfo, giftCardImage, giftCardInfo);
        }
        // getResourceName gives the full package:type/name of the id that was missing, for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
