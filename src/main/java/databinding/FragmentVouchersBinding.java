/*
 * Binds the vouchers screen: inflate creates the layout detached, attaches it on request, and
 * hands the FrameLayout root to bind. bind finds the refresh container, the voucher list, the
 * empty-state view and the create-account row and its text, in that order, and stores them with
 * the root. Any absent view stops binding at that point with a NullPointerException that names it,
 * so callers get either a full holder or an exception.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import androidx.viewbinding.ViewBinding;
import androidx.viewbinding.ViewBindings;
import com.norvino.beneficiary.core.view.EmptyStateView;
import com.norvino.smartboxbeneficiary.R;

/**
 * View binding for {@code fragment_vouchers.xml}.
 */
public final class FragmentVouchersBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final RecyclerView vouchersRecycler;

    /**
     * Kept as a single view; this holder does not bind any views inside it.
     */
    @NonNull
    public final EmptyStateView emptyState;

    @NonNull
    public final LinearLayout createAccount;

    @NonNull
    public final TextView createAccountText;

    private FragmentVouchersBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull RecyclerView vouchersRecycler, @NonNull EmptyStateView emptyState, @NonNull LinearLayout createAccount, @NonNull TextView createAccountText) {
        this.rootView = rootView;
        this.swipeRefresh = swipeRefresh;
        this.vouchersRecycler = vouchersRecycler;
        this.emptyState = emptyState;
        this.createAccount = createAccount;
        this.createAccountText = createAccountText;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    /**
     * parent must be non-null when attachToParent is true.
     */
    @NonNull
    public static FragmentVouchersBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // attachToRoot false keeps the return value the layout's own root, which the cast in bind
        // depends on; parent, if given, only sets layout params until addView.
        View root = inflater.inflate(R.layout.fragment_vouchers, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static FragmentVouchersBinding bind(@NonNull View rootView) {
        // id keeps the id of the latest lookup, so the exception names the first view absent.
        int id;
        missingId: {
            id = R.id.swipe_refresh;
            // findChildViewById returns null when rootView is not a ViewGroup, so any such root
            // ends at this first break.
            SwipeRefreshLayout swipeRefresh = ViewBindings.findChildViewById(rootView, id);
            if (swipeRefresh == null) {
                break missingId;
            }

            id = R.id.vouchers_recycler;
            RecyclerView vouchersRecycler = ViewBindings.findChildViewById(rootView, id);
            if (vouchersRecycler == null) {
                break missingId;
            }

            id = R.id.empty_state;
            EmptyStateView emptyState = ViewBindings.findChildViewById(rootView, id);
            if (emptyState == null) {
                break missingId;
            }

            id = R.id.create_account;
            LinearLayout createAccount = ViewBindings.findChildViewById(rootView, id);
            if (createAccount == null) {
                break missingId;
            }

            id = R.id.create_account_text;
            TextView createAccountText = ViewBindings.findChildViewById(rootView, id);
            if (createAccountText == null) {
                break missingId;
            }

            return new FragmentVouchersBinding((FrameLayout) rootView, swipeRefresh, vouchersRecycler, emptyState, createAccount, createAccountText);
        }
        // For example, if swipe_refresh and vouchers_recycler are found but empty_state is not,
        // the break leaves id at R.id.empty_state and getResourceName turns it into a
        // package:id/empty_state string for the message.
        String missingId = rootView.getResources().getResourceName(id);
        throw new NullPointerException("Missing required view with ID: ".concat(missingId));
    }
}
