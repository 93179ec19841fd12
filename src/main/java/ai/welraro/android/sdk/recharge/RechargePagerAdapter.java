/*
 * Builds the three pages of a recharge pager: page 0 is a RechargeFragment2, and pages 1 and 2 are
 * RechargeFragment instances for types 1 and 2. Each of those two gets the stored transaction only
 * when its type matches. Pages created or restored through instantiateItem go into a weak,
 * position-keyed cache that destroyItem clears. setTransaction affects only pages built after it,
 * because FragmentPagerAdapter calls getItem only when no fragment exists yet for a position.
 */
package ai.welraro.android.sdk.recharge;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.util.SparseArray;
import android.view.ViewGroup;

import java.lang.ref.WeakReference;

class RechargePagerAdapter extends FragmentPagerAdapter {

    private Transaction transaction;
    private int transactionType;
    /**
     * Weak references let a fragment be garbage collected once the FragmentManager drops it, so
     * the cache never keeps a page alive.
     */
    private final SparseArray<WeakReference<? extends Fragment>> fragmentCache =
            new SparseArray<>(3);

    RechargePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    void setTransaction(Transaction transaction, int transactionType) {
        this.transaction = transaction;
        this.transactionType = transactionType;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        Fragment fragment = (Fragment) super.instantiateItem(container, position);
        fragmentCache.put(position, new WeakReference<>(fragment));
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        fragmentCache.remove(position);
        super.destroyItem(container, position, object);
    }

    Fragment getFragment(int i) {
        WeakReference<? extends Fragment> fragmentWeakReference = fragmentCache.get(i);
        // Null means the position was never instantiated, was destroyed, or its fragment has been
        // collected.
        return fragmentWeakReference != null ?  fragmentWeakReference.get() : null;
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                fragment = RechargeFragment2.newInstance();
                break;
            case 1:
                // With transactionType 2, page 1 gets null and page 2 gets the transaction.
                fragment = RechargeFragment.newInstance(1, transactionType == 1 ? transaction : null);
                break;
            case 2:
                fragment = RechargeFragment.newInstance(2, transactionType == 2 ? transaction : null);
                break;
        }
        return fragment;
    }

    @Override
    public int getCount() {
        return 3;
    }
}
