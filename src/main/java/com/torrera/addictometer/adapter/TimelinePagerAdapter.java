package com.torrera.addictometer.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.torrera.addictometer.ui.usage.ScreenUsageFragment;
import com.torrera.addictometer.d.period.MonthPeriod;
import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.Period;
import com.torrera.addictometer.d.period.WeekPeriod;

public class TimelinePagerAdapter extends android.support.b.a.e {
    private Class<? extends Period> fragmentClass;

    public TimelinePagerAdapter(FragmentManager fragmentManager, Class<? extends Period> cls) {
        super(fragmentManager);
        this.fragmentClass = cls;
    }

    // Page i shows the period i steps back from the current one.
    @Override
    public Fragment a(int i) {
        if (this.fragmentClass == WeekPeriod.class) {
            // Offsets are negative, so page 0 is the current period and page 9 is nine periods
            // back.
            return ScreenUsageFragment.newInstance(new WeekPeriod(-i));
        }
        if (this.fragmentClass == MonthPeriod.class) {
            return ScreenUsageFragment.newInstance(new MonthPeriod(-i));
        }
        // The class is compared exactly with ==. Any other class gets MonthRange.
        return ScreenUsageFragment.newInstance(new MonthRange(-i));
    }

    @Override
    public int b() {
        // Ten pages, offsets 0 to -9.
        return 10;
    }
}
