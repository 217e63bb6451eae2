/*
 * Callback fired on dismissal, which receives an untyped object from the caller.
 */
package com.obnelia.yuerdashi.ui.pickerview.listener;

public interface OnDismissListener {
    void onDismiss(Object o);
}
