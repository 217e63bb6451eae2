/*
 * Stand-in for the support library's v4 FragmentTransaction: a list of fragment operations that
 * commit() hands to the FragmentManager, which runs them on the next main-looper turn (or at once
 * through executePendingTransactions). Written from this app's calls and from what the served
 * image-loading jar calls on it (add(Fragment, String), commitAllowingStateLoss()).
 */
package android.support.v4.app;

import java.util.ArrayList;

public class FragmentTransaction {

    static final int ADD = 1;
    static final int REPLACE = 2;
    static final int REMOVE = 3;
    static final int HIDE = 4;
    static final int SHOW = 5;
    static final int DETACH = 6;
    static final int ATTACH = 7;

    static final class Op {
        final int cmd;
        final Fragment fragment;
        final int containerId;
        final String tag;
        // For REPLACE: the fragments it took out of the container, put back by a pop, and
        // whether the fragment was already there (then a pop leaves it).
        ArrayList<Fragment> removed;
        boolean wasThere;

        Op(int cmd, Fragment fragment, int containerId, String tag) {
            this.cmd = cmd;
            this.fragment = fragment;
            this.containerId = containerId;
            this.tag = tag;
        }
    }

    private final FragmentManager mManager;
    final ArrayList<Op> mOps = new ArrayList<>();
    boolean mAddToBackStack;
    private boolean mCommitted;

    FragmentTransaction(FragmentManager manager) {
        mManager = manager;
    }

    /** Adds a fragment that has no view in the layout. */
    public FragmentTransaction add(Fragment fragment, String tag) {
        return op(ADD, fragment, 0, tag);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment) {
        return op(ADD, fragment, containerViewId, null);
    }

    public FragmentTransaction add(int containerViewId, Fragment fragment, String tag) {
        return op(ADD, fragment, containerViewId, tag);
    }

    /** Removes every fragment in the container, then adds this one there. */
    public FragmentTransaction replace(int containerViewId, Fragment fragment) {
        return op(REPLACE, fragment, containerViewId, null);
    }

    public FragmentTransaction remove(Fragment fragment) {
        return op(REMOVE, fragment, 0, null);
    }

    public FragmentTransaction hide(Fragment fragment) {
        return op(HIDE, fragment, 0, null);
    }

    public FragmentTransaction show(Fragment fragment) {
        return op(SHOW, fragment, 0, null);
    }

    /** Destroys the fragment's view but keeps the fragment in its manager. */
    public FragmentTransaction detach(Fragment fragment) {
        return op(DETACH, fragment, 0, null);
    }

    public FragmentTransaction attach(Fragment fragment) {
        return op(ATTACH, fragment, 0, null);
    }

    /** Back (or popBackStackImmediate) will undo this transaction. */
    public FragmentTransaction addToBackStack(String name) {
        // The name is ignored; the library keeps it so popBackStack(name) can find this entry.
        mAddToBackStack = true;
        return this;
    }

    /** Returns the back stack index when added to the back stack, else -1. */
    public int commit() {
        // Unlike the library's commit, this never throws after the activity has saved its state.
        return doCommit();
    }

    public int commitAllowingStateLoss() {
        return doCommit();
    }

    private FragmentTransaction op(int cmd, Fragment fragment, int containerId, String tag) {
        if (fragment == null) {
            throw new IllegalArgumentException("fragment is null");
        }
        mOps.add(new Op(cmd, fragment, containerId, tag));
        return this;
    }

    private int doCommit() {
        if (mCommitted) {
            throw new IllegalStateException("commit already called");
        }
        mCommitted = true;
        return mManager.enqueue(this);
    }
}
