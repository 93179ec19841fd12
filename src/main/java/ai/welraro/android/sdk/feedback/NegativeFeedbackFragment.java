/*
 * Follow-up screen for ratings below three: the user picks one of three preset reasons or types
 * their own text, and either enables submit. Picking a preset clears the typed text and typing
 * clears the preset, so feedbackText holds one source at a time. Submit sends feedbackText to
 * AgentDetailsActivity.onFeedbackSubmitted.
 */
package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.R;
import ai.welraro.android.sdk.common.WelraroTextWatcher;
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
import android.widget.RadioGroup;

public class NegativeFeedbackFragment extends Fragment {
	/**
	 * Null until a choice is made; then a preset string or the trimmed typed text, reset to ""
	 * when both are cleared.
	 */
	String feedbackText;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.welraro_fragment_negative_feedback, container, false);
		final EditText suggestion = (EditText) view.findViewById(R.id.suggestion);
		final FrameLayout submitLayout = (FrameLayout) view.findViewById(R.id.submit);
		final WelraroTextView submitText = (WelraroTextView) view.findViewById(R.id.submitText);
		final RadioGroup radioGroup = (RadioGroup) view.findViewById(R.id.group);

		radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup radioGroup, int i) {
				// -1 arrives when the text watcher calls clearCheck; skipping it keeps the typed
				// text from being wiped.
				if (i != -1) {
					enableSubmit(submitText, submitLayout);
					// Clearing the text triggers the watcher with blank input, but a button is
					// already checked, so it neither disables submit nor resets feedbackText; the
					// preset is then assigned below.
					suggestion.setText("");
					if (i == R.id.slow) {
						feedbackText = getString(R.string.feedback_preset_delayed_response);
					} else if (i == R.id.wrong) {
						feedbackText = getString(R.string.feedback_preset_wrong_response);
					} else if (i == R.id.rude) {
						feedbackText = getString(R.string.feedback_preset_rude_assistant);
					}
				}
			}
		});

		suggestion.addTextChangedListener(new WelraroTextWatcher() {
			@Override
			public void afterTextChanged(Editable editable) {
				if (!editable.toString().trim().equals("")) {
					enableSubmit(submitText, submitLayout);
					// clearCheck fires onCheckedChanged with -1, which that listener ignores.
					radioGroup.clearCheck();
					feedbackText = editable.toString().trim();
				} else if (radioGroup.getCheckedRadioButtonId() == -1) {
					disableSubmit(submitText, submitLayout);
					feedbackText = "";
				}
			}
		});
		return view;
	}

	/**
	 * The listener reads feedbackText when tapped, so the latest preset or typed text is sent.
	 */
	void enableSubmit(WelraroTextView submitText, FrameLayout submitLayout) {
		submitText.setTextColor(ContextCompat.getColor(getActivity(), R.color.welraro_color_primary));
		submitLayout.setClickable(true);
		submitLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AgentDetailsActivity) getActivity()).onFeedbackSubmitted(feedbackText);
			}
		});
	}

	/**
	 * Greys the label and marks the layout not clickable; the existing click listener is left in
	 * place.
	 */
	void disableSubmit(WelraroTextView submitText, FrameLayout submitLayout) {
		submitLayout.setBackgroundResource(android.R.color.white);
		submitText.setTextColor(ContextCompat.getColor(getActivity(), R.color.welraro_text_color_secondary));
		submitLayout.setClickable(false);
	}
}
