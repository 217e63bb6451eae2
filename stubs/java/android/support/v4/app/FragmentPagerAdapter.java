/*
 * Stand-in for the support library's v4 FragmentPagerAdapter: each page is a fragment added to
 * the pager (its container) through a FragmentManager; a page that leaves the pager's range is
 * only detached (view destroyed, fragment kept) and is attached again when it comes back.
 * Written from this app's calls.
 */
package android.support.v4.app;

import android.view.ViewGroup;

public abstract class FragmentPagerAdapter extends FragmentPagerBase {

    public FragmentPagerAdapter(FragmentManager fm) {
        super(fm);
    }

    /** The fragment for a position; called only when the manager holds none for it yet. */
    public abstract Fragment getItem(int position);

    public long getItemId(int position) {
        return position;
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        // The library's tag starts "android:switcher:" instead, so its tags don't match these.
        String tag = "pager:" + container.getId() + ":" + getItemId(position);
        Fragment fragment = mManager.findFragmentByTag(tag);
        if (fragment != null) {
            transaction().attach(fragment);
        } else {
            fragment = getItem(position);
            transaction().add(container.getId(), fragment, tag);
        }
        hideUnlessPrimary(fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        transaction().detach((Fragment) object);
    }
}
