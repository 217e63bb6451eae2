/*
 * Part of the stand-in for the support library's v4 fragment pager adapters: what
 * FragmentPagerAdapter and FragmentStatePagerAdapter share (one transaction per pager update,
 * the primary page's visible hint, the fragment's view as the page). Written from this app's calls.
 */
package android.support.v4.app;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

abstract class FragmentPagerBase extends PagerAdapter {

    final FragmentManager mManager;
    private FragmentTransaction mTransaction;
    private Fragment mPrimary;

    FragmentPagerBase(FragmentManager fm) {
        mManager = fm;
    }

    /** The transaction of the pager update under way. */
    FragmentTransaction transaction() {
        if (mTransaction == null) {
            mTransaction = mManager.beginTransaction();
        }
        return mTransaction;
    }

    /** A page that is not the shown one starts hidden from the user. */
    void hideUnlessPrimary(Fragment fragment) {
        if (fragment != mPrimary) {
            fragment.setUserVisibleHint(false);
        }
    }

    @Override
    public void startUpdate(ViewGroup container) {
        if (container.getId() == View.NO_ID) {
            throw new IllegalStateException("ViewPager with adapter " + this + " requires a view id");
        }
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        Fragment fragment = (Fragment) object;
        if (fragment != mPrimary) {
            if (mPrimary != null) {
                // Unlike the library, which also calls setMenuVisibility with the hint, only the
                // hint changes here.
                mPrimary.setUserVisibleHint(false);
            }
            if (fragment != null) {
                fragment.setUserVisibleHint(true);
            }
            mPrimary = fragment;
        }
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mTransaction != null) {
            mTransaction.commitAllowingStateLoss();
            mTransaction = null;
            mManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}
