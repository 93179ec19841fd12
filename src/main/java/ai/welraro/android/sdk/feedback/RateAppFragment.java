package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.internal.PrefUtils;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown after a rating of 4 or 5 to a user who has not rated the app yet: asks for a store rating.
 * The rating itself has already been sent by AgentDetailsActivity.
 */
public class RateAppFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout must hold rate_app_button, or the next line fails.
        View view = inflater.inflate(R.layout.welraro_fragment_rate_app, container, false);
        view.findViewById(R.id.rate_app_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getActivity() is null once the fragment is detached. A late click then does
                // nothing.
                if (getActivity() != null) {
                    // Marked as rated once the store is opened, so the request is not shown again.
                    PrefUtils.setRated(getActivity(), true);
                    // Needs a live activity, which the check above ensures.
                    AndroidUtils.rateOnPlayStore(getActivity());
                    // Ends the feedback screen whether or not the store opened.
                    getActivity().finish();
                }
            }
        });
        return view;
    }
}
