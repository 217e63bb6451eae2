/*
 * Stand-in for the support library's v4 FragmentStatePagerAdapter: each page is a fragment added
 * to the pager (its container) through a FragmentManager; a page that leaves the pager's range is
 * removed and destroyed, and getItem builds it again when it comes back. Saved fragment state is
 * not kept. Written from this app's calls.
 */
package android.support.v4.app;

import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends FragmentPagerBase {

    private final ArrayList<Fragment> mFragments = new ArrayList<>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        super(fm);
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (position < mFragments.size() && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        FragmentTransaction transaction = transaction();
        Fragment fragment = getItem(position);
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        // The library also calls setMenuVisibility(false) here; this stub sets only the hint.
        hideUnlessPrimary(fragment);
        mFragments.set(position, fragment);
        transaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        FragmentTransaction transaction = transaction();
        int index = mFragments.indexOf(object);
        if (index >= 0) {
            mFragments.set(index, null);
        }
        transaction.remove((Fragment) object);
    }
}
