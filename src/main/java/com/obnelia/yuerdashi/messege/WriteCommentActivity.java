/*
 * Full-screen editor that posts either a new comment on a video or a reply to an existing comment,
 * chosen by the "type" extra. A text watcher keeps content as the trimmed input, enables submit
 * only when that is non-empty, caps the text at MAX_COUNT characters and updates the
 * remaining-count label. On submit, CommentService sends the request. On success the parsed
 * BaseStatu is posted on EventBus and shown as a toast. Success and failure both end in back(),
 * which closes the screen.
 */
package com.obnelia.yuerdashi.messege;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.ToastUtils;

import de.greenrobot.event.EventBus;

/**
 * 功能：写评论,回复评论
 */

public class WriteCommentActivity extends BaseActivity implements View.OnClickListener {
    private EditText mEtComment;
    private TextView mTvTextNum;
    private Button mBtnSubmit;
    private ProgressBar mProgressBar;
    private View mOutsideView;

    /**
     * Counted in characters, as calculateLength counts them.
     */
    private static final int MAX_COUNT = 110;// 设置最大数
    private int mVideoId;// 视频id
    private int mCommentId;// 评论id

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    /**
     * Trimmed editor text kept by the watcher. This is what submit checks and sends.
     */
    private String content = "";
    /**
     * Submit requires the length to be strictly greater, so at least 2 characters are needed after
     * trimming.
     */
    private static final int MIN_COUNT = 1;// 设置最小数
    private int mType;// 0-写评论 1-回复
    private String mReceiver;// 回复者昵称

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_write_comment);
    }

    @Override
    protected void findViewById() {
        mEtComment = (EditText) this.findViewById(R.id.et_comment);
        mTvTextNum = (TextView) this.findViewById(R.id.tv_text_num);
        mProgressBar = (ProgressBar) this.findViewById(R.id.progressbar);
        mBtnSubmit = (Button) this.findViewById(R.id.btn_submit);
        mOutsideView = this.findViewById(R.id.outside_view);
    }

    @Override
    protected void setListener() {
        mEtComment.addTextChangedListener(new TextWatcher() {
            // Cursor bounds captured when the watcher fires; the truncation loop below moves them
            // back one per deleted character.
            private int editStart;// 起始
            private int editEnd;// 结束

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

                content = s.toString().trim();
                if (TextUtils.isEmpty(content)) {
                    mBtnSubmit.setEnabled(false);
                } else {
                    mBtnSubmit.setEnabled(true);
                }
                editStart = mEtComment.getSelectionStart();
                editEnd = mEtComment.getSelectionEnd();
                // Detaching the watcher before editing s keeps the deletions below from calling
                // afterTextChanged again. It is re-attached once the text is final.
                mEtComment.removeTextChangedListener(this);
                // Deletes the character before the cursor until the text fits. Example: 113
                // characters with the cursor at 60 removes the characters at 59, 58 and 57,
                // leaving 110 characters and the cursor at 57.
                while (calculateLength(s.toString()) > MAX_COUNT) {
                    s.delete(editStart - 1, editEnd);
                    editStart--;
                    editEnd--;
                }
                // Recomputed because truncation may have changed the text trimmed above.
                content = s.toString().trim();
                mEtComment.setSelection(editStart);
                mEtComment.addTextChangedListener(this);
                // The remaining count uses the untrimmed text, so spaces count against the limit.
                setLeftCount();
            }

        });
        mBtnSubmit.setOnClickListener(this);
        mOutsideView.setOnClickListener(this);
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // Without extras, mType stays 0, so the screen posts a new comment with id 0 values.
            mType = bundle.getInt("type", 0);
            mVideoId = bundle.getInt("videoId", 0);// 视频id
            mCommentId = bundle.getInt("commentId", 0);// 评论id
            mReceiver = bundle.getString("receiver", "");
        }
        if (1 == mType) {
            mEtComment.setHint("回复 " + mReceiver + "：");
        }else{
            mEtComment.setHint("我来说两句...");
        }
        // The label starts at the full allowance before any typing.
        mTvTextNum.setText(MAX_COUNT + "");
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btn_submit:
                // Example: "a" has length 1, which is <= 1, so only the toast shows and nothing is
                // sent.
                if (calculateLength(content) <= MIN_COUNT) {
                    ToastUtils.show(this, "需要大于5个字", Toast.LENGTH_SHORT);
                    break;
                }
                mProgressBar.setVisibility(View.VISIBLE);
                if (1 == mType) {
                    // A reply sends the video id, the comment being answered and the text.
                    CommentService.sendReply(mVideoId, mCommentId, content, new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String json) {
                            if (json != null) {
                                BaseStatu baseStatu = BaseStatu.parseJson(json);
                                // Posted to EventBus whatever its status; a null body skips both
                                // the post and the toast.
                                EventBus.getDefault().post(baseStatu);
                                ToastUtils.show(ThreeUOLApplication.context,baseStatu.getMessage(),Toast.LENGTH_SHORT);
                            }
                            back();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            ToastUtils.show(ThreeUOLApplication.context,ThreeUOLApplication.context.getString(R.string.network_error),Toast.LENGTH_SHORT);
                            back();
                        }
                    });

                } else {
                    CommentService.sendComment(mVideoId, content, new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String json) {
                            if (json != null) {
                                BaseStatu baseStatu = BaseStatu.parseJson(json);
                                EventBus.getDefault().post(baseStatu);
                                ToastUtils.show(ThreeUOLApplication.context,baseStatu.getMessage(),Toast.LENGTH_SHORT);
                            }
                            back();
                        }

                        @Override
                        public void onFailure(Throwable throwable, String s) {
                            ToastUtils.show(ThreeUOLApplication.context,ThreeUOLApplication.context.getString(R.string.network_error),Toast.LENGTH_SHORT);
                            back();
                        }
                    });
                }
                break;
            case R.id.outside_view:
                back();
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // The back key takes the same exit path as submit and tapping outside.
        back();
    }

    private void back() {
        // overridePendingTransition is called right after finish so that the bottom fade-out plays
        // on closing.
        mProgressBar.setVisibility(View.GONE);
        finish();
        overridePendingTransition(0, R.anim.bottom_fade_out);
    }

    /**
     * 功能：计算字符串的长度（每个字符计1个单位）
     *
     * @param c
     * @return long
     */
    private long calculateLength(CharSequence c) {
        // Each character adds 1, so the result equals c.length(); rounding a whole-number double
        // leaves it unchanged.
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            len++;
        }
        return Math.round(len);
    }

    /**
     * 功能：设置剩余字数的textview
     */
    private void setLeftCount() {
        // Shows MAX_COUNT minus the characters in the editor. Because the watcher truncates first,
        // it stays at 0 or above.
        mTvTextNum.setText((String.valueOf((MAX_COUNT - getInputCount()))));
    }

    /**
     * 功能：获取已输出的字数
     *
     * @return
     */
    private long getInputCount() {
        return calculateLength(mEtComment.getText().toString());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The analytics agent is told of each resume here and each pause in onPause; the two calls
        // are kept in pairs.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }
}
