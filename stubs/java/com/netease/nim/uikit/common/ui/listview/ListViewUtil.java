/* Stand-in for the UI kit's list helper. Written from this app's calls. */
package com.netease.nim.uikit.common.ui.listview;

import android.widget.ListAdapter;
import android.widget.ListView;

public class ListViewUtil {

    private ListViewUtil() {
    }

    /** Selects the last row so that it is in view. */
    public static void scrollToBottom(ListView listView) {
        ListAdapter adapter = listView.getAdapter();
        int count = adapter == null ? 0 : adapter.getCount();
        if (count > 0) {
            listView.setSelection(count - 1);
        }
    }
}
