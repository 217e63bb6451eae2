/*
 * Collects a new baby's nickname, sex, birthday and an optional head photo, checks them and
 * submits them to the server. The layout and view lookups must run before setListener and init,
 * which use the found views. Tapping the head opens a camera-or-gallery choice, and the result
 * comes back through onActivityResult into mHeadPath. The sex icons set mSex, and the date picker
 * fills the birthday text. Save runs validate and then RequestBiz.submitBaby; on success the
 * returned baby list updates the stored account and either opens ModifyBabyActivity or goes back
 * to the caller as a result.
 */
package com.obnelia.yuerdashi.baby;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.cropphoto.CircularImage;
import com.obnelia.yuerdashi.common.imageloader.UniversalImageLoadTool;
import com.obnelia.yuerdashi.common.model.Account;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.TimeUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.RequestBiz;
import com.obnelia.yuerdashi.model2.Baby;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.ui.pickerview.TimePickerView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.CameraUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.io.File;
import java.io.Serializable;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AddBabyActivity extends BaseFragmentActivity implements
        View.OnClickListener {

    private TextView mTvTitle, mTvRight;
    private ImageView mIvBack, mIvBoy, mIvGirl;
    private CircularImage mIvHead;
    private EditText mEtBabyName;
    private TextView mTvBirthday;

    /**
     * 0 means no sex chosen yet, 1 is boy and 2 is girl; validate refuses to submit while it is
     * still 0.
     */
    private int mSex = 0;
    /**
     * URI string of the chosen photo; it stays empty when no photo is picked and is then passed to
     * submitBaby as the empty string.
     */
    private String mHeadPath = "";

    private ProgressBar mPb;

    /**
     * Launch mode read from the "from" extra, 0 by default; only the value 1 changes what happens
     * after a successful save.
     */
    private int from;

    private TimePickerView mPvTime;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_baby);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mEtBabyName = (EditText) findViewById(R.id.et_baby_name);
        mIvBoy = (ImageView) findViewById(R.id.iv_boy);
        mIvGirl = (ImageView) findViewById(R.id.iv_girl);

        mIvHead = (CircularImage) findViewById(R.id.iv_head);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
        mPb = (ProgressBar) findViewById(R.id.progressbar);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mIvBoy.setOnClickListener(this);
        mIvGirl.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);
        mIvHead.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // Extras can be null when the screen is started without a bundle, in which case from stays
        // 0.
        Bundle bundle = getIntent().getExtras();
        if (null != bundle) {
            from = bundle.getInt("from", 0);
        }

        mTvTitle.setText(R.string.add_baby);

        mTvRight.setText(R.string.save);
        mTvRight.setVisibility(View.VISIBLE);

        // The picker opens on today's date and its wheels wrap around.
        mPvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        mPvTime.setTime(new Date());
        mPvTime.setCyclic(true);
        mPvTime.setCancelable(true);
        // 时间选择后回调
        mPvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

            @Override
            public void onTimeSelect(Date date) {

                // A negative compareTo means the picked date lies after now, so a future birthday
                // is refused with a toast and the earlier text is kept.
                Date curDate = new Date(System.currentTimeMillis());

                if (curDate.compareTo(date) < 0) {
                    ToastUtils.show(AddBabyActivity.this, getString(R.string.birth_greater_current_date), Toast.LENGTH_SHORT);
                } else {
                    mTvBirthday.setText(TimeUtils.dateToString(date, "yyyy-MM-dd"));
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_head:
            case R.id.iv_head:
                // Index 0 starts the camera with request code 1 and index 1 opens the gallery with
                // request code 2; onActivityResult tells the two sources apart by these codes.
                String[] itemArray = {"拍照", "从相册中选择"};
                NiftyDialogUtil.OnChoiceClickListener choiceClickListener = new NiftyDialogUtil.OnChoiceClickListener() {
                    @Override
                    public void onItemClick(NiftyDialogBuilder niftyBulider, int index) {
                        if (index == 0) {// 拍照
                            CameraUtils.startCamera(AddBabyActivity.this, 1);
                        } else if (index == 1) {// 相册
                            Intent intent = new Intent(Intent.ACTION_GET_CONTENT);
                            intent.setType("image/*");
                            startActivityForResult(intent, 2);
                        }
                        // The choice dialog is closed after either item is picked.
                        if (null != niftyBulider && niftyBulider.isShowing())
                            niftyBulider.dismiss();
                    }

                    // The dialog's buttons need no handling here.
                    @Override
                    public void onButtonClick(
                            NiftyDialogBuilder niftyBulider, int index) {
                    }
                };
                NiftyDialogUtil.showChoiceItemsNiftyDialog2(AddBabyActivity.this, itemArray, getString(R.string.cancle), choiceClickListener);
                break;
            case R.id.iv_girl:
                toggleSex(2);
                break;
            case R.id.iv_boy:
                toggleSex(1);
                break;

            case R.id.tv_birthday:
                mPvTime.show();
                break;
            case R.id.iv_back:
                finish();
                break;
            case R.id.tv_right:
                // The progress bar is shown only once the form passes; both callbacks hide it
                // again.
                if (validate()) {
                    mPb.setVisibility(View.VISIBLE);
                    // The birthday is sent as the displayed yyyy-MM-dd text, and the head path as
                    // the URI string chosen earlier.
                    RequestBiz.submitBaby(mHeadPath,
                            mEtBabyName.getText().toString(), mSex,
                            mTvBirthday.getText().toString(),
                            new StringHttpResponseHandler() {

                                @Override
                                public void onSuccess(int statusCode, String content) {
                                    mPb.setVisibility(View.GONE);
                                    // A null body hides the progress bar but shows no message and
                                    // leaves the screen open.
                                    if (null != content) {
                                        BaseStatu child = BaseStatu
                                                .parseJson(content);

                                        // Status 1 means the baby was saved; the response carries
                                        // a baby list under data.list.
                                        if (child.getStatus() == 1) {
                                            List<Baby> list = AutoParseJsonUtils.parseJson2List(child.getData().optJSONArray("list").toString(), Baby.class);
                                            // The account's baby count is set to the size of the
                                            // returned list and saved. A null list shows nothing
                                            // and keeps the screen open.
                                            if (null != list) {
                                                ToastUtils.show(ThreeUOLApplication.context, "添加成功", Toast.LENGTH_SHORT);
                                                Account mAccount = AccountUtils.getLoginAccount(ThreeUOLApplication.context);
                                                mAccount.setBabyCount(list.size());
                                                AccountUtils.saveAccount(ThreeUOLApplication.context, mAccount);
                                                Intent intent = new Intent();
                                                intent.putExtra("list", (Serializable) list);
                                                // With from equal to 1 the next screen is
                                                // ModifyBabyActivity; otherwise the caller receives
                                                // RESULT_OK with the list under the "list" extra. In
                                                // both cases this screen then finishes.
                                                if (1 == from) {
                                                    IntentUtils.startActivity(AddBabyActivity.this, ModifyBabyActivity.class, null);
                                                } else {
                                                    setResult(RESULT_OK, intent);
                                                }
                                                finish();
                                            }
                                        } else {
                                            // tokenError reports whether the status was a token
                                            // problem; the server's message is toasted only when
                                            // it returns false.
                                            boolean isTokenError = EnvUtil.tokenError(AddBabyActivity.this, child.getStatus(), child.getMessage());
                                            if (!isTokenError) {
                                                ToastUtils.show(ThreeUOLApplication.context, child.getMessage(), Toast.LENGTH_SHORT);
                                            }
                                        }
                                    }
                                }

                                @Override
                                public void onFailure(Throwable error, String content) {
                                    // Any transport failure shows the generic network error,
                                    // whatever the content.
                                    mPb.setVisibility(View.GONE);
                                    ToastUtils.show(ThreeUOLApplication.context, getString(R.string.network_error), Toast.LENGTH_SHORT);
                                }
                            });
                }
                break;
        }
    }

    /**
     * Checks run in a fixed order: name present, name pattern, sex chosen, birthday chosen. The
     * first failure shows its own toast and the method returns false.
     */
    public boolean validate() {
        boolean isValidate = false;
        if ("".equals(mEtBabyName.getText().toString())) {
            ToastUtils.show(this, "请填写宝宝昵称", Toast.LENGTH_SHORT);
        } else {

            // Anchored at both ends, so find() must match the whole name: 1 to 10 ASCII digits or
            // letters or CJK ideographs in U+4E00 to U+9FA5. A name such as "bao bao" fails
            // because of the space, and an 11-character name fails on length.
            String userNameRegExp = "^[0-9a-zA-Z\\u4E00-\\u9FA5]{1,10}$";
            Pattern userNamePattern = Pattern.compile(userNameRegExp);
            Matcher userNameMather = userNamePattern.matcher(mEtBabyName.getText().toString());

            if (userNameMather.find() == false) {
                ToastUtils.show(this, "请填写正确的宝宝昵称", Toast.LENGTH_SHORT);
            } else if (mSex != 1 && mSex != 2) {
                ToastUtils.show(this, "请选择宝宝性别", Toast.LENGTH_SHORT);
            } else if (TextUtils.isEmpty(mTvBirthday.getText().toString())) {
                ToastUtils.show(this, "请选择宝宝出生日期", Toast.LENGTH_SHORT);
            } else {
                isValidate = true;
            }
        }
        return isValidate;
    }

    /**
     * Highlights the chosen icon and resets the other. Any value other than 1 or 2 is stored
     * without changing the images.
     */
    private void toggleSex(int sex) {
        mSex = sex;
        if (mSex == 1) {
            mIvBoy.setBackgroundResource(R.mipmap.igs_boy);
            mIvGirl.setBackgroundResource(R.mipmap.igs_girl_def);
        } else if (mSex == 2) {
            mIvBoy.setBackgroundResource(R.mipmap.igs_boy_def);
            mIvGirl.setBackgroundResource(R.mipmap.igs_girl);
        }

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled camera or gallery result is ignored and the earlier head path is kept.
        if (resultCode == RESULT_OK) {
            if (requestCode == 1) {
                // The camera writes to the file that CameraUtils supplies. Its path is stored as a
                // file URI string, so both sources give the image loader a URI string.
                File file = CameraUtils.getPhotoFile();
                if (null != file) {
                    mHeadPath = Uri.fromFile(file).toString();

                    /** 载入图片到屏幕 */
                    UniversalImageLoadTool.disPlay(mHeadPath, mIvHead);
                }
            } else if (requestCode == 2) {
                // A gallery result without data leaves the head unchanged.
                if (null == data)
                    return;
                Uri selectedImage = data.getData();

                // The gallery's URI is stored as given, without copying or resolving it to a file
                // path.
                String headString = selectedImage.toString();
                if (!TextUtils.isEmpty(headString)) {
                    mHeadPath = headString;

                    /* 显示屏上显示图片 */
                    UniversalImageLoadTool.disPlay(mHeadPath, mIvHead);

                }
            }
        }
    }

}
