/*
 * Last screen of the feedback flow, shown by AgentDetailsActivity.onFeedbackSubmitted; it only
 * inflates a fixed thank-you layout and keeps no state.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class ThankYouFragment extends Fragment {

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.welraro_fragment_thank, container, false);
	}
}
