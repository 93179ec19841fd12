// Stands in for android.support.v4.app.FragmentManager of the Android support library (v4): keeps
// the fragments of one host (an activity or a parent fragment), runs committed transactions on the
// main looper and moves every fragment to the host's lifecycle state. Own code.
package android.support.v4.app;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {

    final FragmentActivity mHost;
    final Fragment mParent;
    /** Fragments known to this manager (added or detached), in the order they came. */
    final ArrayList<Fragment> mActive = new ArrayList<>();
    /** Fragments added and not detached. */
    final ArrayList<Fragment> mAdded = new ArrayList<>();
    final ArrayList<FragmentTransaction> mPending = new ArrayList<>();
    int mCurState = Fragment.INITIALIZING;
    boolean mExecuting;
    boolean mDestroyed;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecCommit = new Runnable() {
        @Override
        public void run() {
            execPendingActions();
        }
    };

    FragmentManager(FragmentActivity host, Fragment parent) {
        mHost = host;
        mParent = parent;
    }

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    public Fragment findFragmentById(int id) {
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (f.mFragmentId == id) {
                return f;
            }
        }
        return null;
    }

    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            Fragment f = mAdded.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            Fragment f = mActive.get(i);
            if (tag.equals(f.mTag)) {
                return f;
            }
        }
        return null;
    }

    // ---- transactions

    void enqueue(FragmentTransaction transaction) {
        // After destruction a transaction is dropped silently here; the library throws
        // IllegalStateException for a commit that does not allow state loss, and also rejects
        // commits after onSaveInstanceState, which is not checked here.
        if (mDestroyed) {
            return;
        }
        mPending.add(transaction);
        mHandler.removeCallbacks(mExecCommit);
        mHandler.post(mExecCommit);
    }

    void executeNow(FragmentTransaction transaction) {
        execPendingActions();
        // Nested immediate execution is allowed here; the library throws IllegalStateException
        // when a transaction is executed immediately while others are already executing.
        boolean wasExecuting = mExecuting;
        mExecuting = true;
        try {
            transaction.executeOps();
        } finally {
            mExecuting = wasExecuting;
        }
    }

    boolean execPendingActions() {
        // A re-entrant call just returns false here; the library throws IllegalStateException when
        // pending transactions are executed while it is already executing.
        if (mExecuting || mDestroyed) {
            return false;
        }
        boolean didSomething = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                ArrayList<FragmentTransaction> batch = new ArrayList<>(mPending);
                mPending.clear();
                for (FragmentTransaction transaction : batch) {
                    transaction.executeOps();
                }
                didSomething = true;
            }
        } finally {
            mExecuting = false;
        }
        for (Fragment f : new ArrayList<>(mActive)) {
            if (f.mChildFragmentManager != null) {
                didSomething |= f.mChildFragmentManager.execPendingActions();
            }
        }
        return didSomething;
    }

    void addFragment(Fragment f) {
        if (mAdded.contains(f)) {
            throw new IllegalStateException("Fragment already added: " + f);
        }
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        mAdded.add(f);
        f.mAdded = true;
        f.mDetached = false;
        f.mFragmentManager = this;
        moveToState(f, mCurState);
    }

    void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f, Fragment.INITIALIZING);
        mActive.remove(f);
    }

    void detachFragment(Fragment f) {
        if (f.mDetached) {
            return;
        }
        f.mDetached = true;
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f, Fragment.CREATED);
    }

    void attachFragment(Fragment f) {
        if (!f.mDetached) {
            return;
        }
        f.mDetached = false;
        if (!mAdded.contains(f)) {
            mAdded.add(f);
        }
        f.mAdded = true;
        moveToState(f, mCurState);
    }

    // ---- lifecycle

    void moveToState(Fragment f, int newState) {
        if (f.mDetached) {
            newState = Math.min(newState, Fragment.CREATED);
        } else if (!f.mAdded) {
            newState = Fragment.INITIALIZING;
        }
        while (f.mState < newState) {
            switch (f.mState) {
                case Fragment.INITIALIZING:
                    f.mHost = mHost;
                    f.mParentFragment = mParent;
                    f.mFragmentManager = this;
                    f.onAttach((Context) mHost);
                    // Every lifecycle callback gets a null Bundle here, so no saved fragment state
                    // is ever restored, unlike the library.
                    f.onCreate(null);
                    f.mState = Fragment.CREATED;
                    if (f.mFromLayout) {
                        createView(f, null);
                    }
                    break;
                case Fragment.CREATED:
                    if (!f.mFromLayout) {
                        ViewGroup container = null;
                        if (f.mContainerId != 0) {
                            container = findContainer(f.mContainerId);
                            if (container == null) {
                                throw new IllegalArgumentException("No view found for id 0x"
                                        + Integer.toHexString(f.mContainerId) + " for fragment " + f);
                            }
                        }
                        createView(f, container);
                    }
                    f.onActivityCreated(null);
                    f.mState = Fragment.ACTIVITY_CREATED;
                    dispatchChild(f);
                    break;
                case Fragment.ACTIVITY_CREATED:
                    f.onStart();
                    f.mState = Fragment.STARTED;
                    dispatchChild(f);
                    break;
                case Fragment.STARTED:
                    f.onResume();
                    f.mState = Fragment.RESUMED;
                    dispatchChild(f);
                    break;
                default:
                    return;
            }
        }
        while (f.mState > newState) {
            switch (f.mState) {
                case Fragment.RESUMED:
                    dispatchChild(f, Fragment.STARTED);
                    f.onPause();
                    f.mState = Fragment.STARTED;
                    break;
                case Fragment.STARTED:
                    dispatchChild(f, Fragment.ACTIVITY_CREATED);
                    f.onStop();
                    f.mState = Fragment.ACTIVITY_CREATED;
                    break;
                case Fragment.ACTIVITY_CREATED:
                    dispatchChild(f, Fragment.CREATED);
                    f.onDestroyView();
                    if (f.mView != null && f.mView.getParent() instanceof ViewGroup) {
                        ((ViewGroup) f.mView.getParent()).removeView(f.mView);
                    }
                    f.mView = null;
                    f.mContainer = null;
                    f.mLayoutInflater = null;
                    f.mState = Fragment.CREATED;
                    break;
                case Fragment.CREATED:
                    dispatchChild(f, Fragment.INITIALIZING);
                    f.onDestroy();
                    f.onDetach();
                    f.mChildFragmentManager = null;
                    f.mHost = null;
                    f.mParentFragment = null;
                    f.mState = Fragment.INITIALIZING;
                    break;
                default:
                    return;
            }
        }
    }

    private void createView(Fragment f, ViewGroup container) {
        LayoutInflater inflater = f.onGetLayoutInflater(null);
        f.mLayoutInflater = inflater;
        View view = f.onCreateView(inflater, container, null);
        f.mView = view;
        f.mContainer = container;
        if (view != null) {
            if (container != null) {
                container.addView(view);
            }
            f.onViewCreated(view, null);
        }
    }

    private ViewGroup findContainer(int id) {
        View v;
        if (mParent != null) {
            v = mParent.mView != null ? mParent.mView.findViewById(id) : null;
        } else {
            v = mHost.findViewById(id);
        }
        return v instanceof ViewGroup ? (ViewGroup) v : null;
    }

    private void dispatchChild(Fragment f) {
        dispatchChild(f, f.mState);
    }

    private void dispatchChild(Fragment f, int state) {
        if (f.mChildFragmentManager != null) {
            f.mChildFragmentManager.moveAllToState(state);
        }
    }

    void moveAllToState(int state) {
        mCurState = state;
        boolean wasExecuting = mExecuting;
        mExecuting = true;
        try {
            for (Fragment f : new ArrayList<>(mActive)) {
                moveToState(f, state);
            }
        } finally {
            mExecuting = wasExecuting;
        }
        if (state == Fragment.INITIALIZING && mParent == null) {
            mDestroyed = true;
            mPending.clear();
            mHandler.removeCallbacks(mExecCommit);
        } else if (!wasExecuting) {
            execPendingActions();
        }
    }

    /** A fragment declared with a fragment tag in a layout; returns the view the tag inflates to. */
    View onCreateView(View parent, String className, int id, String tag, Context context) {
        int containerId = parent != null ? parent.getId() : 0;
        // Unlike the library, nothing is thrown when the tag has no id, no tag and no parent with
        // an id, or when its id or tag matches a fragment already placed by another fragment tag
        // in the same layout; such a match is reused.
        Fragment f = id != View.NO_ID ? findFragmentById(id) : null;
        if (f == null && tag != null) {
            f = findFragmentByTag(tag);
        }
        if (f == null) {
            f = Fragment.instantiate(context, className);
            f.mFromLayout = true;
            f.mFragmentId = id != View.NO_ID ? id : containerId;
            f.mContainerId = containerId;
            f.mTag = tag;
            if (!mActive.contains(f)) {
                mActive.add(f);
            }
            mAdded.add(f);
            f.mAdded = true;
            f.mFragmentManager = this;
        }
        moveToState(f, Math.max(mCurState, Fragment.CREATED));
        if (f.mView == null) {
            throw new IllegalStateException("Fragment " + className + " did not create a view.");
        }
        if (id != View.NO_ID) {
            f.mView.setId(id);
        }
        if (f.mView.getTag() == null) {
            f.mView.setTag(tag);
        }
        return f.mView;
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onLowMemory();
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchLowMemory();
            }
        }
    }

    void dispatchTrimMemory(int level) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onTrimMemory(level);
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchTrimMemory(level);
            }
        }
    }

    void dispatchConfigurationChanged(android.content.res.Configuration newConfig) {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.onConfigurationChanged(newConfig);
            if (f.mChildFragmentManager != null) {
                f.mChildFragmentManager.dispatchConfigurationChanged(newConfig);
            }
        }
    }
}
