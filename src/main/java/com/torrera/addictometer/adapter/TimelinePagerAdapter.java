/*
 * Gives a ViewPager ScreenUsageFragment pages, one per period counting back from the current one,
 * with the period type fixed when the adapter is built.
 */
package com.torrera.addictometer.adapter;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import com.torrera.addictometer.ui.usage.ScreenUsageFragment;
import com.torrera.addictometer.d.period.MonthPeriod;
import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.Period;
import com.torrera.addictometer.d.period.WeekPeriod;

public class TimelinePagerAdapter extends FragmentStatePagerAdapter {
    private Class<? extends Period> periodClass;

    public TimelinePagerAdapter(FragmentManager fragmentManager, Class<? extends Period> periodClass) {
        super(fragmentManager);
        this.periodClass = periodClass;
    }

    // Page i shows the period i steps back from the current one.
    @Override
    public Fragment getItem(int i) {
        // The period class is matched by exact class, and any other class falls through to
        // MonthRange. Example: page 2 with MonthPeriod builds new MonthPeriod(-2).
        if (this.periodClass == WeekPeriod.class) {
            return ScreenUsageFragment.newInstance(new WeekPeriod(-i));
        }
        if (this.periodClass == MonthPeriod.class) {
            return ScreenUsageFragment.newInstance(new MonthPeriod(-i));
        }
        return ScreenUsageFragment.newInstance(new MonthRange(-i));
    }

    @Override
    public int getCount() {
        // Ten pages, with offsets from 0 down to -9.
        return 10;
    }
}
