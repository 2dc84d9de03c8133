/*
 * Inflates or wraps the map_plus_cluster_icon layout, a FrameLayout root with a text view and an
 * image view, and exposes both through typed fields. Either inflate overload passes its root to
 * bind, which finds the children by id. bind returns a binding only when both children exist;
 * otherwise it throws a NullPointerException naming the first id it could not find.
 */
package app.ui.binding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * A class used to access the included views of the layout without using the
 * findViewById method.
 */
public final class PlusClusterIconBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    /**
     * The ImageView that bind locates under R.id.cluster_image.
     */
    @NonNull
    public final ImageView clusterImage;

    /**
     * Filled from the amu_text view: maps-utils' id, which the app's resources declare.
     */
    @NonNull
    public final TextView label;

    private PlusClusterIconBinding(@NonNull FrameLayout rootView, @NonNull ImageView clusterImage,
            @NonNull TextView label) {
        this.rootView = rootView;
        this.clusterImage = clusterImage;
        this.label = label;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static PlusClusterIconBinding inflate(@NonNull LayoutInflater inflater) {
        // Produces a detached root with no parent to take layout params from.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static PlusClusterIconBinding inflate(@NonNull LayoutInflater inflater,
            @Nullable ViewGroup parent, boolean attachToParent) {
        View root = inflater.inflate(R.layout.map_plus_cluster_icon, parent, false);
        // Because the inflater was told not to attach, this addView is the only attach; a null
        // parent with attachToParent true fails here.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static PlusClusterIconBinding bind(@NonNull View rootView) {
        // Reassigned before every lookup so that, when the labeled block is left, it identifies
        // the child that was missing.
        int id;
        // Order matters for the error: amu_text is checked before cluster_image, so with both
        // absent the message names R.id.amu_text; with only the image absent it names
        // R.id.cluster_image.
        missingId: {
            id = R.id.amu_text;
            TextView text = ViewBindings.findChildViewById(rootView, id);
            if (text != null) {
                id = R.id.cluster_image;
                ImageView clusterImage = ViewBindings.findChildViewById(rootView, id);
                if (clusterImage != null) {
                    // Throws ClassCastException if the layout root is anything other than a
                    // FrameLayout.
                    return new PlusClusterIconBinding((FrameLayout) rootView, clusterImage, text);
                }
            }
            break missingId;
        }
        // The numeric id is turned into its package:type/entry resource name so the exception says
        // which view is missing.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
