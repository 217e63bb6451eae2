/*
 * Shows a single system message: the title comes from the launching intent, and the body is
 * fetched from the server by message id. A HintViewManager covers the screen with loading,
 * read-error or no-network states, and its retry callback simply runs loadData again. onResume and
 * onPause report the session to MobclickAgent.
 */
package com.obnelia.yuerdashi.messege;

import android.content.Intent;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.utils.EnvUtil;

public class MessageSystemDetailsActivity extends BaseFragmentActivity implements View.OnClickListener{


    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvContent;
    HintViewManager mHintViewManager;

    /**
     * Replaced in init by the "msgId" extra, which is null if the intent does not carry one.
     */
    private String msgId = "";

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_message_system_details);
    }

    @Override
    protected void findViewById() {
        // Built with a null view, unlike the list fragment, which passes its root view.
        mHintViewManager = new HintViewManager(this,null);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mTvContent = (TextView) findViewById(R.id.tv_content);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mHintViewManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                loadData();
            }
        });
    }

    @Override
    protected void init() {
        Intent intent = getIntent();
        mTvTitle.setText(intent.getStringExtra("title"));
        msgId = intent.getStringExtra("msgId");
        loadData();
    }


    private void loadData(){
        // Runs on every call, retries included, so the loading state replaces any earlier error
        // state.
        mHintViewManager.showFirstLoadingDetail();

        RequestBiz.getSystemMsgDetails(msgId,new StringHttpResponseHandler(){
            @Override
            public void onSuccess(int statusCode, String content) {
                super.onSuccess(statusCode, content);
                // The body view is made visible before parsing. An empty response goes no further,
                // so the loading hint stays up.
                mTvContent.setVisibility(View.VISIBLE);
                if (!TextUtils.isEmpty(content)) {
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    // Status 1 means success, and the body text is the data object's "message"
                    // field. Any other status shows the read-error hint and a toast, unless
                    // EnvUtil.tokenError reports that it handled the status.
                    if(baseStatu.getStatus() == 1){
                        String msgContent = baseStatu.getData().optString("message");
                        mTvContent.setText(msgContent);
                        mHintViewManager.hide();
                    }else{
                        mHintViewManager.showReadError();
                        if(!EnvUtil.tokenError(MessageSystemDetailsActivity.this,baseStatu.getStatus(),baseStatu.getMessage())) {
                            ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                        }
                    }
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                // Hiding the body keeps old text from showing beside the no-network hint.
                mTvContent.setVisibility(View.GONE);
                super.onFailure(error, content);
                mHintViewManager.showNoNetwork();
            }
        });
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()){
            case R.id.iv_back:
                onBackPressed();
                break;
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
