/* Stand-in for the chat screen's consult listener (a hook of this app's build of the UI kit). Written from this app's calls. */
package com.netease.nim.uikit.session;

public interface EndConsultListener {

    /** The user ended the consult. */
    void onEndConsultClick();

    /** The user asked to rate the consult. */
    void onCommentClick();

    /** The logged-in account and the one the chat was opened for differ. */
    void onIdUniqueness(String userAccid, String expertAccid);
}
