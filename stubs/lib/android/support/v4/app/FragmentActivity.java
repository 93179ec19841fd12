// Stands in for android.support.v4.app.FragmentActivity of the Android support library (v4): a
// framework Activity that owns a support FragmentManager, drives its fragments through the
// activity lifecycle and creates support fragments declared with <fragment> tags in its layouts.
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;

public class FragmentActivity extends Activity {

    // android:name, android:id, android:tag (ascending attribute ids, as obtainStyledAttributes needs)
    private static final int[] FRAGMENT_ATTRS = {android.R.attr.name, android.R.attr.id, android.R.attr.tag};

    final FragmentManager mFragments = new FragmentManager(this, null);
    private boolean mActivityCreated;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // savedInstanceState is not read and no fragment state is saved, so fragments are not
        // re-created when the activity is recreated, unlike the library's FragmentActivity, which
        // saves and restores them.
        mFragments.moveAllToState(Fragment.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (!mActivityCreated) {
            mActivityCreated = true;
            mFragments.moveAllToState(Fragment.ACTIVITY_CREATED);
        }
        mFragments.execPendingActions();
        mFragments.moveAllToState(Fragment.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.execPendingActions();
        mFragments.moveAllToState(Fragment.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.moveAllToState(Fragment.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.moveAllToState(Fragment.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.moveAllToState(Fragment.INITIALIZING);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mFragments.dispatchLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        mFragments.dispatchTrimMemory(level);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        mFragments.dispatchConfigurationChanged(newConfig);
    }

    @Override
    public View onCreateView(View parent, String name, Context context, AttributeSet attrs) {
        if ("fragment".equals(name)) {
            String className = attrs.getAttributeValue(null, "class");
            TypedArray a = context.obtainStyledAttributes(attrs, FRAGMENT_ATTRS);
            if (className == null) {
                className = a.getString(0);
            }
            int id = a.getResourceId(1, View.NO_ID);
            String tag = a.getString(2);
            a.recycle();
            if (className != null && isSupportFragment(context, className)) {
                return mFragments.onCreateView(parent, className, id, tag, context);
            }
        }
        return super.onCreateView(parent, name, context, attrs);
    }

    private static boolean isSupportFragment(Context context, String className) {
        try {
            return Fragment.class.isAssignableFrom(Class.forName(className, false, context.getClassLoader()));
        } catch (ClassNotFoundException e) {
            return false;
        }
    }
}
