/*
 * Shows the first feedback step: a star rating bar, a short comment for the chosen star count, and
 * a submit control. The bar's listener keeps the current whole-star rating in a field, and tapping
 * submit passes it to the host's showStepForRating. The host must be AgentDetailsActivity, since
 * the tap casts getActivity() to it. Business and agent names come in through the arguments set by
 * newInstance.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RatingBar;
import android.widget.TextView;

import java.util.Locale;

public class FeedbackRatingFragment extends Fragment {
    /**
     * Whole stars taken from the bar; 0 until the user moves it.
     */
    private int rating = 0;

    /**
     * Names go into the arguments Bundle so they are still there when the system recreates the
     * fragment.
     */
    public static FeedbackRatingFragment newInstance(String businessName, String agentName) {
        FeedbackRatingFragment fragment = new FeedbackRatingFragment();
        Bundle args = new Bundle();
        args.putString("bundle_key_channel_name", businessName);
        args.putString("bundle_key_agent_name", agentName);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.welraro_fragment_get_feedback, container, false);
        final Bundle bundle = getArguments();

        String businessName = bundle.getString("bundle_key_channel_name", null);
        String agentName = bundle.getString("bundle_key_agent_name", null);

        // Both names must be present; otherwise the layout's default title stays.
        if(businessName!=null && agentName!= null){
            // The agent name fills the placeholder in the localized title format.
            String titleText = String.format(Locale.ENGLISH, getString(R.string.welraro_feedback_how_was_your_experience), agentName);
            ((WelraroTextView) view.findViewById(R.id.title)).setText(titleText);
        }

        RatingBar ratingBar = (RatingBar) view.findViewById(R.id.ratingbar);
        final TextView ratingComment = (TextView) view.findViewById(R.id.rating_comment);
        final FrameLayout submitLayout = (FrameLayout) view.findViewById(R.id.submit);
        WelraroTextView submitText = (WelraroTextView) view.findViewById(R.id.submitText);

        // The rating field is read when tapped, so the latest bar value is sent, not the value at
        // setup.
        submitText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ((AgentDetailsActivity) getActivity()).showStepForRating(rating);
            }
        });

        ratingBar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
            @Override
            public void onRatingChanged(RatingBar ratingBar, float newRating, boolean fromUser) {
                // The cast truncates, e.g. a half-star value of 3.5 becomes 3.
                rating = (int) newRating;
                showRatingComment(submitLayout, ratingComment, rating);
            }
        });

        return view;
    }

    /**
     * Rating 0 hides both the comment and the submit layout; 1 to 5 show both with a matching
     * text; a value above 5 would show them with whatever text was set before.
     */
    private void showRatingComment(FrameLayout submitLayout, TextView ratingComment, int rating) {
        if (rating > 0) {
            submitLayout.setVisibility(View.VISIBLE);
            ratingComment.setVisibility(View.VISIBLE);
            switch (rating) {
                case 1:
                    ratingComment.setText(getString(R.string.feedback_bad));
                    break;
                case 2:
                    ratingComment.setText(getString(R.string.feedback_not_satisfactory));
                    break;
                case 3:
                    ratingComment.setText(getString(R.string.feedback_needs_improvement));
                    break;
                case 4:
                    ratingComment.setText(getString(R.string.feedback_really_good));
                    break;
                case 5:
                    ratingComment.setText(getString(R.string.feedback_loved_it));
                    break;
            }
        } else {
            submitLayout.setVisibility(View.GONE);
            ratingComment.setVisibility(View.GONE);
        }
    }
}
