/*
 * Wraps the success layout: bind finds the finish button inside an already inflated FrameLayout
 * root and keeps both.
 */
package databinding;

import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code delete_account_success.xml}: the button that ends the deletion.
 */
public final class DeleteAccountSuccessBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final Button finish;

    private DeleteAccountSuccessBinding(@NonNull FrameLayout rootView, @NonNull Button finish) {
        this.rootView = rootView;
        this.finish = finish;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteAccountSuccessBinding bind(@NonNull View rootView) {
        int id = R.id.finish;
        // A missing button ends binding with a NullPointerException naming the id's full resource
        // name, rather than returning a holder with a null field.
        Button finish = ViewBindings.findChildViewById(rootView, id);
        if (finish == null) {
            String missingId = rootView.getResources().getResourceName(id);
            throw new NullPointerException("Missing required view with ID: ".concat(missingId));
        }
        // The cast throws ClassCastException if the passed root is not a FrameLayout.
        return new DeleteAccountSuccessBinding((FrameLayout) rootView, finish);
    }
}
