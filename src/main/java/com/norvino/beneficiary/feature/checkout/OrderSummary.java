package com.norvino.beneficiary.feature.checkout;

import androidx.annotation.Nullable;

import com.norvino.beneficiary.domain.checkout.shipping.model.ShippingDTO;
import com.norvino.beneficiary.feature.checkout.customerDetails.CustomerDetailsInfo;
import com.norvino.smartboxbeneficiary.api.model.Price;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import model.Product;
import promocode.PromoCodeInfo;

/**
 * What the checkout has gathered so far: the product, the shipping method and its fee, the
 * buyer's details and a promo code, and the price they come to.
 */
public class OrderSummary {

    /** A product in the order and how many of it. */
    public static final class CartItem {
        public final Product product;
        public final int quantity;

        public CartItem(Product product, int quantity) {
            this.product = product;
            this.quantity = quantity;
        }
    }

    /** Whether the order is delivered by e-mail, so that no delivery address is needed. */
    public static final class OrderDetails {
        public final boolean hasDeliveryInfo;

        public OrderDetails(boolean hasDeliveryInfo) {
            this.hasDeliveryInfo = hasDeliveryInfo;
        }
    }

    @Nullable private Product product;
    private int quantity = 1;
    @Nullable private ShippingDTO shippingMethod;
    @Nullable private ShippingDTO shippingFee;
    @Nullable private CustomerDetailsInfo customerDetails;
    @Nullable private PromoCodeInfo promoCodeInfo;
    private List<String> availableCountryCodes = Collections.emptyList();

    @Nullable
    public Product getProduct() {
        return product;
    }

    public void setProduct(@Nullable Product product) {
        this.product = product;
    }

    public int getQuantity() {
        return quantity;
    }

    public List<CartItem> getCartItems() {
        List<CartItem> items = new ArrayList<>();
        if (product != null) items.add(new CartItem(product, quantity));
        return items;
    }

    @Nullable
    public ShippingDTO getShippingMethod() {
        return shippingMethod;
    }

    public void setShippingMethod(@Nullable ShippingDTO shippingMethod, @Nullable ShippingDTO fee) {
        this.shippingMethod = shippingMethod;
        this.shippingFee = fee;
    }

    public boolean hasShippingMethod() {
        return shippingMethod != null;
    }

    @Nullable
    public OrderDetails getOrderDetails() {
        return shippingMethod == null ? null : new OrderDetails(shippingMethod.isByEmail());
    }

    @Nullable
    public CustomerDetailsInfo getCustomerDetails() {
        return customerDetails;
    }

    public void setCustomerDetails(@Nullable CustomerDetailsInfo customerDetails) {
        this.customerDetails = customerDetails;
    }

    @Nullable
    public PromoCodeInfo getPromoCodeInfo() {
        return promoCodeInfo;
    }

    public void setPromoCodeInfo(@Nullable PromoCodeInfo promoCodeInfo) {
        this.promoCodeInfo = promoCodeInfo;
    }

    public List<String> getAvailableCountryCodes() {
        return availableCountryCodes;
    }

    public void setAvailableCountryCodes(List<String> availableCountryCodes) {
        this.availableCountryCodes = availableCountryCodes;
    }

    /** The items' price, without shipping or discount; null without a priced product. */
    @Nullable
    public Price getItemsPrice() {
        Price price = product == null ? null : product.getDisplayPrice();
        return price == null ? null : new Price(price.getAmount() * quantity, price.getCurrencyCode());
    }

    /** What the order comes to: the items, the shipping fee, less the promo code's discount. */
    @Nullable
    public Price getPrice() {
        Price items = getItemsPrice();
        if (items == null) return null;
        float total = items.getAmount();
        if (shippingFee != null) total += shippingFee.getPrice().getAmount();
        if (promoCodeInfo != null) total -= promoCodeInfo.getDiscount().getAmount();
        return new Price(Math.round(Math.max(total, 0f) * 100) / 100f, items.getCurrencyCode());
    }
}
