/*
 * Collects a feedback message and optional images, then posts them with device details to the
 * feedback endpoint. The text watcher keeps the message between 10 and 1000 trimmed characters,
 * enables the submit button only inside that range, and refreshes the counter. Image paths build
 * up in mBitmapDatas, which the grid adapter also shows; they come from the camera (request 1),
 * the photo picker (request 2), or a List<String> posted on EventBus. Submitting turns each path
 * into Base64, sends the request, and shows a cancellable dialog tied to its RequestHandle. On
 * status 1 the activity closes.
 */
package com.obnelia.yuerdashi.setting;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.netease.nim.uikit.common.media.picker.model.PhotoInfo;
import com.umeng.analytics.MobclickAgent;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.UploadImageAdapter;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.CameraUtils;
import com.obnelia.yuerdashi.utils.EndecodeUtil;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * <br/> 功能简述:意见反馈
 */
public class FeedbackActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private EditText mEtOpinion;
    private TextView mTvTextNum;
    private ExpandGridView mGvImages;
    private TextView mBtnSubmit;
    /**
     * Upper limit on the trimmed message; the counter text in setTextNum hard-codes the same 1000.
     */
    private static final int MAX_LENGTH = 1000;
    /**
     * Below this trimmed length the submit button stays disabled.
     */
    private static final int MIN_LENGTH = 10;
    private UploadImageAdapter mAdapter;
    /**
     * Local image paths or URI strings, one entry per attached image, in display order; the
     * adapter is handed this same list.
     */
    private List<String> mBitmapDatas;
    /**
     * Created lazily on the first submit and reused for later submits.
     */
    private AppProgressDialog dialog;
    TextView tv_big_title;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Needed so onEventMainThread receives image lists; it is paired with the unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_feedback);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mEtOpinion = (EditText) findViewById(R.id.et_opinion);
        mTvTextNum = (TextView) findViewById(R.id.tv_text_num);
        mGvImages = (ExpandGridView) findViewById(R.id.gv_images);
        mBtnSubmit = (TextView) findViewById(R.id.btn_text);
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);

    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mEtOpinion.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                // Whitespace-only input counts as empty, so "   abc   " has length 3 and is
                // rejected with a toast.
                if (TextUtils.isEmpty(s.toString().trim()) || MIN_LENGTH > s.toString().trim().length()) {
                    mBtnSubmit.setEnabled(false);
                    ToastUtils.show(FeedbackActivity.this, "请输入10个以上字符", Toast.LENGTH_SHORT);
                } else {
                    mBtnSubmit.setEnabled(true);
                    int start = mEtOpinion.getSelectionStart();
                    int end = mEtOpinion.getSelectionEnd();
                    // s.delete below would fire afterTextChanged again on this same watcher, so it
                    // is detached while trimming and reattached afterwards.
                    mEtOpinion.removeTextChangedListener(this);
                    // Trim characters before the cursor until the text fits the maximum length
                    while (MAX_LENGTH < s.toString().trim().length()) {
                        // Removes the character before the cursor and shifts both ends back by
                        // one. For example, a paste that leaves 1003 trimmed characters with the
                        // cursor at 1003 deletes at 1002, 1001 and 1000, leaving 1000 characters
                        // with the cursor at 1000.
                        s.delete(start - 1, end);
                        start--;
                        end--;
                    }
                    // Puts the cursor back where the trimming stopped, so it does not jump.
                    mEtOpinion.setSelection(start);
                    mEtOpinion.addTextChangedListener(this);
                }
                setTextNum();
            }
        });
        mBtnSubmit.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.feedback));
        mTvTitle.setVisibility(View.GONE);
        tv_big_title.setText(getString(R.string.feedback));
        mBtnSubmit.setText(getString(R.string.sure));
        setTextNum();
        // Must run before any onActivityResult or EventBus delivery, since both write into this
        // list and the adapter.
        mBitmapDatas = new ArrayList<String>();
        mAdapter = new UploadImageAdapter(this, mBitmapDatas);
        mGvImages.setAdapter(mAdapter);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.imgbtn_back:
                this.onBackPressed();
                break;
            case R.id.btn_text://提交
                sendFeedBack();
                break;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Umeng analytics session tracking is paired with the onPause call.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Request code 1 is a camera capture saved to CameraUtils' photo file. Request code 2 is a
        // picker result carrying a serialized PhotoInfo list under "photo_list".
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                File file = CameraUtils.getPhotoFile();
                if (file != null) {
                    mBitmapDatas.add(Uri.fromFile(file).toString());
                }
            } else if (requestCode == 2) {
                if (data == null) return;
                ArrayList<PhotoInfo> photoList = (ArrayList<PhotoInfo>) data.getSerializableExtra("photo_list");
                for (int i = 0; photoList != null && i < photoList.size(); i++) {
                    mBitmapDatas.add(photoList.get(i).getFilePath());
                }
            }
            mAdapter.setDatas(mBitmapDatas);
        }
        // Runs even when the result is not RESULT_OK, so a cancelled capture does not leave a
        // stale photo file for the next request.
        CameraUtils.clearPhotoFile();
    }

    /**
     * 设置文字个数
     */
    private void setTextNum() {
        // Counts trimmed characters, matching the length the watcher checks.
        mTvTextNum.setText(mEtOpinion.getText().toString().trim().length() + "/1000");
    }

    /**
     * 发送意见反馈
     */
    private void sendFeedBack() {
        List<String> imgList = new ArrayList<>();
        // Each image is loaded and Base64-encoded on the calling thread before the request is
        // built. The Base64 strings go in the same order as mBitmapDatas.
        for (int i = 0; i < mBitmapDatas.size(); i++) {
            imgList.add(EndecodeUtil.bitmapToBase64(UniversalImageLoadTool.localImg(mBitmapDatas.get(i))));
        }
        RequestParams params = new RequestParams();
        params.put("content", mEtOpinion.getText().toString().trim());
        params.put("img", imgList);
        params.put("brand", Env.brand);
        params.put("model", Env.model);
        // Sent as height x width, e.g. 1920x1080 for a 1080-wide, 1920-tall screen.
        params.put("display", Env.screenHeight + "x" + Env.screenWidth);

        RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.SEND_FEEDBACK, params, null,
                new StringHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, String response) {
                        hideProgressDialog();
                        // Any other status code in onSuccess leaves the activity open and shows
                        // nothing after the dialog hides.
                        if (statusCode == 200) {
                            BaseStatu baseStatu = BaseStatu.parseJson(response);
                            // Status 1 clears the text and finishes. Any other status shows the
                            // server's message and keeps the input so the user can retry.
                            if (baseStatu.getStatus() == 1) {
                                mEtOpinion.setText("");
                                FeedbackActivity.this.finish();
                                ToastUtils.show(ThreeUOLApplication.context, "非常感谢你的反馈！", Toast.LENGTH_SHORT);
                            } else {
                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                            }
                        }
                    }

                    @Override
                    public void onFailure(Throwable error, String content) {
                        hideProgressDialog();
                        ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string
                                .network_error), Toast.LENGTH_SHORT);
                    }
                }
        );
        // Called after the request starts, because the dialog needs its handle to cancel it.
        showProgressDialog(requestHandle);
    }

    private void showProgressDialog(final RequestHandle requestHandle) {
        if (dialog == null) {
            dialog = new AppProgressDialog(this);
            dialog.setMessage("正在提交中...");
            dialog.setCancelable(true);
        }
        // Set again on every call, so cancelling the reused dialog aborts the most recent request,
        // not the first one.
        dialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
        dialog.show();
    }


    private void hideProgressDialog() {
        // Both callbacks call this; the check makes it a no-op if the dialog was never created or
        // is already dismissed.
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }


    /**
     * EventBus delivers List<String> events here on the main thread. The field is replaced with
     * the posted list, and the adapter is pointed at it, so later picks append to that list. A
     * null event is ignored.
     */
    public void onEventMainThread(List<String> datas) {
        if (datas != null) {
            mBitmapDatas = datas;
            mAdapter.setDatas(mBitmapDatas);
        }
    }
}
