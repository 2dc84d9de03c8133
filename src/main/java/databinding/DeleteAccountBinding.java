/*
 * Binds the delete_account layout: a close image and four included layouts, each wrapped in its
 * own binding. Only the three-argument inflate is offered; it inflates and passes the root to
 * bind. bind looks the children up one at a time inside a labelled block, binding each include as
 * soon as it is found. The first missing id breaks out of the block, and the code after it turns
 * that id into its resource name and throws a NullPointerException naming it.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code delete_account.xml}: the close button and the four states of the
 * account deletion (question, error, loading, success), each an included layout.
 */
public final class DeleteAccountBinding implements ViewBinding {
    @NonNull
    private final LinearLayout rootView;

    @NonNull
    public final ImageView close;

    @NonNull
    public final DeleteAccountQuestionBinding questionLayout;

    @NonNull
    public final DeleteAccountErrorBinding errorLayout;

    @NonNull
    public final DeleteAccountLoadingBinding loadingLayout;

    @NonNull
    public final DeleteAccountSuccessBinding successLayout;

    private DeleteAccountBinding(@NonNull LinearLayout rootView, @NonNull ImageView close,
            @NonNull DeleteAccountQuestionBinding questionLayout,
            @NonNull DeleteAccountErrorBinding errorLayout,
            @NonNull DeleteAccountLoadingBinding loadingLayout,
            @NonNull DeleteAccountSuccessBinding successLayout) {
        this.rootView = rootView;
        this.close = close;
        this.questionLayout = questionLayout;
        this.errorLayout = errorLayout;
        this.loadingLayout = loadingLayout;
        this.successLayout = successLayout;
    }

    @Override
    @NonNull
    public LinearLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static DeleteAccountBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        // Inflated with attachToRoot false so the parent only supplies layout parameters; added by
        // hand when attachToParent is true, which then needs a non-null parent.
        View root = inflater.inflate(R.layout.delete_account, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static DeleteAccountBinding bind(@NonNull View rootView) {
        // id holds the id of the latest lookup, so after a break it names the view not found.
        int id;
        // The block's only normal exit is the return at its end, and every break lands on the
        // throw below, so a partly filled binding is never returned.
        missingId: {
            id = R.id.close;
            // Each result is checked for null before use, so a missing view ends in the named
            // exception below rather than a null field.
            ImageView close = ViewBindings.findChildViewById(rootView, id);
            if (close == null) {
                break missingId;
            }

            id = R.id.question_layout;
            View questionLayout = ViewBindings.findChildViewById(rootView, id);
            if (questionLayout == null) {
                break missingId;
            }
            // Each include is bound right after its lookup, starting from the include's own root.
            // Its inner views therefore resolve inside that include, not elsewhere on the page.
            DeleteAccountQuestionBinding binding_questionLayout = DeleteAccountQuestionBinding.bind(questionLayout);

            id = R.id.error_layout;
            View errorLayout = ViewBindings.findChildViewById(rootView, id);
            if (errorLayout == null) {
                break missingId;
            }
            DeleteAccountErrorBinding binding_errorLayout = DeleteAccountErrorBinding.bind(errorLayout);

            id = R.id.loading_layout;
            View loadingLayout = ViewBindings.findChildViewById(rootView, id);
            if (loadingLayout == null) {
                break missingId;
            }
            DeleteAccountLoadingBinding binding_loadingLayout = DeleteAccountLoadingBinding.bind(loadingLayout);

            id = R.id.success_layout;
            View successLayout = ViewBindings.findChildViewById(rootView, id);
            if (successLayout == null) {
                break missingId;
            }
            DeleteAccountSuccessBinding binding_successLayout = DeleteAccountSuccessBinding.bind(successLayout);

            // Reached only when all five lookups succeeded; the root is cast to LinearLayout only
            // here.
            return new DeleteAccountBinding((LinearLayout) rootView, close, binding_questionLayout,
                    binding_errorLayout, binding_loadingLayout, binding_successLayout);
        }
        // getResourceName gives the package, type and entry name of the id, so the message names
        // the missing view instead of a bare number.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
