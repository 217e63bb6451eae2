package com.obnelia.yuerdashi.messege;

import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.model2.Message;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

/**
 * 系统消息的详情页
 */
public class MsgDetailofSystem extends BaseAppCompatActivity {

    private View ll_content;
    private HintViewManager mExceptionManager;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private ProgressBar mProgressBar;

    private TextView tv_time;

    private ImageView img_header;

    private TextView tv_content;
    Message msg;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_msg_detail_of_sys);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        tv_time = (TextView) findViewById(R.id.tv_time);
        img_header = (ImageView) findViewById(R.id.img_header);
        tv_content = (TextView) findViewById(R.id.tv_content);
        ll_content = findViewById(R.id.ll_content);
        mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
        mExceptionManager = new HintViewManager(this, null);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {

            @Override
            public void onClick() {
                loadData(false);
            }
        });

    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText("育儿大师");
        // The intent must carry a serialized Message under "msg". Its fields are shown right away,
        // before the detail request returns, and a missing extra throws here.
        msg = (Message) getIntent().getSerializableExtra("msg");
        UniversalImageLoadTool.disPlay(msg.getIconUrl(), img_header, R.drawable.app_default_img);
        tv_time.setText(msg.getTime());
        tv_content.setText(msg.getContent());
        refreshData();
    }

    /**
     * 请求数据
     */
    private void refreshData() {
        loadData(false);
    }

    /**
     * 加载数据
     */
    private void loadData(final boolean isLoadMore) {
        // Only a first load shows the full-screen loading hint. Every current caller passes false.
        if (!isLoadMore) {
            mExceptionManager.showFirstLoadingDetail();
        }
        RequestParams params = new RequestParams();
        // If there is no message, the request goes out without a msgId.
        if (msg != null) {
            params.put("msgId", msg.getMsgId());
        }
        AsyncDownloadUtils.getJsonByPost(UserInterface.SYSTEM_MSG_DETAILS, params, null,
                new StringHttpResponseHandler() {

                    @Override
                    public void onSuccess(int statusCode, String content) {
                        displayData(content);
                        showOrHideExceptionView();
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        showOrHideExceptionView();
                    }
                });
    }

    /**
     * 显示数据
     */
    private void displayData(String json) {
        BaseStatu baseStatu = BaseStatu.parseJson(json);
        if (1 == baseStatu.getStatus()) {
            try {
                // A successful response replaces msg with the server copy. If parsing throws, the
                // copy from the intent stays, so the content is still shown.
                msg = AutoParseJsonUtils.parseJson2Object(baseStatu.getData().toString(), Message.class);
                UniversalImageLoadTool.disPlay(msg.getIconUrl(), img_header, R.drawable.app_default_img);
                tv_time.setText(msg.getTime());
                tv_content.setText(msg.getContent());
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * 显示或隐藏异常View
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        // msg can only be null here if the intent did not provide one and the response did not
        // supply one either.
        if (msg == null) {
            mExceptionManager.showNoNetwork();
            ll_content.setVisibility(View.GONE);
        } else {
            mExceptionManager.hide();
            ll_content.setVisibility(View.VISIBLE);
        }
    }
}
