/*
 * Stand-in for the support library's v4 Fragment: a piece of an activity's screen with its own
 * lifecycle, driven by a FragmentManager (see FragmentManager for the states). Written from this
 * app's calls and from what the served image-loading jar calls on it (getActivity() returning
 * FragmentActivity, getParentFragment, getChildFragmentManager, onAttach(Activity), onStart,
 * onStop, onDestroy, onDetach, onLowMemory).
 */
package android.support.v4.app;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

public class Fragment {

    // Lifecycle position, one of FragmentManager's state constants.
    int mState = FragmentManager.INITIALIZING;
    // The manager this fragment was last added to; kept while the fragment is active there.
    FragmentManager mFragmentManager;
    // Set while attached (from onAttach until onDetach).
    FragmentActivity mActivity;
    Fragment mParentFragment;
    FragmentManager mChildFragmentManager;

    int mContainerId;
    String mTag;
    boolean mAdded;
    boolean mDetached;
    boolean mHidden;
    // How many transactions on the back stack still refer to this fragment.
    int mBackStackNesting;

    View mView;
    ViewGroup mContainer;
    Bundle mArguments;

    public Fragment() {
    }

    // ---------------------------------------------------------------- arguments and hosting

    public void setArguments(Bundle args) {
        mArguments = args;
    }

    public final Bundle getArguments() {
        return mArguments;
    }

    public final FragmentActivity getActivity() {
        return mActivity;
    }

    public final Resources getResources() {
        return requireActivity().getResources();
    }

    public final String getString(int resId) {
        return getResources().getString(resId);
    }

    public final FragmentManager getFragmentManager() {
        return mFragmentManager;
    }

    public final FragmentManager getChildFragmentManager() {
        if (mChildFragmentManager == null) {
            mChildFragmentManager = new FragmentManager(this);
            mChildFragmentManager.setState(mState);
        }
        return mChildFragmentManager;
    }

    public final Fragment getParentFragment() {
        return mParentFragment;
    }

    public View getView() {
        return mView;
    }

    public final boolean isAdded() {
        return mActivity != null && mAdded;
    }

    /** Added, not hidden, and its view is in a window and visible. */
    public final boolean isVisible() {
        return isAdded() && !mHidden && mView != null && mView.getWindowToken() != null
                && mView.getVisibility() == View.VISIBLE;
    }

    /** Pager adapters tell a page whether it is the one the user sees. */
    public void setUserVisibleHint(boolean isVisibleToUser) {
    }

    // ---------------------------------------------------------------- starting activities

    public void startActivity(Intent intent) {
        requireActivity().startActivityFromFragment(this, intent, -1);
    }

    /** The result comes back to this fragment's onActivityResult with the same request code. */
    public void startActivityForResult(Intent intent, int requestCode) {
        requireActivity().startActivityFromFragment(this, intent, requestCode);
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    // ---------------------------------------------------------------- lifecycle callbacks

    public void onAttach(Context context) {
        if (context instanceof Activity) {
            onAttach((Activity) context);
        }
    }

    public void onAttach(Activity activity) {
    }

    public void onCreate(Bundle savedInstanceState) {
    }

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return null;
    }

    public void onViewCreated(View view, Bundle savedInstanceState) {
    }

    public void onActivityCreated(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onHiddenChanged(boolean hidden) {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroyView() {
    }

    public void onDestroy() {
    }

    public void onDetach() {
    }

    public void onLowMemory() {
    }

    // ---------------------------------------------------------------- driven by FragmentManager

    private FragmentActivity requireActivity() {
        if (mActivity == null) {
            throw new IllegalStateException("Fragment " + this + " not attached to Activity");
        }
        return mActivity;
    }

    void performAttach(FragmentManager manager) {
        mActivity = manager.getActivity();
        mParentFragment = manager.mParent;
        onAttach((Context) mActivity);
    }

    void performCreate() {
        // Saved state is always null in this stub, because nothing is saved or restored, whereas
        // the support library passes the Bundle kept from before the activity was recreated to
        // onCreate, onCreateView, onViewCreated and onActivityCreated.
        onCreate(null);
        mState = FragmentManager.CREATED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.setState(FragmentManager.CREATED);
        }
    }

    void performCreateView(LayoutInflater inflater, ViewGroup container) {
        mContainer = container;
        mView = onCreateView(inflater, container, null);
        if (mView != null) {
            if (container != null) {
                container.addView(mView);
            }
            if (mHidden) {
                mView.setVisibility(View.GONE);
            }
            onViewCreated(mView, null);
        }
    }

    void performActivityCreated() {
        onActivityCreated(null);
        mState = FragmentManager.ACTIVITY_CREATED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.setState(FragmentManager.ACTIVITY_CREATED);
        }
    }

    void performStart() {
        // Overrides of these callbacks that skip the super call pass unnoticed here, whereas the
        // support library throws SuperNotCalledException for them.
        onStart();
        mState = FragmentManager.STARTED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.executePendingTransactions();
            mChildFragmentManager.setState(FragmentManager.STARTED);
        }
    }

    void performResume() {
        onResume();
        mState = FragmentManager.RESUMED;
        if (mChildFragmentManager != null) {
            mChildFragmentManager.executePendingTransactions();
            mChildFragmentManager.setState(FragmentManager.RESUMED);
        }
    }

    void performPause() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.setState(FragmentManager.STARTED);
        }
        onPause();
        mState = FragmentManager.STARTED;
    }

    void performStop() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.setState(FragmentManager.ACTIVITY_CREATED);
        }
        onStop();
        mState = FragmentManager.ACTIVITY_CREATED;
    }

    void performDestroyView() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.setState(FragmentManager.CREATED);
        }
        onDestroyView();
        if (mView != null && mContainer != null) {
            mContainer.removeView(mView);
        }
        mView = null;
        mContainer = null;
        mState = FragmentManager.CREATED;
    }

    void performDestroy() {
        if (mChildFragmentManager != null) {
            mChildFragmentManager.destroy();
        }
        onDestroy();
        onDetach();
        mChildFragmentManager = null;
        mActivity = null;
        mParentFragment = null;
        mState = FragmentManager.INITIALIZING;
    }

    void performLowMemory() {
        onLowMemory();
        if (mChildFragmentManager != null) {
            mChildFragmentManager.dispatchLowMemory();
        }
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder(getClass().getSimpleName());
        sb.append('{').append(Integer.toHexString(System.identityHashCode(this)));
        if (mContainerId != 0) {
            sb.append(" id=0x").append(Integer.toHexString(mContainerId));
        }
        if (mTag != null) {
            sb.append(' ').append(mTag);
        }
        return sb.append('}').toString();
    }
}
