/*
 * Lets the logged-in user edit their tag set on two grids, one of tags already held and one of
 * tags that can be added. On start, show posts the account token to UserInterface.MY_TAGS, and
 * displayData parses the hasList and canList arrays into mAddedData and mAddData and passes them
 * to the two adapters. Tapping a tag moves it from one list to the other and redraws both grids.
 * The right-hand button posts the comma-joined ids held in mLabelStrId to UserInterface.ADD_TAGS
 * and, on status 1, shows the server message and goes back.
 */
package com.obnelia.yuerdashi.person;

import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.AsyncHttpResponseHandler;
import com.android.framework.http.client.RequestParams;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model.MyAddedTags;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class EditTagsActivity extends BaseActivity implements View.OnClickListener {
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvRight;
    private ExpandGridView mGvAddedTag;
    /**
     * Both lists are replaced wholesale by displayData and then changed in place by the tap
     * handlers, which move an item from one to the other.
     */
    private List<MyAddedTags> mAddedData, mAddData;// 已经有的标签和可以设置的标签
    private CommonAdapter<MyAddedTags> mAddedAdapter, mAddAdapter;

    private ExpandGridView mGvAddTag;
    private ImageView mIvSettingTagsDelete;
    private String mToken = "";
    /**
     * Filled only by the added grid's convert as items are drawn, and trimmed by position when a
     * held tag is tapped; compilefinish sends the label ids it holds.
     */
    private List<MyAddedTags> mLabelStrId;//已选标签
    private ProgressBar mTagsProgressbar;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_my_tags);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mGvAddedTag = (ExpandGridView) findViewById(R.id.gv_added_tag);
        mGvAddTag = (ExpandGridView) findViewById(R.id.gv_add_tag);
        mIvSettingTagsDelete = (ImageView) findViewById(R.id.iv_setting_tags_delete);
        mTagsProgressbar=(ProgressBar)findViewById(R.id.tags_progressbar);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
    }

    /**
     * Relies on the views from findViewById; builds both adapters before any data has arrived and
     * then starts the load, so the grids get their lists only when displayData runs.
     */
    @Override
    protected void init() {
        mTvTitle.setText("我的标签");
        mTvRight.setVisibility(mTvRight.VISIBLE);
        mTvRight.setText("完成");
        mLabelStrId=new ArrayList<MyAddedTags>();
        mAddedAdapter = new CommonAdapter<MyAddedTags>(EditTagsActivity.this, R.layout.item_setting_two_tags,mAddedData) {
            @Override
            protected void convert(ViewHolderHelper helper, MyAddedTags item, int position) {
                helper.setVisibility(R.id.iv_setting_tags_delete, View.VISIBLE).setText(R.id.iv_item_settings_tabS, item.getLabelName());
                // Side effect of drawing: each tag shown in the held grid is recorded once for
                // submission, with repeats filtered by contains, which uses MyAddedTags equality.
                if (!mLabelStrId.contains(item)) {
                    mLabelStrId.add(item);
                }
            }
        };
        mAddAdapter = new CommonAdapter<MyAddedTags>(EditTagsActivity.this,R.layout.item_setting_two_tags,mAddData) {
            @Override
            protected void convert(ViewHolderHelper helper, MyAddedTags item, int position) {
                helper.setText(R.id.iv_item_settings_tabS, item.getLabelName());

            }
        };
        mToken= AccountUtils.getLoginAccount(mContext).getToken();
        show(mToken);
        mGvAddedTag.setAdapter(mAddedAdapter);
        mGvAddedTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the tapped held tag to the addable list, drops the entry at the same index
                // from mLabelStrId, and notifies both adapters so the two grids redraw.
                MyAddedTags item = mAddedData.get(position);
                mAddData.add(item);
                mAddedData.remove(position);
                mLabelStrId.remove(position);
                mAddedAdapter.notifyDataSetChanged();
                mAddAdapter.notifyDataSetChanged();

            }
        });
        mGvAddTag.setAdapter(mAddAdapter);
        mGvAddTag.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Moves the tapped addable tag into the held list; it is not put into mLabelStrId
                // here but when the held grid redraws it through convert.
                MyAddedTags item = mAddData.get(position);
                mAddedData.add(item);
                mAddData.remove(position);
                mAddAdapter.notifyDataSetChanged();
                mAddedAdapter.notifyDataSetChanged();
            }
        });

    }
    private void show(String tk) {
        mTagsProgressbar.setVisibility(View.VISIBLE);
        RequestParams params=new RequestParams();
        params.put("token",tk);
        AsyncDownloadUtils.getJsonByPost(UserInterface.MY_TAGS, params, null, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                displayData(content);
            }
            @Override
            public void onFailure(Throwable error, String content) {
                super.onFailure(error, content);
                ToastUtils.show(EditTagsActivity.this,"请检查网络",Toast.LENGTH_SHORT);
            }
        });
    }

    // 显示数据
    private void displayData(String json) {
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        // Status 1 means the lists arrived: hide the spinner and parse data.hasList and
        // data.canList into new lists; a JSONException is only logged, leaving any list not yet
        // replaced at its previous value.
        if (baseStatu.getStatus() == 1) {
            mTagsProgressbar.setVisibility(View.GONE);
            try {
                mAddedData=AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("hasList").toString(),MyAddedTags.class);
                mAddData=AutoParseJsonUtils.parseJson2List(baseStatu.getData().getJSONArray("canList").toString(),MyAddedTags.class);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        // Runs for every status, so on a reply other than 1 the adapters are handed the lists they
        // already held.
        refreshAlreadyHave(mAddedData);
        refreshCanHave(mAddData);

    }

    // 设置已有标签
    public void refreshAlreadyHave(List<MyAddedTags>datas) {
        // The field is set first because the tap handlers index into mAddedData directly; the
        // adapter is then handed that list through setDatas.
        mAddedData = datas;
        if (mAddedAdapter != null) {
            mAddedAdapter.setDatas(mAddedData);
            return;
        }
    }

    // 设置可以设置的标签
    public void refreshCanHave(List<MyAddedTags> datas) {

        mAddData = datas;
        if (mAddAdapter != null) {
            mAddAdapter.setDatas(mAddData);
            return;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_back:
                onBackPressed();
                break;
            case R.id.tv_right:
                compilefinish();
                break;
        }

    }
    private void compilefinish() {
        // Nothing is sent while mLabelStrId is empty, so the trailing-comma trim below always has
        // at least one character to drop.
        if (mLabelStrId.isEmpty()) {
            ToastUtils.show(this, "请选择标签", Toast.LENGTH_SHORT);
        } else {
            mTagsProgressbar.setVisibility(View.VISIBLE);
            RequestParams params = new RequestParams();
            StringBuilder removeValue = new StringBuilder();
            // Joins ids with a trailing comma, then cuts the last character: ids 3 and 7 give
            // "3,7," and substring(0, 3) gives "3,7".
            for (MyAddedTags item : mLabelStrId) {
                removeValue.append(item.getLabelId() + ",");
            }
            params.put("labelStrId", removeValue.substring(0, removeValue.length() - 1));
            AsyncDownloadUtils.getJsonByPost(UserInterface.ADD_TAGS, params, null, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    super.onSuccess(statusCode, content);
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    // Status 1 hides the spinner, toasts the server message and leaves the screen;
                    // status 0 only toasts the message; any other status does nothing.
                    if (baseStatu.getStatus() == 1) {
                        mTagsProgressbar.setVisibility(View.GONE);
                        ToastUtils.show(EditTagsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        onBackPressed();
                    }
                    if (baseStatu.getStatus() == 0) {
                        ToastUtils.show(EditTagsActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    super.onFailure(error, content);
                    ToastUtils.show(EditTagsActivity.this, "请检查网络", Toast.LENGTH_SHORT);
                }
            });
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with MobclickAgent.onPause below so the Umeng analytics SDK can track time spent
        // on this screen.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }


}
