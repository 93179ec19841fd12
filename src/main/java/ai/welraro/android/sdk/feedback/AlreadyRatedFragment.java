package ai.welraro.android.sdk.feedback;

import ai.welraro.android.sdk.R;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * Shown after a rating of 4 or 5 to a user who has already rated the app. It only shows a static
 * layout.
 */
public class AlreadyRatedFragment extends Fragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // attachToRoot is false: the fragment manager adds the returned view to the container
        // itself.
        return inflater.inflate(R.layout.welraro_fragment_already_rated, container, false);
    }
}
