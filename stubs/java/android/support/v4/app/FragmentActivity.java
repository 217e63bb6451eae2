/*
 * Stand-in for the support library's v4 FragmentActivity: a platform Activity that owns a
 * support FragmentManager and drives it from its own lifecycle, pops the fragment back stack on
 * back, and hands activity results to the fragment that asked for them. Written from this app's
 * calls and from what the served image-loading jar calls on it (getSupportFragmentManager).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseArray;

public class FragmentActivity extends Activity {

    private final FragmentManager mFragments = new FragmentManager(this);
    // Fragments waiting for an activity result, by the slot kept in the request code's high bits.
    private final SparseArray<Fragment> mResultFragments = new SparseArray<>();
    private int mNextResultSlot = 1;

    public FragmentManager getSupportFragmentManager() {
        return mFragments;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Fragments are not saved or restored with the Bundle here, unlike the support library,
        // which recreates them when the activity is recreated.
        mFragments.setState(FragmentManager.CREATED);
    }

    @Override
    protected void onStart() {
        super.onStart();
        mFragments.setState(FragmentManager.ACTIVITY_CREATED);
        mFragments.executePendingTransactions();
        mFragments.setState(FragmentManager.STARTED);
    }

    @Override
    protected void onPostResume() {
        super.onPostResume();
        mFragments.executePendingTransactions();
        mFragments.setState(FragmentManager.RESUMED);
    }

    @Override
    protected void onPause() {
        super.onPause();
        mFragments.setState(FragmentManager.STARTED);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mFragments.setState(FragmentManager.ACTIVITY_CREATED);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        mFragments.destroy();
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        mFragments.dispatchLowMemory();
    }

    /** Back first undoes the last fragment transaction put on the back stack. */
    @Override
    public void onBackPressed() {
        if (!mFragments.popBackStackImmediate()) {
            super.onBackPressed();
        }
    }

    /** Started by Fragment.startActivity / startActivityForResult. */
    public void startActivityFromFragment(Fragment fragment, Intent intent, int requestCode) {
        if (requestCode == -1) {
            startActivityForResult(intent, -1);
            return;
        }
        if ((requestCode & 0xffff0000) != 0) {
            throw new IllegalArgumentException("Can only use lower 16 bits for requestCode");
        }
        int slot = mNextResultSlot;
        mNextResultSlot = mNextResultSlot >= 0x7fff ? 1 : mNextResultSlot + 1;
        mResultFragments.put(slot, fragment);
        startActivityForResult(intent, (slot << 16) + requestCode);
    }

    /** A result for a fragment goes to that fragment with its own request code. */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        int slot = requestCode >> 16;
        if (slot != 0) {
            Fragment fragment = mResultFragments.get(slot);
            mResultFragments.remove(slot);
            if (fragment != null && fragment.mActivity == this) {
                fragment.onActivityResult(requestCode & 0xffff, resultCode, data);
            }
            return;
        }
        super.onActivityResult(requestCode, resultCode, data);
    }
}
