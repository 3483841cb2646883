package com.torrera.addictometer.adapter;

import android.app.Fragment;
import android.app.FragmentManager;

import com.torrera.addictometer.fragments.usage.UsageFragment;
import com.torrera.addictometer.d.period.MonthPeriod;
import com.torrera.addictometer.d.period.MonthRange;
import com.torrera.addictometer.d.period.Period;
import com.torrera.addictometer.d.period.WeekPeriod;

public class NamedTimelinePagerAdapter extends android.support.b.a.e {
    private String groupId;
    private Class<? extends Period> fragmentClass;

    public NamedTimelinePagerAdapter(FragmentManager fragmentManager, String str, Class<? extends Period> cls) {
        super(fragmentManager);
        this.groupId = str;
        this.fragmentClass = cls;
    }

    // Page i shows the period i steps back from the current one.
    @Override
    public Fragment a(int i) {
        if (this.fragmentClass == WeekPeriod.class) {
            // Offsets are negative, so page 0 is the current week and page 9 is nine weeks back.
            return UsageFragment.newInstance(this.groupId, new WeekPeriod(-i));
        }
        if (this.fragmentClass == MonthPeriod.class) {
            return UsageFragment.newInstance(this.groupId, new MonthPeriod(-i));
        }
        // The class is compared exactly with ==. Any other class, including subclasses of the two
        // above, gets MonthRange.
        return UsageFragment.newInstance(this.groupId, new MonthRange(-i));
    }

    @Override
    public int b() {
        // Ten pages, offsets 0 to -9.
        return 10;
    }
}
