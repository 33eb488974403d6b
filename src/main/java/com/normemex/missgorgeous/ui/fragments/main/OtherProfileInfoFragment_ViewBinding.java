/*
 * Binds the profile fragment's annotated view fields to views in an inflated layout and clears
 * them again. The constructor looks up each ID in the source view and assigns the result to the
 * matching field, failing when a view is missing or of the wrong type. unbind nulls the same
 * fields and drops the target reference. The fields listed here must match the @BindView fields in
 * OtherProfileInfoFragment one for one.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

import com.normemex.missgorgeous.R;

public class OtherProfileInfoFragment_ViewBinding implements Unbinder {
    /**
     * Held only until unbind; null afterwards marks the bindings as cleared.
     */
    private OtherProfileInfoFragment target;

    public OtherProfileInfoFragment_ViewBinding(OtherProfileInfoFragment target, View source) {
        this.target = target;

        // findRequiredViewAsType throws if the ID is absent or the view cannot be cast, and the
        // quoted field name appears in that error.
        target.ivZodiacSign = Utils.findRequiredViewAsType(source, R.id.ivZodiacSign, "field 'ivZodiacSign'", ImageView.class);
        target.tvHeightValue = Utils.findRequiredViewAsType(source, R.id.tvHeightValue, "field 'tvHeightValue'", TextView.class);
        target.tvDrinkingValue = Utils.findRequiredViewAsType(source, R.id.tvDrinkingValue, "field 'tvDrinkingValue'", TextView.class);
        target.tvSexValue = Utils.findRequiredViewAsType(source, R.id.tvSexValue, "field 'tvSexValue'", TextView.class);
        target.tvMusicValue = Utils.findRequiredViewAsType(source, R.id.tvMusicValue, "field 'tvMusicValue'", TextView.class);
        target.tvFoodValue = Utils.findRequiredViewAsType(source, R.id.tvFoodValue, "field 'tvFoodValue'", TextView.class);
        target.tvCuisineValue = Utils.findRequiredViewAsType(source, R.id.tvCuisineValue, "field 'tvCuisineValue'", TextView.class);
        target.tvCarValue = Utils.findRequiredViewAsType(source, R.id.tvCarValue, "field 'tvCarValue'", TextView.class);
        target.tvKidsValue = Utils.findRequiredViewAsType(source, R.id.tvKidsValue, "field 'tvKidsValue'", TextView.class);
        target.tvSmokingValue = Utils.findRequiredViewAsType(source, R.id.tvSmokingValue, "field 'tvSmokingValue'", TextView.class);
        target.tvDreamDestination = Utils.findRequiredViewAsType(source, R.id.tvDreamDestination, "field 'tvDreamDestination'", TextView.class);
        target.tvTrainingValue = Utils.findRequiredViewAsType(source, R.id.tvTrainingValue, "field 'tvTrainingValue'", TextView.class);
        target.tvHolidayValue = Utils.findRequiredViewAsType(source, R.id.tvHolidayValue, "field 'tvHolidayValue'", TextView.class);
        target.tvLanguages = Utils.findRequiredViewAsType(source, R.id.tvLanguages, "field 'tvLanguages'", TextView.class);
        target.mgTextViewGoldZodiacName = Utils.findRequiredViewAsType(source, R.id.mgTextViewGoldZodiacName, "field 'mgTextViewGoldZodiacName'", TextView.class);
        target.tvDreamAbout = Utils.findRequiredViewAsType(source, R.id.tvDreamAbout, "field 'tvDreamAbout'", TextView.class);
        target.tvAboutMe = Utils.findRequiredViewAsType(source, R.id.tvAboutMe, "field 'tvAboutMe'", TextView.class);
        // These two are plain Views, so only their presence is checked, not their type.
        target.infoPopup = Utils.findRequiredView(source, R.id.infoPopup, "field 'infoPopup'");
        target.buyVipButton = Utils.findRequiredView(source, R.id.buyVipButton, "field 'buyVipButton'");
    }

    @Override
    public void unbind() {
        OtherProfileInfoFragment target = this.target;
        // A second unbind call throws instead of passing silently.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        // Nulling every bound field lets the old views be collected while the fragment object
        // lives on.
        target.ivZodiacSign = null;
        target.tvHeightValue = null;
        target.tvDrinkingValue = null;
        target.tvSexValue = null;
        target.tvMusicValue = null;
        target.tvFoodValue = null;
        target.tvCuisineValue = null;
        target.tvCarValue = null;
        target.tvKidsValue = null;
        target.tvSmokingValue = null;
        target.tvDreamDestination = null;
        target.tvTrainingValue = null;
        target.tvHolidayValue = null;
        target.tvLanguages = null;
        target.mgTextViewGoldZodiacName = null;
        target.tvDreamAbout = null;
        target.tvAboutMe = null;
        target.infoPopup = null;
        target.buyVipButton = null;
    }
}
