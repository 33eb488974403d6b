/*
 * Lets a registering user toggle six interest buttons, using each button's selected state as its
 * flag. onViewCreated binds the buttons, restores their states from RegistrationUserCache and
 * plays entry animations. Each click flips one button and re-checks whether any button is
 * selected. The continue button saves the six flags as an Interests object in the cached user and
 * opens YourEmailFragment, but only when at least one flag is set.
 */
package com.normemex.missgorgeous.ui.fragments.login;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.normemex.missgorgeous.R;
import com.normemex.missgorgeous.model.Interests;
import com.normemex.missgorgeous.model.User;
import com.normemex.missgorgeous.ui.activities.LoginActivity;
import com.normemex.missgorgeous.utils.RegistrationUserCache;

/**
 * Serves as the click listener for all six interest buttons and dispatches by view id in onClick.
 */
public class InterestsFragment extends ContinueButtonFragment implements View.OnClickListener {

    /**
     * Each button's selected state is the only record of its interest until the continue click
     * saves it.
     */
    private ImageButton relationshipButton;
    private ImageButton marriageButton;
    private ImageButton partnerButton;
    private ImageButton chatButton;
    private ImageButton giftsButton;
    private ImageButton funButton;
    private ImageView progressSpinner;
    private TextView title;

    public InterestsFragment() {
    }
    
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_interests, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        
        if (getView() == null)
            return;

        title =  getView().findViewById(R.id.title);
        progressSpinner = getView().findViewById(R.id.progressSpinner);

        chatButton = getView().findViewById(R.id.chatButton);
        chatButton.setOnClickListener(this);

        giftsButton = getView().findViewById(R.id.giftsButton);
        giftsButton.setOnClickListener(this);

        marriageButton = getView().findViewById(R.id.marriageButton);
        marriageButton.setOnClickListener(this);

        partnerButton = getView().findViewById(R.id.partnerButton);
        partnerButton.setOnClickListener(this);

        relationshipButton = getView().findViewById(R.id.relationshipButton);
        relationshipButton.setOnClickListener(this);

        funButton = getView().findViewById(R.id.funButton);
        funButton.setOnClickListener(this);

        // initFromCache runs after all six buttons are bound, because it sets their states and
        // calls dataIsValid, which reads every one of them.
        initFromCache();
        setAnimations();
    }

    private void setAnimations() {
        Animation animationRight = AnimationUtils.loadAnimation(getContext(), R.anim.lefttoright);
        Animation rotate = AnimationUtils.loadAnimation(getContext(), R.anim.rotate);

        progressSpinner.startAnimation(rotate);
        title.startAnimation(animationRight);

        // The buttons alternate between RotateInUpLeft and RotateInDownLeft, and each animation
        // plays once over 1000 ms.
        YoYo.with(Techniques.RotateInUpLeft)
                .repeat(0)
                .duration(1000)
                .playOn(chatButton);

        YoYo.with(Techniques.RotateInDownLeft)
                .repeat(0)
                .duration(1000)
                .playOn(giftsButton);

        YoYo.with(Techniques.RotateInUpLeft)
                .repeat(0)
                .duration(1000)
                .playOn(marriageButton);

        YoYo.with(Techniques.RotateInDownLeft)
                .repeat(0)
                .duration(1000)
                .playOn(partnerButton);

        YoYo.with(Techniques.RotateInUpLeft)
                .repeat(0)
                .duration(1000)
                .playOn(relationshipButton);

        YoYo.with(Techniques.RotateInDownLeft)
                .repeat(0)
                .duration(1000)
                .playOn(funButton);
    }

    @Override
    public ImageButton getContinueButton() {
        // Returns null before the view exists, which the base class treats as nothing to toggle.
        if (getView() == null)
            return null;

        final ImageButton button = getView().findViewById(R.id.continueButton);
        // The listener is reinstalled on each call. The click repeats the any-selected check, so
        // with nothing selected it does nothing.
        button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (relationshipButton.isSelected() || chatButton.isSelected() ||
                        partnerButton.isSelected() || marriageButton.isSelected() ||
                        giftsButton.isSelected() || funButton.isSelected()) {

                    final User user = RegistrationUserCache.getUser(getContext());
                    // Interests takes the flags in the order relationship, chat, partner,
                    // marriage, gifts, fun. initFromCache reads them back through named getters,
                    // so this order must match the constructor.
                    user.setInterests(new Interests(relationshipButton.isSelected(),
                            chatButton.isSelected(),
                            partnerButton.isSelected(),
                            marriageButton.isSelected(),
                            giftsButton.isSelected(),
                            funButton.isSelected()));

                    // The cache is updated before the next fragment opens, so later steps, such as
                    // AddPhotosFragment's request builder, find the interests.
                    RegistrationUserCache.updateUser(getContext(), user);

                    ((LoginActivity)getContext()).replaceFragment(new YourEmailFragment(), true);
                }
            }
        });

        return button;
    }

    @Override
    public boolean dataIsValid() {
        // True when at least one of the six buttons is selected. For example, gifts alone returns
        // true, and no selection returns false.
        if (relationshipButton.isSelected() || chatButton.isSelected() ||
                partnerButton.isSelected() || marriageButton.isSelected() ||
                giftsButton.isSelected() || funButton.isSelected()) {
            return true;
        }

        return false;
    }

    @Override
    public void onClick(View view) {
        // Ids that match none of the six buttons are ignored.
        switch (view.getId()) {
            case R.id.chatButton:
                setInterestState(chatButton);
                break;
            case R.id.funButton:
                setInterestState(funButton);
                break;
            case R.id.giftsButton:
                setInterestState(giftsButton);
                break;
            case R.id.marriageButton:
                setInterestState(marriageButton);
                break;
            case R.id.partnerButton:
                setInterestState(partnerButton);
                break;
            case R.id.relationshipButton:
                setInterestState(relationshipButton);
                break;
        }
    }

    private void setInterestState(ImageButton button) {
        // Selecting plays a 900 ms pulse with one repeat. Deselecting has no animation.
        if (button.isSelected()) {
            button.setSelected(false);
        } else {
            YoYo.with(Techniques.Pulse)
                    .repeat(1)
                    .duration(900)
                    .playOn(button);

            button.setSelected(true);
        }

        // Continue is recomputed after every toggle, so deselecting the last interest disables it.
        if (dataIsValid()) {
            enableContinueButton();
        } else {
            disableContinueButton();
        }
    }

    private void initFromCache() {
        User user = RegistrationUserCache.getUser(getContext());

        // With no cached user, all buttons keep their inflated defaults and continue is left as it
        // is.
        if (user == null)
            return;

        Interests interests = user.getInterests();
        // Missing interests leave the buttons as inflated. The check below only ever enables
        // continue, never disables it.
        if (interests != null) {
            chatButton.setSelected(interests.isChat());
            marriageButton.setSelected(interests.isMarriage());
            partnerButton.setSelected(interests.isPartner());
            relationshipButton.setSelected(interests.isRelationship());
            giftsButton.setSelected(interests.isGifts());
            funButton.setSelected(interests.isFun());
        }

        if (dataIsValid())
            enableContinueButton();
    }
}
