/*
 * Animated typing indicator in which three dots pulse in turn, scaling from 1.0 to 1.5. The set
 * restarts itself from its end listener, so the pulse loops until stopAnimation runs.
 * startAnimation looks up the dots, stops any previous set, then builds a fresh AnimatorSet.
 * stopAnimation must only be called after startAnimation has created a set.
 */
package ai.welraro.android.sdk.messaging.viewholder;

import ai.welraro.android.sdk.R;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ValueAnimator;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AccelerateDecelerateInterpolator;
import android.widget.ImageView;

import java.util.ArrayList;
import java.util.List;

public class TypingIndicatorViewHolder extends MessageViewHolder {

    ImageView dotOne;
    ImageView dotTwo;
    ImageView dotThree;

    AnimatorSet animatorSet;

    public TypingIndicatorViewHolder(View itemView) {
        super(itemView);
    }

    public void startAnimation() {

        dotOne = (ImageView) itemView.findViewById(R.id.typingCircle1);
        dotTwo = (ImageView) itemView.findViewById(R.id.typingCircle2);
        dotThree = (ImageView) itemView.findViewById(R.id.typingCircle3);

        // A new set is built on every start. The old one is stopped first so two sets never drive
        // the same dots.
        if (animatorSet != null) {
            stopAnimation();
        }

        List<Animator> animatorList = new ArrayList<>();

        final View[] mViews = {dotOne, dotTwo, dotThree};

        for (int index = 0; index < mViews.length; index++) {

            final View mView = mViews[index];
            // Each dot animates for 250 ms with delays of 0, 175 and 350 ms, so the third dot
            // finishes at 600 ms. That ends the set and triggers the restart.
            ValueAnimator mAnimator = ValueAnimator.ofFloat(1.0f, 1.5f);
            mAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator valueAnimator) {
                    final float mValue = (float) valueAnimator.getAnimatedValue();
                    ViewCompat.setScaleX(mView, mValue);
                    ViewCompat.setScaleY(mView, mValue);
                }
            });
            // Scale is reset to 1.0 on end or cancel, because the animator stops at 1.5 and would
            // otherwise leave the dot enlarged.
            mAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    ViewCompat.setScaleX(mView, 1.0f);
                    ViewCompat.setScaleY(mView, 1.0f);
                }

                @Override
                public void onAnimationCancel(Animator animation) {
                    super.onAnimationCancel(animation);
                    ViewCompat.setScaleX(mView, 1.0f);
                    ViewCompat.setScaleY(mView, 1.0f);
                }
            });
            mAnimator.setDuration(250);
            mAnimator.setStartDelay(index * 175);

            animatorList.add(mAnimator);
        }

        animatorSet = new AnimatorSet();
        // AnimatorSet applies this interpolator to each child animator.
        animatorSet.setInterpolator(new AccelerateDecelerateInterpolator());
        animatorSet.playTogether(animatorList);
        animatorSet.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                super.onAnimationEnd(animation);
                // Restarting from the end listener is what makes the pulse loop.
                animatorSet.start();
            }
        });

        // start the animation set
        animatorSet.start();

    }

    public void stopAnimation() {
        if (animatorSet.isRunning()) {
            animatorSet.getChildAnimations().clear();
            // Listeners are removed before end(), so the restart listener cannot relaunch the set
            // while it is being stopped.
            animatorSet.removeAllListeners();
            // end() drives the children to their end, where their own listeners reset each dot's
            // scale to 1.0.
            animatorSet.end();
            animatorSet.cancel();
        }
    }
}
