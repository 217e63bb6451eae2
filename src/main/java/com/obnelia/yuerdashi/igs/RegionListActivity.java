/*
 * Lets the user pick a province, then a city, then an area from the region tree held in
 * ThreeUOLApplication.regionDatas, reusing one list and one adapter for all three levels. mIndex
 * tracks the level. mFirstIndex and mSecondIndex remember earlier picks so that deeper lists and
 * back navigation can be rebuilt from the root list. The names picked so far are joined into
 * mSelected. They are returned as the "region" extra with RESULT_OK once the next level has no
 * entries, and backing out of the first level returns RESULT_CANCELED.
 */
package com.obnelia.yuerdashi.igs;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.model2.Region;

import java.util.List;

public class RegionListActivity extends BaseAppCompatActivity {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TextView mTvChoice;
    private ListView mListView;
    /**
     * Shared across levels, so its items may be Region, Region.City or Region.Area.
     */
    private CommonAdapter mAdapter;

    private List<Region> mRegionDatas;

    // current level: 0 province, 1 city, 2 area
    private int mIndex;
    /**
     * Picked names joined with no separator; for example, province "A" then city "B" gives "AB".
     */
    private String mSelected = "";
    /**
     * Position of the chosen province in mRegionDatas.
     */
    private int mFirstIndex;
    /**
     * Position of the chosen city within that province's city list.
     */
    private int mSecondIndex;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_region_list);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvChoice = (TextView) findViewById(R.id.tv_choice);
        mListView = (ListView) findViewById(R.id.listview);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                List list = null;
                // Post-increment: the switch sees the level being clicked, while mIndex already
                // names the next level, which onBackPressed relies on.
                switch ((mIndex++)) {
                    case 0:
                        mFirstIndex = position;
                        mSelected += mRegionDatas.get(position).getP();
                        // Cities of the chosen province; if this is null or empty, the block below
                        // finishes with the province alone.
                        list = mRegionDatas.get(position).getCList(false);
                        mTvTitle.setText("选择城市");
                        break;
                    case 1:
                        mSecondIndex = position;
                        mSelected += mRegionDatas.get(mFirstIndex).getCList(false).get(position).getC();
                        list = mRegionDatas.get(mFirstIndex).getCList(false).get(position).getAList(false);
                        mTvTitle.setText("选择区");
                        break;
                    case 2:
                        // Area is the last level, so list stays null and the result is always
                        // returned.
                        mSelected += mRegionDatas.get(mFirstIndex).getCList(false).get(mSecondIndex).getAList(false).get(position).getA();
                        break;
                    default:
                        break;
                }
                // A non-empty child list means there is another level to show; otherwise the path
                // so far is the answer.
                if (list != null && list.size() > 0) {
                    mAdapter.setDatas(list);
                    mTvChoice.setText(mSelected);
                    mTvChoice.setVisibility(View.VISIBLE);
                } else {
                    Intent intent = new Intent();
                    intent.putExtra("region", mSelected);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                }
            }
        });
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("选择省");
        mRegionDatas = ThreeUOLApplication.regionDatas;
        // With no region data there is nothing to choose, so the pick is cancelled at once.
        if (mRegionDatas == null || mRegionDatas.size() <= 0) {
            setResult(Activity.RESULT_CANCELED);
            finish();
        }

        mAdapter = new CommonAdapter(this, R.layout.listitem_region_city, mRegionDatas) {
            @Override
            protected void convert(ViewHolderHelper helper, Object item, int position) {
                if (item instanceof Region) {
                    helper.setText(R.id.tv_city, ((Region) item).getP());
                } else if (item instanceof Region.City) {
                    helper.setText(R.id.tv_city, ((Region.City) item).getC());
                } else if (item instanceof Region.Area) {
                    helper.setText(R.id.tv_city, ((Region.Area) item).getA());
                }
            }
        };
        mListView.setAdapter(mAdapter);
    }

    @Override
    public void onBackPressed() {
        // Post-decrement mirrors onItemClick: value 1 means the city list is showing, and 2 means
        // the area list.
        switch ((mIndex--)) {
            case 1:
                mTvTitle.setText("选择省");
                mFirstIndex = 0;
                mAdapter.setDatas(mRegionDatas);
                mSelected = "";
                mTvChoice.setText(mSelected);
                mTvChoice.setVisibility(View.GONE);
                break;
            case 2:
                mTvTitle.setText("选择城市");
                mSecondIndex = 0;
                mAdapter.setDatas(mRegionDatas.get(mFirstIndex).getCList(false));
                // Rebuilds the choice text from the province alone, dropping the city name that
                // was appended.
                mSelected = mRegionDatas.get(mFirstIndex).getP();
                mTvChoice.setText(mSelected);
                mTvChoice.setVisibility(View.VISIBLE);
                break;
            default:
                // At the province level, back cancels the whole pick.
                setResult(Activity.RESULT_CANCELED);
                super.onBackPressed();
                break;
        }
    }
}
