package com.obnelia.yuerdashi.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.ui.pickerview.TimePickerView;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;

public class WidgetRulesTest extends AppTest {

    private Activity activity;
    private int refreshes;
    private int loads;
    private Date chosen;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @Test
    public void pullToRefreshListCallsRefreshOnPullAndLoadMoreOnceUntilStopped() {
        PullToRefreshListView list = new PullToRefreshListView(activity);
        activity.setContentView(list, new ViewGroup.LayoutParams(-1, -1));
        list.setPullAndRefreshListViewListener(new PullToRefreshListView.PullAndRefreshListViewListener() {
            public void onRefresh() {
                refreshes++;
            }

            public void onLoadMore() {
                loads++;
            }
        });
        list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, Arrays.asList("a", "b")));
        list.setPullLoadEnable(true);
        shadowOf(Looper.getMainLooper()).idle();

        long t = SystemClock.uptimeMillis();
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 10, 0));
        for (int y = 20; y <= 400; y += 20) {
            list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 400, 0));
        assertEquals(1, refreshes);
        list.stopRefresh();

        View footer = list.findViewById(R.id.refresh_footer_content);
        footer.performClick();
        footer.performClick();
        assertEquals(1, loads);
        list.stopLoadMore();
        footer.performClick();
        assertEquals(2, loads);
        list.stopLoadMore();
        list.setPullLoadEnable(false);
        footer.performClick();
        assertEquals(2, loads);
    }

    @Test
    public void timePickerReturnsTheChosenDayOnlyOnSubmit() {
        Calendar day = Calendar.getInstance();
        day.clear();
        day.set(2016, Calendar.MAY, 20);
        TimePickerView picker = new TimePickerView(activity, TimePickerView.Type.YEAR_MONTH_DAY);
        picker.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            public void onTimeSelect(Date date) {
                chosen = date;
            }
        });
        picker.setTime(day.getTime());
        picker.show();
        activity.findViewById(R.id.btnCancel).performClick();
        assertNull(chosen);

        picker.show();
        activity.findViewById(R.id.btnSubmit).performClick();
        assertEquals(day.getTime(), chosen);
        assertFalse(picker.isShowing());
    }
}
