/*
 * Gives typed access to the shop_banner layout. It has a FrameLayout root with an image, an info
 * LinearLayout, title and subtitle texts, and two MaterialButtons for a promo code and a banner
 * action. bind finds the six children by id under the root and passes them in constructor order.
 * ShopBinding calls bind on the view under its shop_banner id, and both inflate overloads reach it
 * too.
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
import android.widget.TextView;
import com.google.android.material.button.MaterialButton;

/**
 * The views of layout shop_banner that its users bind, as Android's build generates a ViewBinding.
 */
public final class ShopBannerBinding implements ViewBinding {
    @NonNull
    private final FrameLayout rootView;

    @NonNull
    public final ImageView shopBannerImage;

    @NonNull
    public final LinearLayout shopBannerInfo;

    @NonNull
    public final TextView shopBannerTitle;

    @NonNull
    public final TextView shopBannerSubtitle;

    @NonNull
    public final MaterialButton shopPromoCode;

    @NonNull
    public final MaterialButton shopButtonBanner;

    private ShopBannerBinding(@NonNull FrameLayout rootView, @NonNull ImageView shopBannerImage, @NonNull LinearLayout shopBannerInfo, @NonNull TextView shopBannerTitle, @NonNull TextView shopBannerSubtitle, @NonNull MaterialButton shopPromoCode, @NonNull MaterialButton shopButtonBanner) {
        this.rootView = rootView;
        this.shopBannerImage = shopBannerImage;
        this.shopBannerInfo = shopBannerInfo;
        this.shopBannerTitle = shopBannerTitle;
        this.shopBannerSubtitle = shopBannerSubtitle;
        this.shopPromoCode = shopPromoCode;
        this.shopButtonBanner = shopButtonBanner;
    }

    @Override
    @NonNull
    public FrameLayout getRoot() {
        return rootView;
    }

    @NonNull
    public static ShopBannerBinding inflate(@NonNull LayoutInflater inflater) {
        // Inflates detached, without parent layout params.
        return inflate(inflater, null, false);
    }

    @NonNull
    public static ShopBannerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent, boolean attachToParent) {
        // The parent supplies layout params only. Attaching is the explicit add, which needs a
        // non-null parent.
        View root = inflater.inflate(R.layout.shop_banner, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static ShopBannerBinding bind(@NonNull View rootView) {
        // Argument order must match the constructor: image, info, title, subtitle, promo code,
        // button. The title and subtitle share a type, as do the two buttons, so a swapped id
        // would still compile. A root that isn't a FrameLayout throws ClassCastException.
        return new ShopBannerBinding((FrameLayout) rootView,
                rootView.findViewById(R.id.shop_banner_image),
                rootView.findViewById(R.id.shop_banner_info),
                rootView.findViewById(R.id.shop_banner_title),
                rootView.findViewById(R.id.shop_banner_subtitle),
                rootView.findViewById(R.id.shop_promo_code),
                rootView.findViewById(R.id.shop_button_banner));
    }
}
