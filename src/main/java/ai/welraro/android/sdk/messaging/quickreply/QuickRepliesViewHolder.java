/*
 * Shows a horizontally scrolling row of quick-reply choices in the chat list, then asks the
 * presenter to show the quick-reply tutorial. The constructor wires a horizontal
 * LinearLayoutManager and a QuickReplyAdapter that shares this holder's presenter. bind pushes the
 * model's actionables into that adapter. When the model's flag is set, bind plays a layout
 * animation before the tutorial and clears the flag on the model. Later binds of the same model
 * therefore skip straight to the tutorial.
 */
package ai.welraro.android.sdk.messaging.quickreply;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.data.api.model.ActionableContentModel;
import ai.welraro.android.sdk.messaging.MessagingPresenter;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;

public class QuickRepliesViewHolder extends RecyclerView.ViewHolder {

    private RecyclerView repliesList;
    private MessagingPresenter.View presenter;

    public QuickRepliesViewHolder(View itemView, MessagingPresenter.View presenter) {
        super(itemView);
        repliesList = (RecyclerView) itemView.findViewById(R.id.rv_quick_replies);
        repliesList.setLayoutManager(
            new LinearLayoutManager(itemView.getContext(), LinearLayoutManager.HORIZONTAL, false));
        // One adapter is created per holder and reused across binds. bind casts getAdapter() back
        // to QuickReplyAdapter, so the adapter must not be swapped for another type.
        repliesList.setAdapter(new QuickReplyAdapter(presenter));
        this.presenter = presenter;
    }

    public void bind(ActionableContentModel model) {
        // Setup data
        ((QuickReplyAdapter) repliesList.getAdapter()).setActionables(model.getActionables());
        // Run animation if it is set to run animation
        if (model.isFlag()) {
            // The flag is cleared before the animation starts, so a rebind of this model while it
            // plays goes to the else branch instead of starting a second animation.
            model.setFlag(false);
            Context context = itemView.getContext();
            LayoutAnimationController animationController = AnimationUtils
                .loadLayoutAnimation(context, R.anim.quick_reply_animation);
            repliesList.setLayoutAnimation(animationController);

            repliesList.setLayoutAnimationListener(new Animation.AnimationListener() {
                @Override
                public void onAnimationStart(Animation animation) {

                }

                @Override
                public void onAnimationEnd(Animation animation) {
                    // Detaches the controller once it has played, so the list holds no animation
                    // for later layouts. The tutorial is requested only after the items have
                    // finished animating in.
                    repliesList.setLayoutAnimation(null);
                    presenter.showQuickReplyTutorial();
                }

                @Override
                public void onAnimationRepeat(Animation animation) {

                }
            });
        } else {
            // If no animation was to run then it was run in past and we can just run tutorial
            presenter.showQuickReplyTutorial();
        }
    }

    /**
     * Resets the row to its first reply. This matters when a recycled holder is still scrolled
     * from an earlier bind.
     */
    public void scrollToStart() {
        repliesList.scrollToPosition(0);
    }
}
