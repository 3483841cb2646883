// Stand-in for the support-v13 pager adapter over framework fragments (that library is not served).
// Each page is a fresh fragment from getItem(int); pages that leave the pager are removed.
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

/**
 * Pages are not restored after the pager is rebuilt, since saveState and restoreState are not
 * overridden; the support library saves each fragment's state in destroyItem and hands it back to
 * the rebuilt page.
 */
public abstract class FragmentStatePagerAdapter extends PagerAdapter {
    private final FragmentManager manager;
    private FragmentTransaction transaction;

    public FragmentStatePagerAdapter(FragmentManager fragmentManager) {
        manager = fragmentManager;
    }

    /** The fragment shown on the given page. */
    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // This always calls getItem, even when the page's fragment is still attached; the support
        // library returns the fragment it already holds for that position.
        Fragment fragment = getItem(position);
        pending().add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        pending().remove((Fragment) object);
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (transaction != null) {
            transaction.commitAllowingStateLoss();
            transaction = null;
            manager.executePendingTransactions();
        }
    }

    private FragmentTransaction pending() {
        if (transaction == null) {
            transaction = manager.beginTransaction();
        }
        return transaction;
    }
}
