/*
 * Gives typed access to the views of the confirmation layout, whose root is a ScrollView. inflate
 * builds the view tree from the layout and hands the root to bind. bind looks up seven children by
 * id and passes them, with the root, to the private constructor. A binding is returned only when
 * every child is found; otherwise bind throws. All fields are final, so a binding keeps the views
 * it was built with for as long as it lives.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code confirmation.xml}.
 */
public final class ConfirmationBinding implements ViewBinding {
    /**
     * The same object that was passed to bind, cast to ScrollView; getRoot returns it, and it is
     * the view a caller places on screen.
     */
    @NonNull
    private final ScrollView rootView;

    @NonNull
    public final Button buttonClose;

    @NonNull
    public final ImageView imageBox;

    @NonNull
    public final ImageView textLoader;

    @NonNull
    public final TextView textMessage;

    @NonNull
    public final TextView textCode;

    @NonNull
    public final LinearLayout containerInputs;

    @NonNull
    public final Button buttonManualEntry;

    private ConfirmationBinding(@NonNull ScrollView rootView, @NonNull Button buttonClose, @NonNull ImageView imageBox, @NonNull ImageView textLoader, @NonNull TextView textMessage, @NonNull TextView textCode, @NonNull LinearLayout containerInputs, @NonNull Button buttonManualEntry) {
        this.rootView = rootView;
        this.buttonClose = buttonClose;
        this.imageBox = imageBox;
        this.textLoader = textLoader;
        this.textMessage = textMessage;
        this.textCode = textCode;
        this.containerInputs = containerInputs;
        this.buttonManualEntry = buttonManualEntry;
    }

    @Override
    @NonNull
    public ScrollView getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null when attachToParent is true.
     */
    @NonNull
    public static ConfirmationBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // Inflating with parent but attachToRoot false lets the inflater give the root layout
        // parameters that fit parent, while adding the view stays under the caller's flag; with a
        // null parent the root gets no such parameters.
        View root = inflater.inflate(R.layout.confirmation, parent, false);
        if (attachToParent) {
            // Attaching happens before bind, so if a child is missing the exception is thrown
            // after the root was already added to parent.
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ConfirmationBinding bind(@NonNull View rootView) {
        // id keeps the id of the latest lookup, so the exception names the first view absent.
        int id;
        // The labelled block gives one exit for every miss: each break jumps to the code after the
        // block, while a full match returns from inside it, so the code after the block runs only
        // when a view is absent.
        missingId: {
            id = R.id.button_close;
            // Lookups run in field order, and the first null ends the search, so the later lookups
            // are not made.
            Button buttonClose = ViewBindings.findChildViewById(rootView, id);
            if (buttonClose == null) {
                break missingId;
            }

            id = R.id.image_box;
            ImageView imageBox = ViewBindings.findChildViewById(rootView, id);
            if (imageBox == null) {
                break missingId;
            }

            id = R.id.text_loader;
            ImageView textLoader = ViewBindings.findChildViewById(rootView, id);
            if (textLoader == null) {
                break missingId;
            }

            id = R.id.text_message;
            TextView textMessage = ViewBindings.findChildViewById(rootView, id);
            if (textMessage == null) {
                break missingId;
            }

            id = R.id.text_code;
            TextView textCode = ViewBindings.findChildViewById(rootView, id);
            if (textCode == null) {
                break missingId;
            }

            id = R.id.container_inputs;
            LinearLayout containerInputs = ViewBindings.findChildViewById(rootView, id);
            if (containerInputs == null) {
                break missingId;
            }

            id = R.id.button_manual_entry;
            Button buttonManualEntry = ViewBindings.findChildViewById(rootView, id);
            if (buttonManualEntry == null) {
                break missingId;
            }

            // The cast throws ClassCastException if the view handed to bind is not a ScrollView,
            // even when all seven children were found.
            return new ConfirmationBinding((ScrollView) rootView, buttonClose, imageBox, textLoader, textMessage, textCode, containerInputs, buttonManualEntry);
        }
        // getResourceName turns the numeric id into its full package:type/name form for the
        // message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
