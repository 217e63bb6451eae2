/*
 * Lets the user edit and post a share message to the microblog platform given by the inherited
 * platform value, then reports the result. setListener wires a text watcher that enables submit,
 * caps the text at 140 characters and shows how many remain. It then seeds the editor with the
 * inherited share content's title, body and link. submit checks the network, the image download
 * and the minimum length, then posts from a background thread. The doresult handler turns the
 * returned result string into callbacks, a toast and closing the screen.
 */
package com.obnelia.yuerdashi.book;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.extras.sns.SnsShare;
import com.android.extras.sns.activity.SnsShareActivity;
import com.android.extras.sns.model.SnsUser;
import com.android.extras.sns.util.SnsHttpUtil;
import com.android.extras.sns.util.SnsUtil;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.utils.ToastUtils;

import java.io.File;

/**
 * 微博分享页
 */
public class WeiboShareActivity extends SnsShareActivity implements View.OnClickListener {

    private EditText mEtShareContent;
    private TextView mTvTextNum;
    private ProgressBar mProgressBar;
    private Button mBtnSubmit;
    private View mOutsideView;

    /**
     * Submitting needs more than MIN_COUNT characters of trimmed text, so at least 6. MAX_COUNT
     * caps the editor and is the base of the remaining-count label.
     */
    private static final int MIN_COUNT = 5;
    private static final int MAX_COUNT = 140;
    /**
     * Trimmed editor text kept by the watcher; submit checks its length, while the post itself
     * reads the untrimmed editor text.
     */
    private String content = "";


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_weibo_share);
    }

    @Override
    protected void findViewById() {
        mEtShareContent = (EditText) findViewById(R.id.et_share_content);
        mTvTextNum = (TextView) findViewById(R.id.tv_text_num);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        mBtnSubmit = (Button) findViewById(R.id.btn_submit);
        mOutsideView = findViewById(R.id.outside_view);
    }

    @Override
    protected void setListener() {
        mEtShareContent.addTextChangedListener(new TextWatcher() {
            private int editStart;
            private int editEnd;


            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only text counts as empty and disables submit.
                content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mBtnSubmit.setEnabled(false);
                } else {
                    mBtnSubmit.setEnabled(true);
                }

                editStart = mEtShareContent.getSelectionStart();
                editEnd = mEtShareContent.getSelectionEnd();

                // 先去掉监听器，否则会出现栈溢出
                mEtShareContent.removeTextChangedListener(this);

                // Each pass deletes the character before the cursor, first moving the cursor to
                // the end if it sits at the start. Example: pasting three characters at the end of
                // 139 gives 142, so three passes cut back to 140 and leave the cursor at 140.
                while (calculateLength(s.toString()) > MAX_COUNT) {
                    // 当输入字符个数超过限制的大小时，进行截断操作
                    if (editStart <= 0) {
                        editStart = s.length();
                        editEnd = editStart;
                    }
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }

                // Puts the cursor at the position tracked through the deletions.
                mEtShareContent.setSelection(editStart);

                // 恢复监听器
                mEtShareContent.addTextChangedListener(this);
                // The counter uses the untrimmed text, so trailing spaces still use up the 140.
                setLeftCount();
            }
        });

        mBtnSubmit.setOnClickListener(this);
        mOutsideView.setOnClickListener(this);
        // This is set after the watcher is attached, so the seeded text passes through it: submit
        // is enabled, the text is cut to 140 and the counter is filled.
        mEtShareContent.setText(mSnsShareContent.getTitle() + "\n" + mSnsShareContent.getContent() + "\n" + mSnsShareContent.getWapUrl());
    }

    @Override
    protected void init() {

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_submit:
                submit();
                break;
            case R.id.outside_view:
                back();
                break;
        }
    }

    private void submit() {
        // check netWork
        if (!SnsHttpUtil.isNetworkAvailable(WeiboShareActivity.this)) {
            showToast("没有找到可用网络");
            return;
        }

        // With a remote image, posting waits until its download is flagged done, since
        // sendToSinaWeibo then uploads the file at the cache path.
        if (SnsShare.isHttpImage && !SnsShare.imageDownDone) {
            Log.v("wztest", "hahaha");
            showToast("图片尚未下载完成，请稍等");
            return;
        }

        // Example: five characters gives 5 <= 5 and is rejected, while six pass.
        if (calculateLength(content) <= MIN_COUNT) {
            ToastUtils.show(this, "需要大于" + MIN_COUNT + "个字", Toast.LENGTH_SHORT);
            return;
        }

        // check openUser
        if (platform == 2) {
            SnsUser user = SnsUtil.getOpenUser(WeiboShareActivity.this,
                    platform);
            if (user == null) {
                showToast("分享失败！您未开通腾讯微博！");
                return;
            }
        }
        // The spinner and disabled button stay until doresult handles the result.
        mProgressBar.setVisibility(View.VISIBLE);
        mBtnSubmit.setEnabled(false);
        // The upload runs off the main thread and passes its result through shareResult to the
        // handler. The handler was created on the main thread, so it updates views there.
        new Thread(new Runnable() {
            @Override
            public void run() {
                shareResult = sendToSinaWeibo();
                Message msg = new Message();
                msg.obj = "shareResult";
                doresult.sendMessage(msg);
            }
        }).start();
    }

    @Override
    public void onBackPressed() {
        back();
    }

    /**
     * back to last page
     */
    private void back() {
        finish();
        // Called right after finish so the closing uses no enter animation and the bottom fade-out
        // for this screen.
        overridePendingTransition(0, R.anim.bottom_fade_out);
    }

    /**
     * 计算分享内容的字数
     */
    private long calculateLength(CharSequence c) {
        // Returns the number of chars; for example, "abc" counts as 3.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            len++;
        }
        return Math.round(len);
    }

    /**
     * 改变计算的字数
     */
    private void setLeftCount() {
        // Example: 100 characters shows 40.
        mTvTextNum.setText((String.valueOf((MAX_COUNT - getInputCount()))));
    }

    /**
     * 获取分享内容的字数
     */
    private long getInputCount() {
        return calculateLength(mEtShareContent.getText().toString());
    }

    /**
     * handler to show share result
     */
    protected Handler doresult = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            super.handleMessage(msg);
            mProgressBar.setVisibility(View.GONE);
            mBtnSubmit.setEnabled(true);
            if (mSnsShareListener != null && shareResult.equals("sns_share_success")) {
                if (platform == 1) {
                    mSnsShareListener.onSinaWeiboSucceeded(WeiboShareActivity.this);
                } else {
                    mSnsShareListener.onTencentWeiboSucceeded(WeiboShareActivity.this);
                }
            }
            String share_result = "";
            // Only the exact "sns_share_success" result counts as success and closes the screen;
            // any other string is a failure.
            if (shareResult.equals("sns_share_success")) {
                share_result += "分享成功";
                back();
            } else
                share_result += "分享失败";
            showToast(share_result);
        }
    };

    /**
     * start sdk realize share to sina weibo
     */
    protected String sendToSinaWeibo() {
        // Runs on the worker thread started by submit and returns the result string from SnsUtil.
        String result = "";

        SnsUser user = SnsUtil.getOpenUser(this, platform);
        File file;
        String share_content;

        if (mEtShareContent.getText() == null) {
            share_content = "";
        } else {
            share_content = mEtShareContent.getText().toString();
        }

        if (mSnsShareContent.getHideContent() != null) {
            mSnsShareContent.getHideContent().toString();
        }
        if (mSnsShareContent.getImage() != null) {
            mSnsShareContent.getImage().toString();
        }
        if (mSnsShareContent.getTitle() != null) {
            mSnsShareContent.getTitle().toString();
        }
        if (mSnsShareContent.getUrl() != null) {
            mSnsShareContent.getUrl().toString();
        }

        // With no image or an empty path, only text is posted. Otherwise a remote image is read
        // from the file at the SnsUtil cache path, and a local image from its own path.
        if (mSnsShareContent.getImage() == null || "".equals(mSnsShareContent.getImage())) {
            result = SnsUtil.upload(platform, share_content,
                    user.getAccessToken(), user.getOpenId());
        } else {
            if (SnsShare.isHttpImage) {
                file = new File(SnsUtil.getCachUrl(this));
                result = SnsUtil.uploadWithPic(platform, share_content,
                        user.getAccessToken(), user.getOpenId(), file);
            } else {
                file = new File(mSnsShareContent.getImage());
                // share the pictures on sina_weibo
                result = SnsUtil.uploadWithPic(platform, share_content,
                        user.getAccessToken(), user.getOpenId(), file);
            }
        }
        return result;
    }
}
