/*
 * Wraps the confirmation layout: bind finds the message text and the yes and no buttons under an
 * inflated LinearLayout root and returns them in one immutable holder. Lookups run in a fixed
 * order and stop at the first view that is absent.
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
 * View binding for {@code delete_account_question.xml}: the question and its two answers.
 */
public final class DeleteAccountQuestionBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final TextView message;

    @NonNull
    public final Button yes;

    @NonNull
    public final Button no;

    private DeleteAccountQuestionBinding(@NonNull LinearLayout rootView, @NonNull TextView message,
            @NonNull Button yes, @NonNull Button no) {
        this.rootView = rootView;
        this.message = message;
        this.yes = yes;
        this.no = no;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteAccountQuestionBinding bind(@NonNull View rootView) {
        // Each lookup sets id first, so a break leaves the id of the first missing view. For
        // example, with message and yes present but no absent, id equals R.id.no and the exception
        // text ends with that resource's full name, of the form package:id/no.
        int id;
        missingId: {
            id = R.id.message;
            TextView message = ViewBindings.findChildViewById(rootView, id);
            if (message == null) {
                break missingId;
            }

            id = R.id.yes;
            Button yes = ViewBindings.findChildViewById(rootView, id);
            if (yes == null) {
                break missingId;
            }

            id = R.id.no;
            Button no = ViewBindings.findChildViewById(rootView, id);
            if (no == null) {
                break missingId;
            }

            return new DeleteAccountQuestionBinding((LinearLayout) rootView, message, yes, no);
        }
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
