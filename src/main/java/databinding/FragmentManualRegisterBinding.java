/*
 * Binds the manual code entry screen: inflate creates the layout without attaching it, adds it to
 * the parent when asked, and passes the root to bind. bind finds the toolbar, hint text, code
 * field and two buttons below the LinearLayout root, in that order, and wraps them with the root
 * in an immutable holder. A missing view or a root of another type makes binding fail rather than
 * return a partial holder.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.widget.Toolbar;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code fragment_manual_register.xml}.
 */
public final class FragmentManualRegisterBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final Toolbar toolbar;

    @NonNull
    public final TextView hintText;

    @NonNull
    public final EditText codeInput;

    @NonNull
    public final Button modeButton;

    @NonNull
    public final Button submitButton;

    private FragmentManualRegisterBinding(@NonNull LinearLayout rootView, @NonNull Toolbar toolbar, @NonNull TextView hintText, @NonNull EditText codeInput, @NonNull Button modeButton, @NonNull Button submitButton) {
        this.rootView = rootView;
        this.toolbar = toolbar;
        this.hintText = hintText;
        this.codeInput = codeInput;
        this.modeButton = modeButton;
        this.submitButton = submitButton;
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
    public static FragmentManualRegisterBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with attachToRoot false returns the layout's own root, which bind needs;
        // parent, when given, still supplies layout params for the root's layout attributes.
        View root = inflater.inflate(R.layout.fragment_manual_register, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentManualRegisterBinding bind(@NonNull View rootView) {
        // id keeps the id of the latest lookup, so the exception names the first view absent.
        int id;
        missingId: {
            id = R.id.toolbar;
            // findChildViewById looks in the root's children and their subtrees, so a view with
            // this id on the root itself would not be found.
            Toolbar toolbar = ViewBindings.findChildViewById(rootView, id);
            if (toolbar == null) {
                break missingId;
            }

            id = R.id.hint_text;
            TextView hintText = ViewBindings.findChildViewById(rootView, id);
            if (hintText == null) {
                break missingId;
            }

            id = R.id.code_input;
            // Each result is cast to the variable's type on assignment, so a view with this id
            // that is not an EditText throws ClassCastException here instead of breaking.
            EditText codeInput = ViewBindings.findChildViewById(rootView, id);
            if (codeInput == null) {
                break missingId;
            }

            id = R.id.mode_button;
            Button modeButton = ViewBindings.findChildViewById(rootView, id);
            if (modeButton == null) {
                break missingId;
            }

            id = R.id.submit_button;
            Button submitButton = ViewBindings.findChildViewById(rootView, id);
            if (submitButton == null) {
                break missingId;
            }

            // The cast requires the root passed to bind to be a LinearLayout.
            return new FragmentManualRegisterBinding((LinearLayout) rootView, toolbar, hintText, codeInput, modeButton, submitButton);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
