/*
 * Collects the name, gender and birthday of the person being tested in a talent-detection flow,
 * writes them into the host IgsQuestionAllActivity's detection object, and asks the server whether
 * the order repeats before moving on. At detection level 2 the user types the name and picks a
 * date in a wheel picker; at any other level a grid lists the account's babies from the server,
 * and picking one fills the form. mBabys, mCurBaby and mSex hold the state shared by the click
 * handlers, validate and the network callbacks. init calls loadData, whose response goes through
 * mAdapter, so setListener must have created the adapter before that response arrives.
 */
package com.obnelia.yuerdashi.igs;

import android.content.DialogInterface;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.Manager.ExceptionManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.baby.AddBabyActivity;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.base.ThreeUOLApplication;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.TimeUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.home.adapter.ConditionAdapter;
import com.obnelia.yuerdashi.model2.Baby;
import com.obnelia.yuerdashi.ui.AppDialogBuilder;
import com.obnelia.yuerdashi.ui.ExpandGridView;
import com.obnelia.yuerdashi.ui.pickerview.TimePickerView;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Fragment hooks fill the form, and onClick handles every plain button tap; grid taps use a
 * separate item listener.
 */
public class IgsAddBabyFragment extends BaseFragment implements View.OnClickListener
{
    private TextView mTvTitle;
    private ImageView mIvBack;
    private TextView mTvRight;
    private TextView mTvQuestionTitle;
    /**
     * Backing list for the grid; it can end with a placeholder whose babyId is -1 (see
     * createAddBady), and it stays null until a list response or addActivityResult replaces it.
     */
    private List<Baby> mBabys;
    private LinearLayout mLlAddHrad;
    private ImageView mIvAddHrad;
    private TextView mTvBabyName;
    private EditText mEtBabyName;
    private TextView mTvSex;
    private ImageView mIvBoy;
    private ImageView mIvGirl;
    private LinearLayout mLlBirthday;
    private TextView mTvBirthdayTitle;
    private TextView mTvBirthday;
    private TextView mTvNext;
    private ExpandGridView mGvBaby;
    private LinearLayout mLlInfo;
    private LinearLayout mLlUserInfoRoot;
    private ProgressBar mProgressBar;

    /**
     * Host activity that owns the shared detection object read and written throughout.
     */
    private IgsQuestionAllActivity mIgsQuestionAllActivity;

    private ConditionAdapter<Baby> mAdapter;
    /**
     * The selected real baby; it stays null at level 2, and tv_next uses that to choose whether
     * the detection data comes from the baby or from the typed form.
     */
    private Baby mCurBaby;
    private TimePickerView mPvTime;

    /**
     * 0 means no gender chosen yet; validate accepts only 1 or 2.
     */
    private int mSex = 0;// 1:男，2：女

    private ExceptionManager mExceptionManager;

    /**
     * Set from the "isEdit" argument; it changes the button text, which baby is preselected, and
     * whether confirming goes to openResult or to the question-writing fragment.
     */
    private boolean isEdit = false;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.activity_igs_add_baby, container, false);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        mLlAddHrad = (LinearLayout) findViewById(R.id.ll_add_hrad);
        mIvAddHrad = (ImageView) findViewById(R.id.iv_add_hrad);
        mTvBabyName = (TextView) findViewById(R.id.tv_baby_name);
        mEtBabyName = (EditText) findViewById(R.id.et_baby_name);
        mTvSex = (TextView) findViewById(R.id.tv_sex);
        mIvBoy = (ImageView) findViewById(R.id.iv_boy);
        mIvGirl = (ImageView) findViewById(R.id.iv_girl);
        mLlBirthday = (LinearLayout) findViewById(R.id.ll_birthday);
        mTvBirthdayTitle = (TextView) findViewById(R.id.tv_birthday_title);
        mTvBirthday = (TextView) findViewById(R.id.tv_birthday);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mGvBaby = (ExpandGridView) findViewById(R.id.gv_baby);
        mLlInfo = (LinearLayout) findViewById(R.id.ll_info);
        mLlUserInfoRoot = (LinearLayout) findViewById(R.id.ll_user_info_root);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);

        // getActivity() must be an IgsQuestionAllActivity, or this cast throws ClassCastException.
        mIgsQuestionAllActivity = (IgsQuestionAllActivity) getActivity();
        mExceptionManager = new ExceptionManager(getActivity(), mView);
        // Retry reloads only at level 1, because other levels never fetch a list.
        mExceptionManager.setListener(new ExceptionManager.OnExceptionListener() {
            @Override
            public void onRefresh() {
                if (mIgsQuestionAllActivity.getDetection().getLevel() == 1) {
                    loadData();
                }
            }
        });
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mLlAddHrad.setOnClickListener(this);
        mLlBirthday.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mLlInfo.setOnClickListener(this);
        mTvBirthday.setOnClickListener(this);
        mIvBoy.setOnClickListener(this);
        mIvGirl.setOnClickListener(this);

        mGvBaby.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // position indexes mBabys, the same list the adapter receives through setDatas.
                Baby baby = mBabys.get(position);
                // A babyId of -1 marks the add placeholder; tapping it starts AddBabyActivity for
                // a result instead of selecting it.
                if (baby.getBabyId() != -1) {
                    mAdapter.setSelectedPosition(position);
                    mCurBaby = mBabys.get(position);
                    setInfo();
                } else {
                    IntentUtils.startActivityForResult(mIgsQuestionAllActivity, AddBabyActivity.class, null,
                            Constant.REQUEST_MODIFYBABY_ACTIVITY);
                }
            }
        });

        // Built from mBabys, which may still be null at this point; loaded data arrives later
        // through setDatas.
        mAdapter = new ConditionAdapter<Baby>(mIgsQuestionAllActivity, R.layout.listitem_baby, mBabys) {

            @Override
            protected void convert(ViewHolderHelper helper, Baby item, int position) {
                // At the selected position the name is disabled and the circle is shown; the
                // placeholder falls back to the add-head icon, and real babies fall back to the
                // default baby icon.
                helper.setText(R.id.tv_username, item.getBabyName())
                        .setEnabled(R.id.tv_username, position != getSelectedPosition())
                        .loadImage(R.id.iv_icon, item.getBabyIcon(),
                                item.getBabyId() == -1 ? R.mipmap.igs_add_head : R.mipmap.igs_baby_icon)
                        .setVisibility(R.id.iv_circle, position != getSelectedPosition() ? View.GONE : View.VISIBLE);
            }
        };

        mGvBaby.setAdapter(mAdapter);
    }

    @Override
    protected void init() {
        mTvTitle.setText("天赋检测资料填写");
        mTvRight.setText("编辑");
        // With arguments present, the form is prefilled from the detection; any gender other than
        // the exact string "男", null included, selects 2.
        if (getArguments() != null) {
            isEdit = getArguments().getBoolean("isEdit", false);
            if(isEdit){
                mTvNext.setText("确认修改");
            }

            mEtBabyName.setText(mIgsQuestionAllActivity.getDetection().getDetectionName());
            mTvBirthday.setText(mIgsQuestionAllActivity.getDetection().getDetectionBirthday());
            if ("男".equals(mIgsQuestionAllActivity.getDetection().getDetectionGender())) {
                toggleSex(1);
            } else {
                toggleSex(2);
            }
        }

        // Level 2: hide the grid and let the user type the name and choose gender and date
        // directly.
        if (mIgsQuestionAllActivity != null && mIgsQuestionAllActivity.getDetection().getLevel() == 2) {
            mGvBaby.setVisibility(View.GONE);
            mTvBabyName.setText("受测姓名");
            mTvSex.setText("受测性别");
            mTvBirthdayTitle.setText("出生日期（阳历）");
            mEtBabyName.setEnabled(true);
            mEtBabyName.setHint("点击填写您的姓名");
            mTvBirthday.setEnabled(true);
            mTvBirthday.setHint("点击选择出生日期");
            mIvBoy.setEnabled(true);
            mIvGirl.setEnabled(true);

            // Outside edit mode this prefill also covers the case with no arguments, when the
            // block above was skipped.
            if(!isEdit) {
                mEtBabyName.setText(mIgsQuestionAllActivity.getDetection().getDetectionName());
                mTvBirthday.setText(mIgsQuestionAllActivity.getDetection().getDetectionBirthday());
                if ("男".equals(mIgsQuestionAllActivity.getDetection().getDetectionGender())) {
                    toggleSex(1);
                } else {
                    toggleSex(2);
                }
            }

            // mPvTime exists only on this branch; the picker opens on today with wrapping wheels.
            mPvTime = new TimePickerView(mIgsQuestionAllActivity, TimePickerView.Type.YEAR_MONTH_DAY);
            mPvTime.setTime(new Date());
            mPvTime.setCyclic(true);
            mPvTime.setCancelable(true);
            mPvTime.setOnTimeSelectListener(new TimePickerView.OnTimeSelectListener() {

                @Override
                public void onTimeSelect(Date date) {
                    Date curDate = new Date(System.currentTimeMillis());// 当前时间
                    // compareTo is negative when the picked date is later than now, so a future
                    // birthday shows a toast and leaves the text unchanged; otherwise it is stored
                    // as yyyy-MM-dd.
                    int compare = curDate.compareTo(date);
                    if (compare < 0)  //说明当前时间早于出生时间
                        ToastUtils.show(mIgsQuestionAllActivity,
                                getString(R.string.birth_greater_current_date), Toast.LENGTH_SHORT);
                    else
                        mTvBirthday.setText(TimeUtils.dateToString(date, "yyyy-MM-dd"));
                }
            });
        } else {
            // At other levels the gender comes from the selected baby, so the gender icons are
            // disabled and the baby list is fetched.
            mIvBoy.setEnabled(false);
            mIvGirl.setEnabled(false);

            loadData();
        }
    }

    /**
     * Shows the spinner and posts to BABY_LIST without parameters. A non-null body goes to
     * displayData, a null body shows the no-data view, and a failure clears the form and shows the
     * no-network view.
     */
    public void loadData() {
        mProgressBar.setVisibility(View.VISIBLE);
        AsyncDownloadUtils.getJsonByPost(UserInterface.BABY_LIST, null, null, new StringHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, String content) {
                if (content != null) {
                    displayData(content);
                } else {
                    showOrHideExceptionView(-1);
                }
            }

            @Override
            public void onFailure(Throwable error, String content) {
                refreshPage(true);
                showOrHideExceptionView(0);
            }
        });
    }

    /**
     * Rebuilds mBabys from the response, selects one entry, and copies it into the form.
     */
    private void displayData(String content) {
        if (mBabys == null) {
            mBabys = new ArrayList<>();
        }
        BaseStatu baseStatu = BaseStatu.parseJson(content);
        // Only status 1 counts as success; any other status clears the form and hands the status
        // and message to EnvUtil.tokenError.
        if (baseStatu.getStatus() == 1) {
            // The babies come from the "list" array inside the response's data object.
            List<Baby> babyList = AutoParseJsonUtils.parseJson2List(baseStatu.getData().optJSONArray("list").toString(),
                    Baby.class);
            // With no babies, the grid holds only the add placeholder, and the form is cleared
            // with tv_next disabled.
            if (babyList == null || babyList.size() == 0) {
                refreshPage(true);
                mBabys = new ArrayList<>();
                mBabys.add(createAddBady());
            } else {
                refreshPage(false);
                // More than four babies: the first five are kept and no placeholder is added, so
                // the grid never exceeds five tiles. With 7 babies it shows 5 and no add tile;
                // with 4 it shows 4 plus the placeholder.
                if (babyList.size() > 4) {
                    mBabys = new ArrayList<>();
                    for (int i = 0; i < 5; i++) {
                        mBabys.add(babyList.get(i));
                    }
                } else {
                    babyList.add(createAddBady());
                    mBabys = babyList;
                }
            }
            mAdapter.setDatas(mBabys);
            // Each branch above leaves at least one entry, so selection always happens here.
            if (mBabys != null && mBabys.size() > 0) {

                // In edit mode the entry whose babyId matches the detection is selected; if none
                // matches, the selection and mCurBaby keep their earlier values.
                if(isEdit && mIgsQuestionAllActivity.getDetection() != null){
                    for(int i = 0; i < mBabys.size(); i++){
                        if(mBabys.get(i).getBabyId() == mIgsQuestionAllActivity.getDetection().getBabyId()){
                            mAdapter.setSelectedPosition(i);
                            mCurBaby = mBabys.get(i);
                            break;
                        }
                    }
                }else {
                    // Otherwise the first entry is selected; when that is the placeholder, setInfo
                    // leaves the form alone.
                    mAdapter.setSelectedPosition(0);
                    mCurBaby = mBabys.get(0);
                }

                setInfo();
            }
            showOrHideExceptionView(1);
        } else {
            refreshPage(true);
            if (EnvUtil.tokenError(mIgsQuestionAllActivity, baseStatu.getStatus(), baseStatu.getMessage())) {
            }
        }
    }

    /**
     * errorType 0 shows no network, -1 shows no data, and any other value shows the form; the
     * spinner is hidden in every case.
     */
    private void showOrHideExceptionView(int errorType) {
        mProgressBar.setVisibility(View.GONE);

        if (errorType == 0) {
            mLlUserInfoRoot.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (errorType == -1) {
            mLlUserInfoRoot.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            mLlUserInfoRoot.setVisibility(View.VISIBLE);
        }
    }

    /**
     * true resets the form, mSex included, hides the edit button and disables tv_next; false shows
     * the button and enables tv_next.
     */
    public void refreshPage(boolean isInit) {
        if (isInit) {
            mTvRight.setVisibility(View.GONE);
            mTvNext.setEnabled(false);

            mEtBabyName.setText("");
            mIvBoy.setBackgroundResource(R.mipmap.igs_boy_def);
            mIvGirl.setBackgroundResource(R.mipmap.igs_girl_def);
            mSex = 0;
            mTvBirthday.setText("");
        } else {
            mTvRight.setVisibility(View.VISIBLE);
            mTvNext.setEnabled(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.ll_info: {
                // At level 1, tapping the info area opens the add-baby flow only when the list is
                // null or has fewer than two entries, which means only the placeholder is present.
                if (mIgsQuestionAllActivity.getDetection().getLevel() == 1) {
                    if (mBabys == null || mBabys.size() < 2)
                        mIgsQuestionAllActivity.openBabyAdd();
                }
                break;
            }
            case R.id.iv_girl:
                toggleSex(2);
                break;
            case R.id.iv_boy:
                toggleSex(1);
                break;
            case R.id.tv_birthday:
                // mPvTime is created only in the level-2 branch of init.
                mPvTime.show();
                break;
            case R.id.tv_next: {
                // The detection is updated only after validate passes; the network check follows.
                if (validate()) {
                    // A selected baby's own fields overwrite the detection, with gender 1 mapped
                    // to "男" and any other value to "女".
                    if (mCurBaby != null) {
                        if (mIgsQuestionAllActivity.getDetection() != null) {
                            mIgsQuestionAllActivity.getDetection().setDetectionName(mCurBaby.getBabyName());
                            mIgsQuestionAllActivity.getDetection().setDetectionGender(
                                    mCurBaby.getGender() == 1 ? "男" : "女");
                            mIgsQuestionAllActivity.getDetection().setDetectionBirthday(mCurBaby.getBirthday());
                            mIgsQuestionAllActivity.getDetection().setBabyId(mCurBaby.getBabyId());
                        }
                    } else {
                        // Without a selected baby, only level 2 copies the typed form into the
                        // detection.
                        if (mIgsQuestionAllActivity.getDetection().getLevel() == 2) {
                            mIgsQuestionAllActivity.getDetection().setDetectionName(mEtBabyName.getText().toString().trim());
                            mIgsQuestionAllActivity.getDetection().setDetectionGender(mSex == 1 ? "男" : "女");
                            mIgsQuestionAllActivity.getDetection().setDetectionBirthday(mTvBirthday.getText().toString().trim());
                        }
                    }

                    // babyId comes from the detection, which the baby path has just set.
                    // detectionName is read from the text field, which setInfo filled from the
                    // selected baby.
                    RequestParams params = new RequestParams();
                    params.put("orderId", mIgsQuestionAllActivity.getDetection().getIGSOrderId());
                    params.put("babyId", mIgsQuestionAllActivity.getDetection().getBabyId());
                    params.put("detectionName", mEtBabyName.getText().toString().trim());
                    AsyncDownloadUtils.getJsonByPost(UserInterface.GET_IS_HAS_TALENT_ORDER, params, null, new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            if (baseStatu.getStatus() == 1) {
                                try {
                                    // A missing "isRepeatOrders" or "prompt" throws; the catch
                                    // below only prints the trace, so nothing happens on screen.
                                    boolean isRepeatOrders = baseStatu.getData().getBoolean("isRepeatOrders");
                                    String prompt = baseStatu.getData().getString("prompt");
                                    if (isRepeatOrders) {
                                        // Only one of the two buttons gets a listener, and it
                                        // continues exactly like the non-repeat path below.
                                        AppDialogBuilder.showConfirmDialog(mIgsQuestionAllActivity, "提示", prompt, "否", "是",
                                                null, new DialogInterface.OnClickListener() {
                                                    @Override
                                                    public void onClick(DialogInterface dialog, int which) {
                                                        if(isEdit){
                                                            mIgsQuestionAllActivity.openResult();
                                                        }else {
                                                            mIgsQuestionAllActivity.openIgsQuestionWriteFragment();
                                                        }
                                                    }
                                                });
                                    } else {
                                        // Edit mode returns to the result; otherwise the flow
                                        // moves on to the questions.
                                        if(isEdit){
                                            mIgsQuestionAllActivity.openResult();
                                        }else {
                                            mIgsQuestionAllActivity.openIgsQuestionWriteFragment();
                                        }
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            } else {
                                // Uses the application context so the toast does not depend on
                                // this fragment's activity.
                                ToastUtils.show(ThreeUOLApplication.context, baseStatu.getMessage(), Toast.LENGTH_LONG);
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            ToastUtils.show(ThreeUOLApplication.context, ThreeUOLApplication.context.getString(R.string.network_error),
                                    Toast.LENGTH_LONG);
                        }
                    });
                }
                break;
            }
            case R.id.iv_back:
                mIgsQuestionAllActivity.onBackPressed();
                break;
            case R.id.tv_right:
                mIgsQuestionAllActivity.openBabyEdit();
                break;
            default:
                break;
        }
    }

    /**
     * Any value other than 1 or 2 is still stored but leaves the icons unchanged, so validate then
     * rejects it. For example, a baby with gender 0 sets mSex to 0 and fails the gender check.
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

    /**
     * Null and the -1 placeholder are skipped, so selecting the placeholder never clears or
     * overwrites the form.
     */
    private void setInfo() {
        if (mCurBaby != null && mCurBaby.getBabyId() != -1) {
            mEtBabyName.setText(mCurBaby.getBabyName());
            mTvBirthday.setText(mCurBaby.getBirthday());
            toggleSex(mCurBaby.getGender());
        }
    }

    /**
     * Checks run in order, and the first failure shows its toast and returns false. The empty
     * check uses the untrimmed text, so a name of only spaces passes it but then fails the
     * pattern, which allows no spaces.
     */
    public boolean validate() {
        boolean r = false;
        if ("".equals(mEtBabyName.getText().toString())) {
            ToastUtils.show(mIgsQuestionAllActivity, "请填写姓名", Toast.LENGTH_SHORT);
        } else {
            // 1 to 10 characters, each an ASCII digit, an ASCII letter or a CJK ideograph in
            // U+4E00 to U+9FA5. "Tom123" passes, "Tom Lee" fails on the space, and an 11-character
            // name fails on length.
            String userNameRegExp = "^[0-9a-zA-Z\\u4E00-\\u9FA5]{1,10}$";// 只能是数字、汉字和字母组成，最长10位
            Matcher userNameMatcher = Pattern.compile(userNameRegExp).matcher(mEtBabyName.getText().toString());
            if (!userNameMatcher.find()) {
                ToastUtils.show(mIgsQuestionAllActivity, "请填写正确的姓名", Toast.LENGTH_SHORT);
            } else if (mSex != 1 && mSex != 2) {
                ToastUtils.show(mIgsQuestionAllActivity, "请选择性别", Toast.LENGTH_SHORT);
            } else if(TextUtils.isEmpty(mTvBirthday.getText().toString())){
                ToastUtils.show(mIgsQuestionAllActivity, "请选择出生日期", Toast.LENGTH_SHORT);
            }else{
                r = true;
            }
        }
        return r;
    }

    /**
     * Placeholder recognised by its babyId of -1 in the click handler, in convert and in setInfo;
     * its name is the label shown on the add tile.
     */
    private Baby createAddBady() {
        Baby baby = new Baby();
        baby.setBabyId(-1);
        baby.setBabyName("添加宝宝");
        return baby;
    }

    /**
     * Replaces the grid with the given list plus a placeholder and selects the first entry; unlike
     * displayData, it applies no five-entry cap. The caller's list itself gets the placeholder
     * added, and a null or empty list only clears the form.
     */
    public void addActivityResult(List<Baby> babys) {
        if (babys != null && babys.size() > 0) {
            mBabys = babys;
            mBabys.add(createAddBady());
            mAdapter.setDatas(mBabys);
            mAdapter.setSelectedPosition(0);
            mCurBaby = mBabys.get(0);
            setInfo();
            refreshPage(false);
        } else {
            refreshPage(true);
        }
    }
}
