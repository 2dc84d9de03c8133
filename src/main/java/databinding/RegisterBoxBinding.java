/*
 * Gives typed access to the register_box layout: a LinearLayout root with a title, an info text
 * and a button. Unlike the sibling bindings, bind checks that each child exists and throws an
 * exception naming the first one missing. Only the inflate form that takes a parent and an attach
 * flag is offered.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code register_box.xml}.
 */
public final class RegisterBoxBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView title;

    @NonNull
    public final TextView info;

    @NonNull
    public final Button button;

    private RegisterBoxBinding(@NonNull LinearLayout rootView, @NonNull TextView title, @NonNull TextView info, @NonNull Button button) {
        this.rootView = rootView;
        this.title = title;
        this.info = info;
        this.button = button;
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
    public static RegisterBoxBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Passing the parent without attaching gives the root parent-derived layout params, and
        // inflate returns the root rather than the parent.
        View root = inflater.inflate(R.layout.register_box, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static RegisterBoxBinding bind(@NonNull View rootView) {
        // id keeps the id of the latest lookup, so the exception names the first view absent.
        int id;
        // Each failed lookup breaks out of this labelled block, which skips the return and falls
        // through to the throw below.
        missingId: {
            id = R.id.title;
            // findChildViewById searches only the root's children. For example, if title and info
            // are found but button is not, id holds R.id.button when the block exits.
            TextView title = ViewBindings.findChildViewById(rootView, id);
            if (title == null) {
                break missingId;
            }

            id = R.id.info;
            TextView info = ViewBindings.findChildViewById(rootView, id);
            if (info == null) {
                break missingId;
            }

            id = R.id.button;
            Button button = ViewBindings.findChildViewById(rootView, id);
            if (button == null) {
                break missingId;
            }

            return new RegisterBoxBinding((LinearLayout) rootView, title, info, button);
        }
        // getResourceName turns the id into its package:type/entry form for the message. It throws
        // Resources.NotFoundException if the id is unknown.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
