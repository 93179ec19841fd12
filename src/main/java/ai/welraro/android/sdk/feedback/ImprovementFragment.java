/*
 * Follow-up screen for a three-star rating that asks how the app could improve. Submit is enabled
 * only while the suggestion has non-blank text, and a tap passes the trimmed text to
 * AgentDetailsActivity.onFeedbackSubmitted.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.WelraroTextWatcher;
import ai.welraro.android.sdk.internal.AndroidUtils;
import ai.welraro.android.sdk.widget.WelraroTextView;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.content.ContextCompat;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;

public class ImprovementFragment extends Fragment {
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.improvement_fragment, container, false);

		final EditText suggestion = (EditText) view.findViewById(R.id.suggestion);
		final FrameLayout submitLayout = (FrameLayout) view.findViewById(R.id.submit);
		final WelraroTextView submitText = (WelraroTextView)view.findViewById(R.id.submitText);
		((WelraroTextView)view.findViewById(R.id.feedback_how_to_improve_text)).setText(getString(R.string.feedback_howImprove, AndroidUtils.getAppName()));
		suggestion.addTextChangedListener(new WelraroTextWatcher() {

			@Override
			public void afterTextChanged(Editable editable) {
				// The watcher can fire when the fragment has no activity; colors need a context,
				// so nothing is done then.
				if (getActivity() != null) {
					if (!editable.toString().trim().equals("")) {
						submitText.setTextColor(ContextCompat.getColor(getActivity(), R.color.welraro_color_primary));
						// A fresh listener replaces the old one on each non-blank change; the text
						// is read at tap time, so the latest trimmed input is sent.
						submitLayout.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if(getActivity() != null) {
									((AgentDetailsActivity) getActivity()).onFeedbackSubmitted(suggestion.getText().toString().trim());
								}
							}
						});
					} else {
						// Blank or whitespace-only input greys the label and removes the click
						// listener, so taps do nothing.
						submitLayout.setBackgroundResource(android.R.color.white);
						submitText.setTextColor(ContextCompat.getColor(getActivity(), R.color.welraro_text_light));
						submitLayout.setOnClickListener(null);
					}
				}
			}
		});
		return view;
	}
}
