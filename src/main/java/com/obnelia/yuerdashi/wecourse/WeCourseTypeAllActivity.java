/*
 * Shows a grid of column types handed in through the launching intent and acts on a tap according
 * to the openType extra. A live type opens AuditoriumActivity. Otherwise OPEN_MAIN starts
 * WeCourseTypeListActivity with the full list and the tapped id, while OPEN_LIST returns the
 * tapped id to the caller as selectId. Every tap finishes this screen.
 */
package com.obnelia.yuerdashi.wecourse;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.model2.ColumnType;

import java.io.Serializable;
import java.util.List;

/**
 * 万学堂分类全部
 * 
 */
public class WeCourseTypeAllActivity extends BaseActivity {
	private ImageView mIvBack;
	private TextView mTvTitle;
	private GridView mGridView;
	private CommonAdapter<ColumnType> mTypeAdapter;
	private List<ColumnType> mTypeDatas;
	/**
	 * Values expected in the openType extra; getInt yields 0 for an absent key, so a missing extra
	 * behaves as OPEN_MAIN.
	 */
	public static int OPEN_MAIN = 0;
	public static int OPEN_LIST = 1;
	private int currOpen;

	@Override
	protected void loadViewLayout() {
		setContentView(R.layout.activity_we_course_type_all);
	}

	@Override
	protected void findViewById() {
		mIvBack = (ImageView) findViewById(R.id.iv_back);
		mTvTitle = (TextView) findViewById(R.id.tv_title);
		mGridView = (GridView) findViewById(R.id.gridview);
	}

	@Override
	protected void setListener() {
		mIvBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				onBackPressed();
			}
		});
		mGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (mTypeDatas.get(position).isLive()) {
					IntentUtils.startActivity(WeCourseTypeAllActivity.this, AuditoriumActivity.class, null);
				} else {
					if (currOpen == OPEN_MAIN) {
						Bundle bundle = new Bundle();
						// The cast requires the passed-in list to be a Serializable implementation
						// such as ArrayList, otherwise it throws ClassCastException.
						bundle.putSerializable("typeDatas", (Serializable) mTypeDatas);
						bundle.putInt("typeId", mTypeDatas.get(position).getColumnId());
						IntentUtils.startActivity(WeCourseTypeAllActivity.this, WeCourseTypeListActivity.class, bundle);
					} else if (currOpen == OPEN_LIST) {
						Intent mIntent = new Intent();
						mIntent.putExtra("selectId", mTypeDatas.get(position).getColumnId());
						// 设置结果，并进行传送
						setResult(RESULT_OK, mIntent);
					}
				}
				// Runs after every branch, so the OPEN_LIST result is delivered and the grid
				// closes after any navigation.
				finish();
			}
		});
	}

	@Override
	protected void init() {
		mTvTitle.setText("全部频道");

		Bundle extras = getIntent().getExtras();
		if (extras != null) {
			mTypeDatas = (List<ColumnType>) extras.getSerializable("typeDatas");
			currOpen = extras.getInt("openType");
		} else {
			// Without extras the screen backs out, but init still continues and builds the adapter
			// with a null type list.
			onBackPressed();
		}

		mTypeAdapter = new CommonAdapter<ColumnType>(WeCourseTypeAllActivity.this, R.layout.listitem_mini_course_type) {
			@Override
			protected void convert(ViewHolderHelper helper, ColumnType item, int position) {
				helper.setText(R.id.tv_name, item.getColumnName());
				helper.loadImage(R.id.iv_icon, item.getColumnIcon(),
						R.drawable.app_default_img);
			}
		};
		mTypeAdapter.setDatas(mTypeDatas);
		mGridView.setAdapter(mTypeAdapter);
	}
}
