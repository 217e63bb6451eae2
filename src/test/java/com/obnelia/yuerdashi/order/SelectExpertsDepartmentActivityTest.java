/*
 * Opens the department picker, whose grid fills without any server reply. Tapping the second
 * department must open the expert list with that department's index and id as extras.
 */
package com.obnelia.yuerdashi.order;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.widget.GridView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.home.ConsultListActivity;

import org.junit.Test;

/** Choosing a department opens the experts of that department. */
public class SelectExpertsDepartmentActivityTest extends AppTest {

    @Test
    public void theDepartmentsShippedWithTheAppLeadToTheirExperts() {
        SelectExpertsDepartmentActivity select = start(SelectExpertsDepartmentActivity.class, new Intent());
        assertEquals("选择科室", text(select.findViewById(R.id.tv_big_title)));
        GridView departments = (GridView) select.findViewById(R.id.gv_departments);
        // The short idle lets the grid lay out its children before getChildAt reads them.
        idle(100);
        assertEquals("儿科", text(departments.getChildAt(1).findViewById(R.id.tv_title)));
        // For the second department, position 1, both the index and the id extras come out as 1.
        departments.performItemClick(departments.getChildAt(1), 1, 1);
        ConsultListActivity experts = next(select, ConsultListActivity.class);
        assertEquals(1, experts.getIntent().getIntExtra("index", -1));
        assertEquals(1, experts.getIntent().getIntExtra("id", -1));
    }
}
