/*
 * Stand-in for the support library's v4 FragmentManager: holds the fragments of one activity (or,
 * as a child manager, of one fragment), runs committed transactions on the main looper, keeps
 * the back stack and moves every fragment through its lifecycle as its host moves.
 * Written from this app's calls and from what the served image-loading jar calls on it
 * (beginTransaction, findFragmentByTag).
 *
 * States, in order: INITIALIZING (not attached), CREATED (attached, onCreate done, no view),
 * ACTIVITY_CREATED (view made and put in its container), STARTED, RESUMED. A fragment goes up
 * to the host's state, or to CREATED at most while detached or while only the back stack keeps
 * it after a remove; a removed fragment no back stack entry refers to goes down to
 * INITIALIZING (onDestroyView, onDestroy, onDetach) and is forgotten.
 */
package android.support.v4.app;

import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class FragmentManager {

    static final int INITIALIZING = 0;
    static final int CREATED = 1;
    static final int ACTIVITY_CREATED = 2;
    static final int STARTED = 3;
    static final int RESUMED = 4;

    private final FragmentActivity mActivity;
    // Non-null for a child manager: the fragment whose view holds these fragments.
    final Fragment mParent;

    private int mState = INITIALIZING;
    private final ArrayList<Fragment> mAdded = new ArrayList<>();
    // Added, detached, or removed but still held by the back stack.
    private final ArrayList<Fragment> mActive = new ArrayList<>();
    private final ArrayList<Runnable> mPending = new ArrayList<>();
    private final ArrayList<FragmentTransaction> mBackStack = new ArrayList<>();
    private int mNextBackStackIndex;
    private boolean mExecuting;
    private boolean mPosted;
    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Runnable mExecuteRunnable = new Runnable() {
        @Override
        public void run() {
            mPosted = false;
            executePendingTransactions();
        }
    };

    FragmentManager(FragmentActivity activity) {
        mActivity = activity;
        mParent = null;
    }

    FragmentManager(Fragment parent) {
        mActivity = null;
        mParent = parent;
    }

    FragmentActivity getActivity() {
        return mParent != null ? mParent.mActivity : mActivity;
    }

    // ---------------------------------------------------------------- public API

    public FragmentTransaction beginTransaction() {
        return new FragmentTransaction(this);
    }

    /** The added fragment with this tag, else one kept detached or by the back stack. */
    public Fragment findFragmentByTag(String tag) {
        if (tag == null) {
            return null;
        }
        for (int i = mAdded.size() - 1; i >= 0; i--) {
            if (tag.equals(mAdded.get(i).mTag)) {
                return mAdded.get(i);
            }
        }
        for (int i = mActive.size() - 1; i >= 0; i--) {
            if (tag.equals(mActive.get(i).mTag)) {
                return mActive.get(i);
            }
        }
        return null;
    }

    /** Runs the committed transactions now instead of on the next main-looper turn. */
    public boolean executePendingTransactions() {
        // The support library throws IllegalStateException on such a recursive entry and also when
        // called off the main thread; this stub returns false in the first case and does not check
        // the thread at all.
        if (mExecuting) {
            // Called from a fragment callback while running: the running loop picks it up.
            return false;
        }
        boolean did = false;
        mExecuting = true;
        try {
            while (!mPending.isEmpty()) {
                mPending.remove(0).run();
                did = true;
            }
        } finally {
            mExecuting = false;
        }
        return did;
    }

    /** Undoes the last transaction put on the back stack; false when the stack is empty. */
    public boolean popBackStackImmediate() {
        // No state-loss check is made here, whereas the support library throws
        // IllegalStateException when this runs after the activity has saved its instance state;
        // this stub always goes ahead.
        executePendingTransactions();
        boolean popped = popLast();
        executePendingTransactions();
        return popped;
    }

    // ---------------------------------------------------------------- transactions

    int enqueue(final FragmentTransaction transaction) {
        int index = transaction.mAddToBackStack ? mNextBackStackIndex++ : -1;
        enqueue(new Runnable() {
            @Override
            public void run() {
                runTransaction(transaction);
            }
        });
        return index;
    }

    private void enqueue(Runnable action) {
        mPending.add(action);
        if (!mPosted) {
            mPosted = true;
            mHandler.post(mExecuteRunnable);
        }
    }

    private void runTransaction(FragmentTransaction t) {
        for (FragmentTransaction.Op op : t.mOps) {
            Fragment f = op.fragment;
            if (t.mAddToBackStack) {
                f.mBackStackNesting++;
            }
            switch (op.cmd) {
                case FragmentTransaction.ADD:
                    f.mContainerId = op.containerId;
                    if (op.tag != null) {
                        f.mTag = op.tag;
                    }
                    addFragment(f);
                    break;
                case FragmentTransaction.REPLACE: {
                    op.removed = new ArrayList<>();
                    boolean alreadyThere = false;
                    for (Fragment old : new ArrayList<>(mAdded)) {
                        if (old.mContainerId != op.containerId) {
                            continue;
                        }
                        if (old == f) {
                            alreadyThere = true;
                            continue;
                        }
                        op.removed.add(old);
                        if (t.mAddToBackStack) {
                            old.mBackStackNesting++;
                        }
                        removeFragment(old);
                    }
                    op.wasThere = alreadyThere;
                    if (!alreadyThere) {
                        f.mContainerId = op.containerId;
                        addFragment(f);
                    }
                    break;
                }
                case FragmentTransaction.REMOVE:
                    removeFragment(f);
                    break;
                case FragmentTransaction.HIDE:
                    hideFragment(f);
                    break;
                case FragmentTransaction.SHOW:
                    showFragment(f);
                    break;
                case FragmentTransaction.DETACH:
                    detachFragment(f);
                    break;
                case FragmentTransaction.ATTACH:
                    attachFragment(f);
                    break;
                default:
                    break;
            }
        }
        if (t.mAddToBackStack) {
            mBackStack.add(t);
        }
    }

    private boolean popLast() {
        if (mBackStack.isEmpty()) {
            return false;
        }
        FragmentTransaction t = mBackStack.remove(mBackStack.size() - 1);
        for (int i = t.mOps.size() - 1; i >= 0; i--) {
            FragmentTransaction.Op op = t.mOps.get(i);
            Fragment f = op.fragment;
            f.mBackStackNesting--;
            switch (op.cmd) {
                case FragmentTransaction.ADD:
                    removeFragment(f);
                    break;
                case FragmentTransaction.REPLACE:
                    if (op.removed != null) {
                        for (Fragment old : op.removed) {
                            old.mBackStackNesting--;
                        }
                    }
                    if (!op.wasThere) {
                        removeFragment(f);
                    }
                    if (op.removed != null) {
                        for (Fragment old : op.removed) {
                            addFragment(old);
                        }
                    }
                    break;
                case FragmentTransaction.REMOVE:
                    addFragment(f);
                    break;
                case FragmentTransaction.HIDE:
                    showFragment(f);
                    break;
                case FragmentTransaction.SHOW:
                    hideFragment(f);
                    break;
                case FragmentTransaction.DETACH:
                    attachFragment(f);
                    break;
                case FragmentTransaction.ATTACH:
                    detachFragment(f);
                    break;
                default:
                    break;
            }
        }
        return true;
    }

    private void addFragment(Fragment f) {
        f.mFragmentManager = this;
        if (!mActive.contains(f)) {
            mActive.add(f);
        }
        if (!f.mDetached) {
            if (mAdded.contains(f)) {
                throw new IllegalStateException("Fragment already added: " + f);
            }
            mAdded.add(f);
            f.mAdded = true;
        }
        moveToState(f);
    }

    private void removeFragment(Fragment f) {
        mAdded.remove(f);
        f.mAdded = false;
        moveToState(f);
    }

    private void hideFragment(Fragment f) {
        if (!f.mHidden) {
            f.mHidden = true;
            if (f.mView != null) {
                f.mView.setVisibility(View.GONE);
            }
            f.onHiddenChanged(true);
        }
    }

    private void showFragment(Fragment f) {
        if (f.mHidden) {
            f.mHidden = false;
            if (f.mView != null) {
                f.mView.setVisibility(View.VISIBLE);
            }
            f.onHiddenChanged(false);
        }
    }

    private void detachFragment(Fragment f) {
        if (!f.mDetached) {
            f.mDetached = true;
            mAdded.remove(f);
            f.mAdded = false;
            moveToState(f);
        }
    }

    private void attachFragment(Fragment f) {
        if (f.mDetached) {
            f.mDetached = false;
            if (!mAdded.contains(f)) {
                mAdded.add(f);
                f.mAdded = true;
            }
            moveToState(f);
        }
    }

    // ---------------------------------------------------------------- lifecycle

    /** Moves the manager, and with it every fragment it holds, to a host state. */
    void setState(int state) {
        mState = state;
        for (Fragment f : new ArrayList<>(mActive)) {
            if (mActive.contains(f)) {
                moveToState(f);
            }
        }
    }

    void destroy() {
        mHandler.removeCallbacks(mExecuteRunnable);
        mPosted = false;
        setState(INITIALIZING);
    }

    void dispatchLowMemory() {
        for (Fragment f : new ArrayList<>(mAdded)) {
            f.performLowMemory();
        }
    }

    private int targetState(Fragment f) {
        if (f.mAdded) {
            return mState;
        }
        if (f.mDetached || f.mBackStackNesting > 0) {
            return Math.min(mState, CREATED);
        }
        return INITIALIZING;
    }

    private void moveToState(Fragment f) {
        int target = targetState(f);
        while (f.mState < target) {
            switch (f.mState) {
                case INITIALIZING:
                    f.performAttach(this);
                    f.performCreate();
                    break;
                case CREATED:
                    f.performCreateView(inflater(), findContainer(f));
                    f.performActivityCreated();
                    break;
                case ACTIVITY_CREATED:
                    f.performStart();
                    break;
                default:
                    f.performResume();
                    break;
            }
        }
        while (f.mState > target) {
            switch (f.mState) {
                case RESUMED:
                    f.performPause();
                    break;
                case STARTED:
                    f.performStop();
                    break;
                case ACTIVITY_CREATED:
                    f.performDestroyView();
                    break;
                default:
                    f.performDestroy();
                    break;
            }
        }
        if (target == INITIALIZING && !f.mAdded && mActive.remove(f)) {
            forget(f);
        }
    }

    /** A fragment no longer active here starts again from scratch if it is added later. */
    private void forget(Fragment f) {
        f.mFragmentManager = null;
        f.mContainerId = 0;
        f.mTag = null;
        f.mHidden = false;
        f.mDetached = false;
        f.mBackStackNesting = 0;
    }

    private LayoutInflater inflater() {
        return getActivity().getLayoutInflater();
    }

    private ViewGroup findContainer(Fragment f) {
        if (f.mContainerId == 0) {
            return null;
        }
        View v;
        if (mParent != null) {
            v = mParent.mView != null ? mParent.mView.findViewById(f.mContainerId) : null;
        } else {
            v = getActivity().findViewById(f.mContainerId);
        }
        if (!(v instanceof ViewGroup)) {
            throw new IllegalArgumentException("No view found for id 0x"
                    + Integer.toHexString(f.mContainerId) + " for fragment " + f);
        }
        return (ViewGroup) v;
    }
}
