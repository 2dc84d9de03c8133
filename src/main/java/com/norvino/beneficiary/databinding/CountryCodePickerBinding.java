/*
 * Binds the country_code_picker layout, whose root view is the picker itself, so the root and
 * picker fields hold the same view. inflate builds the layout and hands it to bind, which casts
 * the root.
 */
package com.norvino.beneficiary.databinding;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.viewbinding.ViewBinding;

import com.hbb20.CountryCodePicker;
import com.norvino.smartboxbeneficiary.R;

/**
 * The binding of layout country_code_picker, whose root is the picker itself.
 */
public final class CountryCodePickerBinding implements ViewBinding {
    @NonNull
    private final CountryCodePicker rootView;

    @NonNull
    public final CountryCodePicker picker;

    private CountryCodePickerBinding(@NonNull CountryCodePicker rootView, @NonNull CountryCodePicker picker) {
        this.rootView = rootView;
        this.picker = picker;
    }

    @Override
    @NonNull
    public CountryCodePicker getRoot() {
        return rootView;
    }

    @NonNull
    public static CountryCodePickerBinding inflate(@NonNull LayoutInflater inflater, @Nullable ViewGroup parent,
            boolean attachToParent) {
        // The layout is inflated unattached, so the parent only supplies its layout params;
        // addView then attaches it when asked.
        View root = inflater.inflate(R.layout.country_code_picker, parent, false);
        if (attachToParent) {
            parent.addView(root);
        }
        return bind(root);
    }

    @NonNull
    public static CountryCodePickerBinding bind(@NonNull View rootView) {
        // The cast throws ClassCastException if the view given is not a CountryCodePicker.
        CountryCodePicker picker = (CountryCodePicker) rootView;
        return new CountryCodePickerBinding(picker, picker);
    }
}
