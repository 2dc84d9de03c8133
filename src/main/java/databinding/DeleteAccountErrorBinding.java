/*
 * Holds the views of the deletion-failure layout. bind takes a root that has already been inflated
 * and looks up the message text and the copy button among its descendants. It wraps the root and
 * both views in an immutable holder whose getRoot returns the root.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code delete_account_error.xml}: the failure message and the button that
 * copies the support address.
 */
public final class DeleteAccountErrorBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView message;

    @NonNull
    public final Button copy;

    private DeleteAccountErrorBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
            @NonNull Button copy) {
        this.rootView = rootView;
        this.message = message;
        this.copy = copy;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteAccountErrorBinding bind(@NonNull View rootView) {
        // id is reassigned before each lookup, so when a break leaves the block it still holds the
        // id of the view that was not found. If message is missing, copy is never looked up.
        int id;
        missingId: {
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.copy;
            Button copy = ViewBindings.findChildViewById(rootView, id);
            if (copy == null) {
                break missingId;
            }

            return new DeleteAccountErrorBinding((LinearLayout) rootView, message, copy);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
