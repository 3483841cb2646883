/*
 * Gives a ViewPager UsageFragment pages for one package, one page per period counting back from
 * the current one. The period type is fixed when the adapter is built.
 */
package com.torrera.addictometer.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.torrera.addictometer.fragments.usage.UsageFragment;
import com.torrera.addictometer.d.period.MonthPeriod;
import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.Period;
import com.torrera.addictometer.d.period.WeekPeriod;

public class NamedTimelinePagerAdapter extends FragmentStatePagerAdapter {
    private String packageName;
    private Class<? extends Period> periodClass;

    public NamedTimelinePagerAdapter(FragmentManager fragmentManager, String packageName, Class<? extends Period> periodClass) {
        super(fragmentManager);
        this.packageName = packageName;
        this.periodClass = periodClass;
    }

    // Page i shows the period i steps back from the current one.
    @Override
    public Fragment getItem(int i) {
        // The period class is matched by exact class. Any other class, including null, falls
        // through to MonthRange. Example: page 3 with WeekPeriod builds new WeekPeriod(-3).
        if (this.periodClass == WeekPeriod.class) {
            return UsageFragment.newInstance(this.packageName, new WeekPeriod(-i));
        }
        if (this.periodClass == MonthPeriod.class) {
            return UsageFragment.newInstance(this.packageName, new MonthPeriod(-i));
        }
        return UsageFragment.newInstance(this.packageName, new MonthRange(-i));
    }

    @Override
    public int getCount() {
        // Ten pages, with offsets from 0 down to -9.
        return 10;
    }
}
