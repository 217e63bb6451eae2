/*
 * A grid of expert departments that leads into a filtered consultant list. `init` reads the
 * department list from the local condition data (file `expert_condition_item.data`, key
 * `departmentList`) through `ConditionManager`, then binds each department's name and icon into a
 * grid cell. Tapping a cell opens `ConsultListActivity` with `index` 1 and that department's id.
 */
package com.obnelia.yuerdashi.order;

import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.coupon.SelectAdapter;
import com.obnelia.yuerdashi.home.ConsultListActivity;
import com.obnelia.yuerdashi.model2.Department;

import java.util.List;

/**
 * 选择专家科室
 */
public class SelectExpertsDepartmentActivity extends BaseAppCompatActivity {

    TextView tv_big_title;
    GridView gv_department;
    private SelectAdapter<Department> adapterDepartment;
    private List<Department> listDepartments;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_select_experts);
    }

    @Override
    protected void findViewById() {
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);
        tv_big_title.setText(getString(R.string.str_select_department));
        // The shared title bar has a right-hand action, which this screen does not use.
        findViewById(R.id.tv_right).setVisibility(View.GONE);
        gv_department = (GridView) findViewById(R.id.gv_departments);
        findViewById(R.id.imgbtn_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
    }

    @Override
    protected void setListener() {
        gv_department.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle bundle = new Bundle();
                bundle.putInt("index", 1);
                // A grid position indexes `listDepartments` directly, because the adapter was
                // built from this same list in `init`.
                bundle.putInt("id", listDepartments.get(position).getDepartmentId());
                IntentUtils.startActivity(SelectExpertsDepartmentActivity.this, ConsultListActivity.class, bundle);
            }
        });
    }

    @Override
    protected void init() {
        setStatusBarResource(R.color.gray_cccccc);
        // `listDepartments` is loaded once per activity. The list is never refreshed after the
        // adapter is attached.
        listDepartments = ConditionManager.getConditionData(this, "expert_condition_item.data", "departmentList", Department.class);
        Log.v("wztezt","listDepartments size="+listDepartments.size());
        adapterDepartment = new SelectAdapter<Department>(this, R.layout.listitem_department, listDepartments) {
            @Override
            protected void convert(ViewHolderHelper helper, Department item, int position) {
                // Each cell shows the department name as text and loads the department icon value
                // into `img_icon`.
                helper.setText(R.id.tv_title, item.getDepartmentName())
                        .loadImage(R.id.img_icon, item.getDepartmentIcon());
            }
        };
        gv_department.setAdapter(adapterDepartment);
    }
}
