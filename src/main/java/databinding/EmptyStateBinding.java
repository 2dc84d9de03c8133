/*
 * Binds the empty-state views: inflate adds the layout's views straight into a caller's parent,
 * and bind then finds the refresher, icon, title, message and action among that parent's
 * descendants. Because the layout merges into its parent, the holder's root is the parent itself,
 * so getRoot returns whatever view was passed to bind.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;

import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code empty_state.xml}, a merge layout: its views are added to the given
 * parent, which is the root.
 */
public final class EmptyStateBinding implements ViewBinding {
    @NonNull
    private final View rootView;

    @NonNull
    public final SwipeRefreshLayout emptyStateRefresher;

    @NonNull
    public final ImageView emptyStateIcon;

    @NonNull
    public final TextView emptyStateTitle;

    @NonNull
    public final TextView emptyStateMessage;

    @NonNull
    public final Button emptyStateAction;

    private EmptyStateBinding(@NonNull View rootView, @NonNull SwipeRefreshLayout emptyStateRefresher,
            @NonNull ImageView emptyStateIcon, @NonNull TextView emptyStateTitle,
            @NonNull TextView emptyStateMessage, @NonNull Button emptyStateAction) {
        this.rootView = rootView;
        this.emptyStateRefresher = emptyStateRefresher;
        this.emptyStateIcon = emptyStateIcon;
        this.emptyStateTitle = emptyStateTitle;
        this.emptyStateMessage = emptyStateMessage;
        this.emptyStateAction = emptyStateAction;
    }

    @Override
    @NonNull
    public View getRoot() {
        return rootView;
    }

    @NonNull
    public static EmptyStateBinding inflate(@NonNull LayoutInflater inflater, @NonNull ViewGroup parent) {
        // With a non-null parent this inflate overload attaches, so the layout's children are
        // added to parent; a merge layout has no root of its own, so a parent is required.
        inflater.inflate(R.layout.empty_state, parent);
        return bind(parent);
    }

    @NonNull
    public static EmptyStateBinding bind(@NonNull View rootView) {
        // The order of ids matters: the casts below read views by index, so views[0] must be the
        // refresher and views[4] the action.
        int[] ids = {R.id.empty_state_refresher, R.id.empty_state_icon, R.id.empty_state_title,
                R.id.empty_state_message, R.id.empty_state_action};
        View[] views = new View[ids.length];
        for (int i = 0; i < ids.length; i++) {
            views[i] = ViewBindings.findChildViewById(rootView, ids[i]);
            // The loop stops at the first absent id, so later ids are not looked up and the
            // message names only that first one.
            if (views[i] == null) {
                String missingId = rootView.getResources().getResourceName(ids[i]);
                throw new NullPointerException("Missing required view with ID: ".concat(missingId));
            }
        }
        return new EmptyStateBinding(rootView, (SwipeRefreshLayout) views[0], (ImageView) views[1],
                (TextView) views[2], (TextView) views[3], (Button) views[4]);
    }
}
