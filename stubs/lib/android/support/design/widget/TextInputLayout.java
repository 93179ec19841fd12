// Stands in for android.support.design.widget.TextInputLayout of the Android support library
// (design): a vertical LinearLayout around an EditText that carries the field's hint (android:hint
// or setHint, handed to the EditText) and shows an error text below the field while one is set.
// Own code.
package android.support.design.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

public class TextInputLayout extends LinearLayout {

    private static final int[] ATTRS = {android.R.attr.hint};

    private EditText mEditText;
    private CharSequence mHint;
    private CharSequence mError;
    private TextView mErrorView;

    public TextInputLayout(Context context) {
        this(context, null);
    }

    public TextInputLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TextInputLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setOrientation(VERTICAL);
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, ATTRS);
            mHint = a.getText(0);
            a.recycle();
        }
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        super.addView(child, index, params);
        // A second EditText child is simply kept as another child here, where the library's
        // TextInputLayout throws IllegalArgumentException.
        if (child instanceof EditText && mEditText == null) {
            mEditText = (EditText) child;
            if (mHint == null) {
                mHint = mEditText.getHint();
            } else {
                // The hint stays on the EditText as a plain hint here; the library moves it off
                // the EditText and draws it as a floating label.
                mEditText.setHint(mHint);
            }
        }
    }

    public void setHint(CharSequence hint) {
        mHint = hint;
        if (mEditText != null) {
            mEditText.setHint(hint);
        }
    }

    public void setError(CharSequence error) {
        if (TextUtils.isEmpty(error)) {
            mError = null;
            if (mErrorView != null) {
                mErrorView.setVisibility(GONE);
                mErrorView.setText(null);
            }
            return;
        }
        mError = error;
        if (mErrorView == null) {
            mErrorView = new TextView(getContext());
            mErrorView.setTextColor(Color.rgb(0xD5, 0x00, 0x00));
            super.addView(mErrorView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        }
        mErrorView.setText(error);
        mErrorView.setVisibility(VISIBLE);
    }

    public CharSequence getError() {
        return mError;
    }
}
