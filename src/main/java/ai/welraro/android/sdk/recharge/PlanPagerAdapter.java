/*
 * Sorts recharge plans into seven category buckets and serves one BrowsePlanFragment per bucket as
 * the pages of a pager. addPlan skips expired plans and files the rest by their category string.
 * getItem sorts the requested bucket by amount and wraps it in a new fragment, and getPageTitle
 * returns the matching tab label for the same position. Because each fragment copies its bucket
 * when it is created, plans must be added, and roaming duplicates removed, before the pager builds
 * its pages.
 */
package ai.welraro.android.sdk.recharge;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

class PlanPagerAdapter extends FragmentPagerAdapter {
    private List<RechargePlan> topupPlans;
    private List<RechargePlan> fullTalkTimePlans;
    private List<RechargePlan> roamingPlans;
    private List<RechargePlan> dataPlans3g4g;
    private List<RechargePlan> dataPlans2g;
    private List<RechargePlan> smsPlans;
    private List<RechargePlan> specialPlans;

    /**
     * Orders plans by ascending amount by returning only the sign of the comparison: amounts 20
     * and 10 give 1, 10 and 20 give -1, and equal amounts give 0.
     */
    private Comparator<RechargePlan> byAmount = new Comparator<RechargePlan>() {
        @Override
        public int compare(RechargePlan plan1, RechargePlan plan2) {
            final int plan1Amount = plan1.getAmount();
            final int plan2Amount = plan2.getAmount();
            return plan1Amount > plan2Amount ? 1 : plan1Amount < plan2Amount ? -1 : 0;
        }
    };

    PlanPagerAdapter(FragmentManager fm) {
        super(fm);
        topupPlans = new ArrayList<>();
        fullTalkTimePlans = new ArrayList<>();
        roamingPlans = new ArrayList<>();
        dataPlans3g4g = new ArrayList<>();
        dataPlans2g = new ArrayList<>();
        smsPlans = new ArrayList<>();
        specialPlans = new ArrayList<>();
    }

    void addPlan(RechargePlan plan) {
        if (!plan.isExpired()) {
            // Categories not listed here are dropped without notice, and both "4G/3G" and "3G" go
            // into the same bucket. A null category would throw a NullPointerException, because a
            // string switch cannot match null.
            switch (plan.getCategory()) {
                case "2G":
                    dataPlans2g.add(plan);
                    break;
                case "4G/3G":
                    dataPlans3g4g.add(plan);
                    break;
                case "3G":
                    dataPlans3g4g.add(plan);
                    break;
                case "Topup":
                    topupPlans.add(plan);
                    break;
                case "Full Talktime":
                    fullTalkTimePlans.add(plan);
                    break;
                case "Roaming":
                    roamingPlans.add(plan);
                    break;
                case "SMS":
                    smsPlans.add(plan);
                    break;
                case "Special":
                    specialPlans.add(plan);
                    break;
            }
        }
    }

    @Override
    public Fragment getItem(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Each bucket is sorted in place every time its page is created, so the fragment
                // receives its plans cheapest first.
                Collections.sort(dataPlans2g, byAmount);
                fragment = BrowsePlanFragment.newInstance(dataPlans2g);
                break;
            case 1:
                Collections.sort(dataPlans3g4g, byAmount);
                fragment = BrowsePlanFragment.newInstance(dataPlans3g4g);
                break;
            case 2:
                Collections.sort(topupPlans, byAmount);
                fragment = BrowsePlanFragment.newInstance(topupPlans);
                break;
            case 3:
                Collections.sort(fullTalkTimePlans, byAmount);
                fragment = BrowsePlanFragment.newInstance(fullTalkTimePlans);
                break;
            case 4:
                Collections.sort(roamingPlans, byAmount);
                fragment = BrowsePlanFragment.newInstance(roamingPlans);
                break;
            case 5:
                Collections.sort(smsPlans, byAmount);
                fragment = BrowsePlanFragment.newInstance(smsPlans);
                break;
            case 6:
                Collections.sort(specialPlans, byAmount);
                fragment = BrowsePlanFragment.newInstance(specialPlans);
                break;
        }
        // Positions outside 0 to 6 return null; getCount limits the pager to exactly these seven
        // cases.
        return fragment;
    }

    /**
     * Compares each roaming plan only with the one just before it and drops the later plan when
     * the amounts are equal. For amounts 10,10,10,20 the result is 10,20, but 10,20,10 is left
     * unchanged because the two 10s are not next to each other.
     */
    void removeDuplicateRoamingPlans() {
        for (int i = 1; i < roamingPlans.size(); i++) {
            if (roamingPlans.get(i - 1).getAmount() == roamingPlans.get(i).getAmount()) {
                roamingPlans.remove(i);
                // Steps back after a removal so that the element that moved into slot i is
                // compared with its new neighbour and is not skipped.
                i--;
            }
        }
    }

    @Override
    public int getCount() {
        // Must equal the number of cases in getItem and getPageTitle, otherwise pages would be
        // null or would have no title.
        return 7;
    }

    @Override
    public CharSequence getPageTitle(int position) {
        String title;
        switch (position){
            case 0:
                title = "2G Data";
                break;
            case 1:
                title = "3G/4G Data";
                break;
            case 2:
                title = "Top up";
                break;
            case 3:
                title = "Full talk time";
                break;
            case 4:
                title = "Roaming";
                break;
            case 5:
                title = "SMS";
                break;
            case 6:
                title = "Special";
                break;
            default:
                title = "";
        }
        return title;
    }
}
