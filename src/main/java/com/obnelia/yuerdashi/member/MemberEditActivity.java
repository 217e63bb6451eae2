/*
 * Creates a new family-member record or edits or deletes an existing one, using a form whose
 * widgets are bound in findViewById. findViewById must run before setListener and init, because
 * both use the view fields it assigns. init fills the form from the Member passed in the intent,
 * or leaves it mostly blank for a new member. The listeners keep the clear icons, mGender and
 * isChecked in step with the widgets. Save and delete each post to the server behind a cancelable
 * progress dialog. On success they return an "action_type" result intent to the caller and finish;
 * on failure the screen stays open with a toast.
 */
package com.obnelia.yuerdashi.member;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.AppCompatRadioButton;
import android.support.v7.widget.SwitchCompat;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioGroup;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.Logs;
import com.obnelia.yuerdashi.common.utils.TimeUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.RegionActivity;
import com.obnelia.yuerdashi.model2.Member;
import com.obnelia.yuerdashi.setting.LoginActivity;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.pickerview.TimePickerView;
import com.obnelia.yuerdashi.utils.AccountUtils;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.util.Date;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * description : 编辑家庭成员
 */
public class MemberEditActivity extends BaseAppCompatActivity implements View.OnClickListener {

    /**
     * Gender codes. init matches Member.getGender() against them, save sends mGender as "gender",
     * and validateForm rejects GENDER_UNKONWN.
     */
    public static final int GENDER_UNKONWN = 0;
    public static final int GENDER_MALE = 1;
    public static final int GENDER_FEMALE = 2;
    
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TextView mTvDelete;
    private EditText mEtName;
    private ImageView mIvClearName;
    private RadioGroup mRgGender;
    private AppCompatRadioButton mRbtnMale;
    private AppCompatRadioButton mRbtnFemale;
    private TextView mTvBirthday;
    private EditText mEtPhone;
    private ImageView mIvClearPhone;
    private TextView mTvRegion;
    private EditText mEtAddress;
    private ImageView mIvClearAddress;
    private LinearLayout mLlDefault;
    private SwitchCompat mSwitchCompat;
    private TextView mBtnSave;

    /**
     * Current gender. The radio listener and init write it; only GENDER_MALE or GENDER_FEMALE
     * passes validateForm.
     */
    private @Gender int mGender;
    /**
     * Member from the "memberModel" extra; null means a new member is being added. save overwrites
     * its fields in place and returns this same object in the result.
     */
    private Member mMember;
    /**
     * Birthday picker, built in init and shown when the birthday text is tapped.
     */
    private TimePickerView mPvTime;
    TextView tv_big_title;
    /**
     * Progress dialog created lazily on the first showDialog call and reused by both save and
     * delete.
     */
    private AppProgressDialog mDialog;
    /**
     * Read from the "checkOthers" extra, default true. When false, validateForm requires only name
     * and gender.
     */
    private boolean checkOthers = true;
    /**
     * Mirrors the default switch and is sent as "isDefault". init also sets it directly in
     * branches where the switch row is hidden.
     */
    private boolean isChecked;
    /**
     * Caller's list position from the "position" extra, default -1. It is echoed back only in the
     * delete result.
     */
    private int mPosition;
    /**
     * Sent as "cityId" as it stands, so a save without a region choice posts -1.
     */
    private int mCityId = -1;  //-1 表示尚未选择城市

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_member_edit);
    }

    /**
     * The ids bound here must match the cases in onClick: delete uses tv_right and save uses
     * btn_text.
     */
    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        tv_big_title = (TextView) findViewById(R.id.tv_big_title);
        mTvDelete = (TextView) findViewById(R.id.tv_right);
        mEtName = (EditText) findViewById(R.id.et_name);
        mIvClearName = (ImageView) findViewById(R.id.iv_clear_name);
        mRgGender = (RadioGroup) findViewById(R.id.rg_gender);
        mRbtnMale = (AppCompatRadioButton) findViewById(R.id.rbtn_male);
        mRbtnFemale = (AppCompatRadioButton) findViewById(R.id.rbtn_female);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
        mEtPhone = (EditText) findViewById(R.id.et_phone);
        mIvClearPhone = (ImageView) findViewById(R.id.iv_clear_phone);
        mTvRegion = (TextView) findViewById(R.id.tv_region);
        mEtAddress = (EditText) findViewById(R.id.et_address);
        mIvClearAddress = (ImageView) findViewById(R.id.iv_clear_address);
        mLlDefault = (LinearLayout) findViewById(R.id.ll_default);
        mSwitchCompat = (SwitchCompat) findViewById(R.id.switchCompat);
        mBtnSave = (TextView) findViewById(R.id.btn_text);
    }

    /**
     * Each text field gets the same two listeners for its clear icon. The watcher uses raw length,
     * so a field holding only spaces shows the icon while typing. The focus listener trims, so it
     * hides the icon for that same text when focus changes.
     */
    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mTvDelete.setOnClickListener(this);
        mEtName.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvClearName.setVisibility(View.INVISIBLE);
                } else {
                    mIvClearName.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtName.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(mEtName.getText().toString().trim())) {
                    mIvClearName.setVisibility(View.VISIBLE);
                } else {
                    mIvClearName.setVisibility(View.INVISIBLE);
                }
            }
        });
        mIvClearName.setOnClickListener(this);
        // Any id other than the male button stores GENDER_FEMALE, including the -1 that clearCheck
        // reports. init relies on assigning mGender after its widget calls so that stray value is
        // overwritten.
        mRgGender.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                if (R.id.rbtn_male == checkedId) {
                    mGender = GENDER_MALE;
                } else {
                    mGender = GENDER_FEMALE;
                }
            }
        });
        mTvBirthday.setOnClickListener(this);
        mEtPhone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvClearPhone.setVisibility(View.INVISIBLE);
                } else {
                    mIvClearPhone.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtPhone.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(mEtPhone.getText().toString().trim())) {
                    mIvClearPhone.setVisibility(View.VISIBLE);
                } else {
                    mIvClearPhone.setVisibility(View.INVISIBLE);
                }
            }
        });
        mIvClearPhone.setOnClickListener(this);
        mTvRegion.setOnClickListener(this);
        mEtAddress.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() == 0) {
                    mIvClearAddress.setVisibility(View.INVISIBLE);
                } else {
                    mIvClearAddress.setVisibility(View.VISIBLE);
                }
            }
        });
        mEtAddress.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus && !TextUtils.isEmpty(mEtAddress.getText().toString().trim())) {
                    mIvClearAddress.setVisibility(View.VISIBLE);
                } else {
                    mIvClearAddress.setVisibility(View.INVISIBLE);
                }
            }
        });
        mIvClearAddress.setOnClickListener(this);
        // The listener parameter shadows the field of the same name, so the field is reached
        // through MemberEditActivity.this.
        mSwitchCompat.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                MemberEditActivity.this.isChecked = isChecked;
            }
        });
        mBtnSave.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.member));
        mTvTitle.setVisibility(View.GONE);
        tv_big_title.setText(getString(R.string.member));
        mTvDelete.setText(getString(R.string.delete));
        mBtnSave.setText(getString(R.string.save));
        // Extras are read before the branches below, which test mMember.
        checkOthers = getIntent().getBooleanExtra("checkOthers", true);
        mMember = (Member) getIntent().getSerializableExtra("memberModel");
        mPosition = getIntent().getIntExtra("position", -1);
        // The picker opens on today's date and scrolls cyclically.
        mPvTime = new TimePickerView(this, TimePickerView.Type.YEAR_MONTH_DAY);
        mPvTime.setTime(new Date());
        mPvTime.setCyclic(true);
        mPvTime.setCancelable(true);
        //时间选择后回调
        mPvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(Date date) {
                Date curDate = new Date(System.currentTimeMillis());
                if (curDate.compareTo(date) < 0) {
                    ToastUtils.show(MemberEditActivity.this, getString(R.string.birth_greater_current_date), Toast.LENGTH_SHORT);
                } else {
                    mTvBirthday.setText(TimeUtils.dateToString(date, "yyyy/MM/dd"));
                    mTvBirthday.setTag(TimeUtils.dateToString(date, "yyyy-MM-dd"));
                }
            }
        });
        // Three setups. "isFirst" hides delete and the default row, presets female and forces
        // default on. An existing member fills every field. Otherwise the form is a blank new
        // member, preset female and not default.
        if (getIntent().getBooleanExtra("isFirst", false)) {
            mTvDelete.setVisibility(View.INVISIBLE);
            mLlDefault.setVisibility(View.GONE);
            mGender = GENDER_FEMALE;
            isChecked = true;
        } else if (mMember != null) {
            mTvDelete.setVisibility(View.VISIBLE);
            mEtName.setText(mMember.getName());
            // In the unknown case, clearCheck fires the gender listener, which would store
            // GENDER_FEMALE; the final assignment restores GENDER_UNKONWN. Codes outside the three
            // constants leave mGender at its initial 0.
            switch (mMember.getGender()) {
                case GENDER_UNKONWN:
                    mRgGender.clearCheck();
                    mRbtnMale.setChecked(false);
                    mRbtnFemale.setChecked(false);
                    mGender = GENDER_UNKONWN;
                    break;
                case GENDER_MALE:
                    mRbtnMale.setChecked(true);
                    mRbtnFemale.setChecked(false);
                    mGender = GENDER_MALE;
                    break;
                case GENDER_FEMALE:
                    mRbtnMale.setChecked(false);
                    mRbtnFemale.setChecked(true);
                    mGender = GENDER_FEMALE;
                    break;
                default:
                    break;
            }
            // The server birthday in yyyy-MM-dd is reparsed for display. The tag keeps the
            // original string, so an untouched birthday is resent unchanged.
            mTvBirthday.setText(TimeUtils.dateToString(TimeUtils.stringToDate(mMember.getBirthday(), "yyyy-MM-dd"), "yyyy/MM/dd"));
            mTvBirthday.setTag(mMember.getBirthday());
            mEtPhone.setText(mMember.getPhone());
            mCityId=mMember.getCityId();
            mTvRegion.setText(mMember.getArea());
            mEtAddress.setText(mMember.getAddress());
            // The default row is hidden when the member is already default, so this screen can
            // turn default on but never off.
            mLlDefault.setVisibility(mMember.isDefault() ? View.GONE : View.VISIBLE);
            mSwitchCompat.setChecked(mMember.isDefault());
            isChecked = mMember.isDefault();
        } else {
            mTvDelete.setVisibility(View.INVISIBLE);
            mGender = GENDER_FEMALE;
            isChecked = false;
        }
        // Focus is requested last on the name field so it ends up focused.
        mEtAddress.requestFocus();
        mEtPhone.requestFocus();
        mEtName.requestFocus();
        mEtName.setFocusable(true);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request code 23 pairs with the region launch in onClick. The shown region is the two
        // name extras joined with no separator, and "cid" replaces mCityId.
        if (Activity.RESULT_OK == resultCode && 23 == requestCode) {
            mCityId=data.getIntExtra("cid",-1);
            mTvRegion.setText(data.getStringExtra("pname") + data.getStringExtra("cname"));
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.tv_region:
                Bundle bundle = new Bundle();
                bundle.putBoolean("isOriginal", true);
                IntentUtils.startActivityForResult(MemberEditActivity.this, RegionActivity.class, bundle, 23);
                break;
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.tv_birthday:
                mPvTime.show();
                break;
            case R.id.iv_clear_name:
                mEtName.setText("");
                break;
            case R.id.iv_clear_phone:
                mEtPhone.setText("");
                break;
            case R.id.iv_clear_address:
                mEtAddress.setText("");
                break;
            case R.id.btn_text:
                // The request is sent only after every validation check passes.
                if (validateForm()) {
                    save();
                }
                break;
            case R.id.tv_right:
                // delete runs only from the confirm button; cancel has no listener and just closes
                // the dialog.
                AppDialogBuilder.showConfirmDialog2(MemberEditActivity.this, null, "确认要删除该家庭成员吗？", getString(R.string.cancel), getString(R.string.confirm), null, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        delete();
                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Checks run in a fixed order and only the first failure is toasted; the result is true only
     * when every applicable check passes. Name and gender are always required, and the remaining
     * checks apply only when checkOthers is true.
     */
    private boolean validateForm() {
        boolean valid = false;                                                                 
        Logs.v("wztest", "checkOthers=" + checkOthers);
        if (TextUtils.isEmpty(mEtName.getText().toString().trim())) {
            ToastUtils.show(this, "请输入姓名", Toast.LENGTH_SHORT);
        } else if (mGender == GENDER_UNKONWN) {
            ToastUtils.show(this, "请选择性别", Toast.LENGTH_SHORT);
        } else if (checkOthers && TextUtils.isEmpty(mTvBirthday.getText().toString().trim())) {
            ToastUtils.show(this, "请输入生日", Toast.LENGTH_SHORT);
        } else {
                // Anchored pattern: an optional 0, 86 or 17951 prefix, then one of the listed
                // three-digit mobile prefixes, then exactly eight digits, so eleven digits after
                // any prefix. Because of the anchors, find succeeds only on a whole-string match.
                String phoneRegExp = "^(0|86|17951)?(13[0-9]|15[012356789]|17[678]|18[0-9]|14[57])[0-9]{8}$";
                Pattern pattern = Pattern.compile(phoneRegExp);
                // The matcher sees the untrimmed text, so surrounding spaces make a valid number
                // fail here, although save sends the trimmed value.
                Matcher matcher = pattern.matcher(mEtPhone.getText().toString());
                if (checkOthers && (TextUtils.isEmpty(mEtPhone.getText().toString().trim()) || !matcher.find())) {
                    ToastUtils.show(this, "请输入电话", Toast.LENGTH_SHORT);
                } else if (checkOthers && TextUtils.isEmpty(mTvRegion.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入所在地区", Toast.LENGTH_SHORT);
                } else if (checkOthers && TextUtils.isEmpty(mEtAddress.getText().toString().trim())) {
                    ToastUtils.show(this, "请输入详细地址", Toast.LENGTH_SHORT);
                } else {
                    valid = true;
                }
        }
        return valid;
    }

    /**
     * The cancel listener is reattached on every call so that cancelling stops whichever request
     * started last.
     */
    private void showDialog(DialogInterface.OnCancelListener listener) {
        if (mDialog == null) {
            mDialog = new AppProgressDialog(this);
            mDialog.setMessage("正在提交中...");
            mDialog.setCancelable(true);
        }
        mDialog.setOnCancelListener(listener);
        mDialog.show();
    }

    /**
     * Safe to call when no dialog was ever created or it is already hidden.
     */
    private void hideDialog() {
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }

    /**
     * When not logged in, it only opens the login screen; nothing is sent and the form keeps its
     * input.
     */
    private void save() {
        if (!AccountUtils.isLogin(this)) {
            IntentUtils.startActivity(this, LoginActivity.class, null);
        } else {
            RequestParams params = new RequestParams();
            params.put("name", mEtName.getText().toString().trim());
            params.put("gender", mGender);
            // The birthday tag is null for a new member whose date was never picked; the parameter
            // is then omitted.
            if (mTvBirthday.getTag() != null) {
                params.put("birthday", String.valueOf(mTvBirthday.getTag()));
            }
            params.put("phone", mEtPhone.getText().toString().trim());
            params.put("area", mTvRegion.getText().toString().trim());
            params.put("cityId", mCityId);
            params.put("address", mEtAddress.getText().toString().trim());
            params.put("isDefault", isChecked);
            // "memberId" is sent only for an existing member. The local copy is updated before the
            // request so the result carries the edited values. If the request fails, those edits
            // stay on the object.
            if (mMember != null) {
                params.put("memberId", mMember.getMemberId());
                mMember.setName(mEtName.getText().toString().trim());
                mMember.setGender(mGender);
                mMember.setBirthday(String.valueOf(mTvBirthday.getTag()));
                mMember.setPhone(mEtPhone.getText().toString().trim());
                mMember.setArea(mTvRegion.getText().toString().trim());
                mMember.setCityId(mCityId);
                mMember.setAddress(mEtAddress.getText().toString().trim());
            }
            // The request starts before the dialog is shown. The handle is final so the cancel
            // listener can abort it.
            final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.SAVE_OR_UPDATE_MEMBER, params, null, new StringHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, String content) {
                    hideDialog();
                    BaseStatu baseStatu = BaseStatu.parseJson(content);
                    // Only status 1 counts as success. Any other status toasts the server message
                    // and leaves the form open for another attempt.
                    if (1 == baseStatu.getStatus()) {
                        Intent intent1 = new Intent();
                        // 0 表示编辑已有成员，1 表示新增成员（MemberManageActivity 按此区分）
                        intent1.putExtra("action_type", mMember != null ? 0 : 1);
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("memberModel", mMember);
                        bundle.putSerializable("valid", true);
                        intent1.putExtras(bundle);
                        setResult(Activity.RESULT_OK, intent1);
                        finish();
                    } else {
                        ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                    }
                }

                @Override
                public void onFailure(Throwable error, String content) {
                    hideDialog();
                    // The application context is used for the toast, so it does not depend on this
                    // activity still being shown.
                    ToastUtils.show(ThreeUOLApplication.context, "保存失败,稍候重试！", Toast.LENGTH_SHORT);
                }
            });
            showDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    requestHandle.cancel(true);
                }
            });
        }
    }

    /**
     * Reached only through the delete button, which init makes visible only in the existing-member
     * branch, so mMember is set there.
     */
    private void delete() {
        RequestParams params = new RequestParams();
        params.put("memberId", mMember.getMemberId());
        final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.DELETE_MEMBER, params, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                hideDialog();
                BaseStatu baseStatu = BaseStatu.parseJson(content);
                // A successful delete returns action_type -1 with the member id and the caller's
                // list position, then finishes.
                if (1 == baseStatu.getStatus()) {
                    Intent intent = new Intent();
                    // -1 表示删除成员
                    intent.putExtra("action_type", -1);
                    intent.putExtra("memberId", mMember.getMemberId());
                    intent.putExtra("position", mPosition);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } else {
                    ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                hideDialog();
                ToastUtils.show(ThreeUOLApplication.context, "删除失败,稍候重试！", Toast.LENGTH_SHORT);
            }
        });
        showDialog(new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                requestHandle.cancel(true);
            }
        });
    }

    /**
     * SOURCE retention means the annotation is dropped at compile time. It marks gender ints in
     * the source but enforces nothing at runtime.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface Gender {
    }
}
