/*
 * Binds MyInfoFragment's view fields to the views of a layout and wires its click handlers,
 * following ButterKnife's Unbinder contract. The constructor looks up each view by id, failing if
 * any is missing or of the wrong type, and assigns it to the fragment's field. It attaches
 * debouncing click listeners to two views, and both call onDestinationClick. unbind reverses this
 * by nulling every field and removing both listeners, and it throws if it is called a second time.
 */
package com.normemex.missgorgeous.ui.fragments.main;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.CallSuper;
import androidx.annotation.UiThread;
import androidx.recyclerview.widget.RecyclerView;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

import com.normemex.missgorgeous.R;

public class MyInfoFragment_ViewBinding implements Unbinder {
  /**
   * Non-null while the bindings are live; unbind sets it to null and uses that to detect a
   * repeated call.
   */
  private MyInfoFragment target;

  /**
   * Kept only so unbind can remove the click listener set on this view.
   */
  private View dreamDestinationView;

  /**
   * Kept only for unbind as well; this label view has no field in the fragment.
   */
  private View dreamDestinationLabelView;

  @UiThread
  public MyInfoFragment_ViewBinding(final MyInfoFragment target, View source) {
    this.target = target;

    View view;
    // Utils.findRequiredViewAsType throws IllegalStateException when the id is absent or the view
    // is not of the given class, and the quoted text names the field in that error.
    target.ivZodiacSign = Utils.findRequiredViewAsType(source, R.id.ivZodiacSign, "field 'ivZodiacSign'", ImageView.class);
    target.tvHeightValue = Utils.findRequiredViewAsType(source, R.id.tvHeightValue, "field 'tvHeightValue'", TextView.class);
    // Label fields are bound to ids whose names differ from the field names; the id, not the field
    // name, decides which view is bound.
    target.tvHeightLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold4, "field 'tvHeightLabel'", TextView.class);
    target.tvDrinkingValue = Utils.findRequiredViewAsType(source, R.id.tvDrinkingValue, "field 'tvDrinkingValue'", TextView.class);
    target.tvDrinkingLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold6, "field 'tvDrinkingLabel'", TextView.class);
    target.tvSexValue = Utils.findRequiredViewAsType(source, R.id.tvSexValue, "field 'tvSexValue'", TextView.class);
    target.tvSexLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold10, "field 'tvSexLabel'", TextView.class);
    target.tvMusicValue = Utils.findRequiredViewAsType(source, R.id.tvMusicValue, "field 'tvMusicValue'", TextView.class);
    target.tvMusicLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold3, "field 'tvMusicLabel'", TextView.class);
    target.tvFoodValue = Utils.findRequiredViewAsType(source, R.id.tvFoodValue, "field 'tvFoodValue'", TextView.class);
    target.tvFoodLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold5, "field 'tvFoodLabel'", TextView.class);
    target.tvCuisineValue = Utils.findRequiredViewAsType(source, R.id.tvCuisineValue, "field 'tvCuisineValue'", TextView.class);
    target.tvCuisineLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold7, "field 'tvCuisineLabel'", TextView.class);
    target.tvCarValue = Utils.findRequiredViewAsType(source, R.id.tvCarValue, "field 'tvCarValue'", TextView.class);
    target.tvCarLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold9, "field 'tvCarLabel'", TextView.class);
    target.tvKidsValue = Utils.findRequiredViewAsType(source, R.id.tvKidsValue, "field 'tvKidsValue'", TextView.class);
    target.tvKidsLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold11, "field 'tvKidsLabel'", TextView.class);
    target.tvSmokingValue = Utils.findRequiredViewAsType(source, R.id.tvSmokingValue, "field 'tvSmokingValue'", TextView.class);
    target.tvSmokingLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold8, "field 'tvSmokingLabel'", TextView.class);
    // Found as a plain View first, because this same view is both cast into a field and given a
    // click listener.
    view = Utils.findRequiredView(source, R.id.tvDreamDestination, "field 'tvDreamDestination' and method 'onDestinationClick'");
    target.tvDreamDestination = Utils.castView(view, R.id.tvDreamDestination, "field 'tvDreamDestination'", TextView.class);
    dreamDestinationView = view;
    // DebouncingOnClickListener ignores further clicks until its re-enable runs on the main
    // thread, so rapid repeated taps call onDestinationClick once.
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDestinationClick();
      }
    });
    target.tvTrainingValue = Utils.findRequiredViewAsType(source, R.id.tvTrainingValue, "field 'tvTrainingValue'", TextView.class);
    target.tvTrainingLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold14, "field 'tvTrainingLabel'", TextView.class);
    target.tvHolidayValue = Utils.findRequiredViewAsType(source, R.id.tvHolidayValue, "field 'tvHolidayValue'", TextView.class);
    target.tvHolidayLabel = Utils.findRequiredViewAsType(source, R.id.mgTextViewGold17, "field 'tvHolidayLabel'", TextView.class);
    target.rvLanguages = Utils.findRequiredViewAsType(source, R.id.rvLanguages, "field 'rvLanguages'", RecyclerView.class);
    target.etDreamAbout = Utils.findRequiredViewAsType(source, R.id.etDreamAbout, "field 'etDreamAbout'", EditText.class);
    target.etAboutMe = Utils.findRequiredViewAsType(source, R.id.etAboutMe, "field 'etAboutMe'", EditText.class);
    target.countTextAboutMe = Utils.findRequiredViewAsType(source, R.id.countTextMinust, "field 'countTextAboutMe'", TextView.class);
    target.countTextDreamAbout = Utils.findRequiredViewAsType(source, R.id.countTextDreamAbout, "field 'countTextDreamAbout'", TextView.class);
    target.mgTextViewGoldZodiacName = Utils.findRequiredViewAsType(source, R.id.mgTextViewGoldZodiacName, "field 'mgTextViewGoldZodiacName'", TextView.class);
    // This label only gets a listener, so tapping either the label or the destination text runs
    // the same handler.
    view = Utils.findRequiredView(source, R.id.tvUnisSihtLabel, "method 'onDestinationClick'");
    dreamDestinationLabelView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View v) {
        target.onDestinationClick();
      }
    });
  }

  @Override
  @CallSuper
  public void unbind() {
    MyInfoFragment target = this.target;
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    // Cleared before the fields are nulled, so a second unbind call fails at the check above
    // instead of running again.
    this.target = null;

    target.ivZodiacSign = null;
    target.tvHeightValue = null;
    target.tvHeightLabel = null;
    target.tvDrinkingValue = null;
    target.tvDrinkingLabel = null;
    target.tvSexValue = null;
    target.tvSexLabel = null;
    target.tvMusicValue = null;
    target.tvMusicLabel = null;
    target.tvFoodValue = null;
    target.tvFoodLabel = null;
    target.tvCuisineValue = null;
    target.tvCuisineLabel = null;
    target.tvCarValue = null;
    target.tvCarLabel = null;
    target.tvKidsValue = null;
    target.tvKidsLabel = null;
    target.tvSmokingValue = null;
    target.tvSmokingLabel = null;
    target.tvDreamDestination = null;
    target.tvTrainingValue = null;
    target.tvTrainingLabel = null;
    target.tvHolidayValue = null;
    target.tvHolidayLabel = null;
    target.rvLanguages = null;
    target.etDreamAbout = null;
    target.etAboutMe = null;
    target.countTextAboutMe = null;
    target.countTextDreamAbout = null;
    target.mgTextViewGoldZodiacName = null;

    // Removing the listeners drops the anonymous classes' references to the fragment along with
    // the view references.
    dreamDestinationView.setOnClickListener(null);
    dreamDestinationView = null;
    dreamDestinationLabelView.setOnClickListener(null);
    dreamDestinationLabelView = null;
  }
}
