/*
 * Gives typed access to the shop layout: a FrameLayout root and eleven named descendants. Plain
 * views are found by id. The views under the shop_banner, search_bar_layout, shop_layout and
 * loading_shimmer ids go to their own binding's bind, so nested views are reached through paths
 * like shopLayout.shopCategories. Everything is bound once, in bind, which both inflate overloads
 * reach.
 */
package databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.CollapsingToolbarLayout;
import com.norvino.beneficiary.core.view.EmptyStateView;

/**
 * The views of layout shop that its users bind, as Android's build generates a ViewBinding.
 */
public final class ShopBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final SwipeRefreshLayout swipeRefresh;

    @NonNull
    public final CoordinatorLayout shopContent;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final CollapsingToolbarLayout collapsingToolbar;

    /**
     * Bound from the view under shop_banner. That view's root must be a FrameLayout, because
     * ShopBannerBinding.bind casts it.
     */
    @NonNull
    public final ShopBannerBinding shopBanner;

    @NonNull
    public final LinearLayout searchBarContainer;

    @NonNull
    public final SearchBarBinding searchBarLayout;

    @NonNull
    public final ImageView wishListButton;

    /**
     * Holds the shop body's own sub-bindings, so their lookups run inside that subtree rather than
     * across the whole screen.
     */
    @NonNull
    public final ShopLayoutBinding shopLayout;

    @NonNull
    public final EmptyStateView emptyState;

    /**
     * Its root is the ShimmerFrameLayout itself, found under loading_shimmer.
     */
    @NonNull
    public final LoadingShimmerBinding loadingShimmer;

    private ShopBinding(@NonNull FrameLayout rootView, @NonNull SwipeRefreshLayout swipeRefresh, @NonNull CoordinatorLayout shopContent, @NonNull AppBarLayout appBar, @NonNull CollapsingToolbarLayout collapsingToolbar, @NonNull ShopBannerBinding shopBanner, @NonNull LinearLayout searchBarContainer, @NonNull SearchBarBinding searchBarLayout, @NonNull ImageView wishListButton, @NonNull ShopLayoutBinding shopLayout, @NonNull EmptyStateView emptyState, @NonNull LoadingShimmerBinding loadingShimmer) {
        this.rootView = rootView;
        this.swipeRefresh = swipeRefresh;
        this.shopContent = shopContent;
        this.appBar = appBar;
        this.collapsingToolbar = collapsingToolbar;
        this.shopBanner = shopBanner;
        this.searchBarContainer = searchBarContainer;
        this.searchBarLayout = searchBarLayout;
        this.wishListButton = wishListButton;
        this.shopLayout = shopLayout;
        this.emptyState = emptyState;
        this.loadingShimmer = loadingShimmer;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShopBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, with no parent.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShopBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent gives layout params only. When attachToParent is true, the parent must be
        // non-null for the add.
        View root = inflater.inflate(R.layout.shop, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShopBinding bind(@NonNull View rootView) {
        // Arguments are evaluated left to right, so the nested bind calls run in that order. For
        // example, a cast failure in ShopBannerBinding.bind throws before the search bar is bound.
        // Each findViewById here searches depth-first through the whole tree under rootView.
        return new ShopBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.swipe_refresh),
                rootView.findViewById(R.id.shop_content),
                rootView.findViewById(R.id.app_bar),
                rootView.findViewById(R.id.collapsing_toolbar),
                ShopBannerBinding.bind(rootView.findViewById(R.id.shop_banner)),
                rootView.findViewById(R.id.search_bar_container),
                SearchBarBinding.bind(rootView.findViewById(R.id.search_bar_layout)),
                rootView.findViewById(R.id.wish_list_button),
                ShopLayoutBinding.bind(rootView.findViewById(R.id.shop_layout)),
                rootView.findViewById(R.id.empty_state),
                LoadingShimmerBinding.bind(rootView.findViewById(R.id.loading_shimmer)));
    }
}
