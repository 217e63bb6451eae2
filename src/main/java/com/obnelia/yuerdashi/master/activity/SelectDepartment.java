/*
 * Shows the departments from DepartmentManager.getTopDepartments in a grid and opens
 * ConsultListActivity filtered by the tapped department. The adapter is created in findViewById
 * and filled in init, so findViewById must run before init. The click handler indexes
 * listDepartments, the same list init hands to the adapter, so grid positions and list positions
 * refer to the same items.
 */
package com.obnelia.yuerdashi.master.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;

import com.obnelia.yuerdashi.Manager.DepartmentManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.home.ConsultListActivity;
import com.obnelia.yuerdashi.model2.Departments;

import java.util.List;

public class SelectDepartment extends BaseAppCompatActivity {
    GridView gv_departments;
    TextView tv_big_title;
    ImageButton imgbtn_back;
    private CommonAdapter<Departments> adapter;
    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_find_expert);
    }

    @Override
    protected void findViewById() {
        gv_departments = (GridView) findViewById(R.id.gv_department);
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);
        imgbtn_back = (ImageButton) findViewById(R.id.imgbtn_back);
        // Each cell shows the department name and icon, with the default person icon as
        // placeholder.
        adapter = new CommonAdapter<Departments>(this,R.layout.listitem_department) {
            @Override
            protected void convert(ViewHolderHelper helper, Departments item, int position) {
                helper.setText(R.id.tv_username,item.getDepartmentName())
                        .loadImage(R.id.iv_avatar, item.getDepartmentIcon(),R.mipmap.default_person_icon);
            }
        };
        gv_departments.setAdapter(adapter);
    }

    @Override
    protected void setListener() {
        gv_departments.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Works because the adapter was given this same list in init; a tap at position 2
                // reads the third department.
                Departments departments = listDepartments.get(position);//获取点击科室对象
                Bundle bundle=new Bundle();
                // ConsultListActivity reads the filter group as "index" (1: department) and the id as "id".
                bundle.putInt("index", 1);
                bundle.putInt("id", departments.getDepartmentId());
                IntentUtils.startActivity(SelectDepartment.this,ConsultListActivity.class,bundle);
            }
        });
        imgbtn_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }
    List<Departments> listDepartments;
    @Override
    protected void init() {
        setGrayStatusBar();
        // getTopDepartments returns an empty list rather than null when loading fails, so the grid
        // is then just empty and no tap can reach the click handler.
        listDepartments = DepartmentManager.getTopDepartments(this);
        adapter.setDatas(listDepartments);
        tv_big_title.setText("选科室");
    }
}
