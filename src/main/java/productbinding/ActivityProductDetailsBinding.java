/*
 * Holds direct references to the views of layout activity_product_details, so callers never look
 * them up by id themselves. Either inflate builds the view tree and can add it to a parent, or
 * bind wraps a tree that already exists; both end in bind. bind finds each id under the root and
 * hands the views to the private constructor, which only stores them. Four fields are bindings of
 * included layouts, each built by that layout's own bind on the view found under the include's id.
 */
package productbinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;
import com.norvino.smartboxbeneficiary.R;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.coordinatorlayout.widget.CoordinatorLayout;
import androidx.core.widget.NestedScrollView;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;
import com.google.android.material.appbar.AppBarLayout;
import com.google.android.material.appbar.MaterialToolbar;
import com.google.android.material.button.MaterialButton;
import com.norvino.beneficiary.core.ui.components.ExpandableTextView;
import com.norvino.beneficiary.core.view.EmptyStateView;
import com.rd.PageIndicatorView;
import databinding.BottomBarBinding;
import databinding.LoadingShimmerBinding;
import databinding.PeopleValidityBinding;
import databinding.ProductInfoBinding;

/**
 * The views of layout activity_product_details that its users bind, as Android's build generates a ViewBinding.
 */
public final class ActivityProductDetailsBinding implements ViewBinding {
    /**
     * The layout's top view, exposed through getRoot; bind casts the inflated root to
     * CoordinatorLayout, so a layout whose root is another type makes that cast throw
     * ClassCastException.
     */
    @NonNull
    private final CoordinatorLayout rootView;

    @NonNull
    public final AppBarLayout appBar;

    @NonNull
    public final ViewPager headerPager;

    @NonNull
    public final PageIndicatorView headerIndicator;

    @NonNull
    public final MaterialToolbar toolbar;

    @NonNull
    public final ImageView wishListIcon;

    @NonNull
    public final NestedScrollView productContent;

    @NonNull
    public final TextView productTitle;

    /**
     * Not a view but the binding of the included product_info layout, built in bind from the view
     * with that id; the functions of ProductInfoBinder.kt fill its rating and prices.
     */
    @NonNull
    public final ProductInfoBinding productInfo;

    @NonNull
    public final LinearLayout peopleInfo;

    /**
     * Binding of the included people_validity layout, built the same way as productInfo.
     */
    @NonNull
    public final PeopleValidityBinding peopleValidity;

    @NonNull
    public final MaterialButton experiences;

    @NonNull
    public final MaterialButton locations;

    @NonNull
    public final ExpandableTextView productDescription;

    @NonNull
    public final TextView whatsIncludedTitle;

    @NonNull
    public final RecyclerView whatsIncluded;

    @NonNull
    public final TextView whatsIncludedSeeMore;

    @NonNull
    public final TextView whatNeedToKnowTitle;

    @NonNull
    public final RecyclerView whatNeedToKnow;

    @NonNull
    public final TextView whatNeedToKnowSeeMore;

    @NonNull
    public final EmptyStateView emptyState;

    /**
     * loadingShimmer and bottomBar are likewise bindings of included layouts, not views.
     */
    @NonNull
    public final LoadingShimmerBinding loadingShimmer;

    @NonNull
    public final BottomBarBinding bottomBar;

    /**
     * Only stores the references. A new view in the layout needs a field, a parameter here and an
     * argument in bind, all in the same order.
     */
    private ActivityProductDetailsBinding(@NonNull CoordinatorLayout rootView, @NonNull AppBarLayout appBar, @NonNull ViewPager headerPager, @NonNull PageIndicatorView headerIndicator, @NonNull MaterialToolbar toolbar, @NonNull ImageView wishListIcon, @NonNull NestedScrollView productContent, @NonNull TextView productTitle, @NonNull ProductInfoBinding productInfo, @NonNull LinearLayout peopleInfo, @NonNull PeopleValidityBinding peopleValidity, @NonNull MaterialButton experiences, @NonNull MaterialButton locations, @NonNull ExpandableTextView productDescription, @NonNull TextView whatsIncludedTitle, @NonNull RecyclerView whatsIncluded, @NonNull TextView whatsIncludedSeeMore, @NonNull TextView whatNeedToKnowTitle, @NonNull RecyclerView whatNeedToKnow, @NonNull TextView whatNeedToKnowSeeMore, @NonNull EmptyStateView emptyState, @NonNull LoadingShimmerBinding loadingShimmer, @NonNull BottomBarBinding bottomBar) {
        this.rootView = rootView;
        this.appBar = appBar;
        this.headerPager = headerPager;
        this.headerIndicator = headerIndicator;
        this.toolbar = toolbar;
        this.wishListIcon = wishListIcon;
        this.productContent = productContent;
        this.productTitle = productTitle;
        this.productInfo = productInfo;
        this.peopleInfo = peopleInfo;
        this.peopleValidity = peopleValidity;
        this.experiences = experiences;
        this.locations = locations;
        this.productDescription = productDescription;
        this.whatsIncludedTitle = whatsIncludedTitle;
        this.whatsIncluded = whatsIncluded;
        this.whatsIncludedSeeMore = whatsIncludedSeeMore;
        this.whatNeedToKnowTitle = whatNeedToKnowTitle;
        this.whatNeedToKnow = whatNeedToKnow;
        this.whatNeedToKnowSeeMore = whatNeedToKnowSeeMore;
        this.emptyState = emptyState;
        this.loadingShimmer = loadingShimmer;
        this.bottomBar = bottomBar;
    }

    /**
     * Narrows ViewBinding's View return type to CoordinatorLayout; this is the same object bind
     * received.
     */
    @Override
    @NonNull
    public CoordinatorLayout getRoot() {
        return rootView;
    }

    /**
     * With no parent, the inflater has nothing to build layout params from, so the root's
     * layout_width and layout_height are not applied until it is added somewhere.
     */
    @NonNull
    public static ActivityProductDetailsBinding inflate(@NonNull LayoutInflater inflater) {
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ActivityProductDetailsBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // attachToRoot is false even when attaching, because LayoutInflater.inflate would then
        // return parent, and bind needs the layout root. parent is still passed so the root gets
        // layout params that match it.
        View root = inflater.inflate(R.layout.activity_product_details, parent, false);
        // The view is added only after inflation, so when attachToParent is true, parent must be a
        // real ViewGroup.
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ActivityProductDetailsBinding bind(@NonNull View rootView) {
        // Arguments follow the constructor's order. Each is a findViewById under rootView, typed
        // by its parameter, and an included layout's view is wrapped by that binding's bind first.
        return new ActivityProductDetailsBinding((CoordinatorLayout) rootView,
                rootView.findViewById(R.id.app_bar),
                rootView.findViewById(R.id.header_pager),
                rootView.findViewById(R.id.header_indicator),
                rootView.findViewById(R.id.toolbar),
                rootView.findViewById(R.id.wish_list_icon),
                rootView.findViewById(R.id.product_content),
                rootView.findViewById(R.id.product_title),
                ProductInfoBinding.bind(rootView.findViewById(R.id.product_info)),
                rootView.findViewById(R.id.people_info),
                PeopleValidityBinding.bind(rootView.findViewById(R.id.people_validity)),
                rootView.findViewById(R.id.experiences),
                rootView.findViewById(R.id.locations),
                rootView.findViewById(R.id.product_description),
                rootView.findViewById(R.id.whats_included_title),
                rootView.findViewById(R.id.whats_included),
                rootView.findViewById(R.id.whats_included_see_more),
                rootView.findViewById(R.id.what_need_to_know_title),
                rootView.findViewById(R.id.what_need_to_know),
                rootView.findViewById(R.id.what_need_to_know_see_more),
                rootView.findViewById(R.id.empty_state),
                LoadingShimmerBinding.bind(rootView.findViewById(R.id.loading_shimmer)),
                BottomBarBinding.bind(rootView.findViewById(R.id.bottom_bar)));
    }
}
