/*
 * Shows an expert's works as a list under a header with the total count, plus a button that opens
 * the full list, or a no-data text when the total is zero. Data comes from refreshData, which may
 * run before or after init; init binds whatever was stored, and refreshData updates the views only
 * once the adapter exists. Tapping a work opens WeCourseDetailActivity with its id and title, the
 * more button opens ProductionActivity for the stored expert id, and page start and end are
 * reported to the Umeng analytics agent on resume and pause.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.model.WorksModel;
import com.obnelia.yuerdashi.ui.ExpandListView;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.List;

public class ProductionFragment extends BaseFragment implements View.OnClickListener {

	/**
	 * Count given by the caller, not the list size; it drives the header text, the more button and
	 * the no-data check.
	 */
	private int total;

	private LinearLayout mRoot;
	private ExpandListView mLvWorks;
	private List<WorksModel> mDatas;
	private CommonAdapter<WorksModel> mAdapter;
	/**
	 * Upper limit of the total for which the more button is hidden.
	 */
	private final int MAX_COUNT = 5;
	private TextView mTvTotal;
	private Button mBtnMore;
	private int mExpertId;
	private TextView mTvDataException;

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
	}

	@Override
	protected View findViewById(int id) {
		return super.findViewById(id);
	}

	@Override
	protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
		mView = inflater.inflate(R.layout.fragment_production, container, false);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void findViewById() {
		mRoot = (LinearLayout) findViewById(R.id.root);
		mLvWorks = (ExpandListView) findViewById(R.id.lv_works);
		mTvTotal = (TextView) findViewById(R.id.tv_total);
		mBtnMore = (Button) findViewById(R.id.btn_more);
		mTvDataException = (TextView) findViewById(R.id.tv_data_exception);
	}

	@Override
	protected void setListener() {
		mBtnMore.setOnClickListener(this);
		mLvWorks.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Subtracts list headers so position maps to a data index: with one header,
				// position 0 gives -1 and is ignored, position 1 gives index 0.
				int index = position - mLvWorks.getHeaderViewsCount();
				if (index >= 0) {
					Bundle bundle = new Bundle();
					bundle.putInt("id", mDatas.get(index).getWorkId());
					bundle.putString("title",mDatas.get(index).getWorkInfo());
					IntentUtils.startActivity(getActivity(), WeCourseDetailActivity.class, bundle);
				}

			}
		});
	}

	@Override
	protected void init() {
		// Built over whatever mDatas holds now, which is null if refreshData has not run yet.
		mAdapter = new CommonAdapter<WorksModel>(getActivity(), R.layout.listitem_production, mDatas) {
			@Override
			protected void convert(ViewHolderHelper helper, WorksModel item, int position) {
				if (item != null) {
					helper.setText(R.id.tv_title,item.getWorkInfo())
					      .setText(R.id.tv_date,item.getWorkTime())
					      .setText(R.id.tv_play_num,item.getPlayNumber())
					      .setText(R.id.tv_like,item.getZanNumber())
					      .loadImage(R.id.iv_image,item.getWorkHead());
				}
			}
		};
		mLvWorks.setAdapter(mAdapter);
		mTvTotal.setText("所有作品（"+total+"）");
		// With data present, a total of 5 hides the more button and a total of 6 leaves it
		// visible.
		if (mDatas != null && MAX_COUNT >= total) {
			mBtnMore.setVisibility(View.GONE);
		}
		showOrHideExceptionView();

	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_more:
				Bundle bundle = new Bundle();
				bundle.putInt("id",mExpertId);
				IntentUtils.startActivity(getActivity(), ProductionActivity.class,bundle);
				break;
		}

	}

	/**
	 * Stores all three values; the views are updated here only if init already created the
	 * adapter, otherwise init uses the stored values.
	 */
	public void refreshData(int expertId,List<WorksModel> datas,int total) {
		this.mDatas = datas;
		this.mExpertId = expertId;
		this.total = total;
		if (mAdapter != null) {
			mAdapter.setDatas(mDatas);
			mTvTotal.setText("所有作品（"+total+"）");
			if (mDatas != null && MAX_COUNT >= total) {
				mBtnMore.setVisibility(View.GONE);
			}
			showOrHideExceptionView();
		}
	}

	private void showOrHideExceptionView() {
		// Decided by total alone, so a non-empty list whose total is 0 still shows the no-data
		// text.
		if (total <= 0) {
			mRoot.setVisibility(View.GONE);
			mTvDataException.setVisibility(View.VISIBLE);
		} else {
			mTvDataException.setVisibility(View.GONE);
			mRoot.setVisibility(View.VISIBLE);
		}
	}

    @Override
    public void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("专家作品");
    }

    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("专家作品");
    }
}
