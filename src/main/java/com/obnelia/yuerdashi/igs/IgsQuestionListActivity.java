/*
 * Shows a read-only summary of a talent questionnaire held in a Detection object, with one list
 * row per question. From that summary the user can reopen any answer for editing or submit all
 * answers to the server. Each row reads its answer from mDetection, and each edit button launches
 * IgsQuestionAllActivity for a result; the Detection it returns replaces mDetection and the list
 * is redrawn. Submission posts the fields as form parameters behind a cancelable progress dialog,
 * and on success navigates by the open type passed in the launch extras. Back presses go through a
 * confirmation dialog that clears the answers when the user leaves.
 */
package com.obnelia.yuerdashi.igs;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.framework.http.client.RequestHandle;
import com.android.framework.http.client.RequestParams;
import com.android.framework.http.client.StringHttpResponseHandler;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseAppCompatActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.adapter.CommonAdapter;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.config.UserInterface;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.model2.Detection;
import com.obnelia.yuerdashi.ui.AppProgressDialog;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.utils.AsyncDownloadUtils;
import com.obnelia.yuerdashi.utils.EnvUtil;

import java.util.Arrays;
import java.util.regex.Pattern;

/**
 * @function: 天赋问卷列表，用于提交
 */
public class IgsQuestionListActivity extends BaseAppCompatActivity implements View.OnClickListener {

    private ImageButton mImgBtnBack;
    private TextView mTvTitle, mTvSubmit;

    private ListView mListView;
    private CommonAdapter<String> mListAdapter;

    /**
     * The ten row titles. A row's index is the switch case in convert that picks its answer, and
     * the edit button turns it into a question id of index minus one.
     */
    private String[] mData = new String[]{
            "1.受测人的基本信息","2.出生时间" ,"3.血型" ,"4.是否为双胞胎,三胞胎,四胞胎","5.出生地是否在中国大陆地区",
            "6.是否有以下疾病:(1)发展延缓、(2)自闭症、(3)过动儿、(4)学习障碍","7.母亲产前或产中特殊问题或者现象",
            "8.遇到有趣好奇的事物,比较喜欢","9.受测人成长环境","10.受测人本人的教育程度"};

    /**
     * Holds the answers that are shown and submitted. It is set from the launch extras in init and
     * replaced whenever an edit screen returns RESULT_OK with data.
     */
    private Detection mDetection;
    private AppProgressDialog mDialog;

    /**
     * Read from the "openQuestionType" extra. Values 0 and 2 make a successful submit just close
     * this screen. Any other value, including the default 1, restarts at MainActivity and opens
     * IGSHomeActivity.
     */
    private int mIOpenQuestionType = 1; //谁打开该页面, 决定提交成功后的跳转方式

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_question_list);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        mListView = (ListView) findViewById(R.id.listview);
        mTvSubmit = (TextView) findViewById(R.id.tv_submit);
    }

    @Override
    protected void setListener() {
        mImgBtnBack.setOnClickListener(this);
        mTvSubmit.setOnClickListener(this);
    }

    @Override
    protected void init() {
        setGrayStatusBar();
        mTvTitle.setText(getString(R.string.igs_question_confirm));

        // If the intent carries no extras, mDetection stays null and mIOpenQuestionType keeps its
        // default of 1.
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            mDetection = (Detection) bundle.getSerializable("mDetection");
            mIOpenQuestionType = bundle.getInt("openQuestionType",1);
        }
        initListAdapter();
    }

    /**
     * The adapter is bound over the fixed title array, so the row count is always ten and only the
     * answers come from mDetection.
     */
    private void initListAdapter() {
        mListAdapter = new CommonAdapter<String>(this, R.layout.item_question_list, Arrays.asList(mData)) {
            @Override
            protected void convert(ViewHolderHelper helper, String item,final int position) {

                helper.setText(R.id.tv_question_title, item);

                // Row 0 shows the three-line baby block instead of the single answer text. Both
                // visibilities are set on every bind so a reused row view does not keep the other
                // row's layout.
                if (position == 0) {
                    helper.setVisibility(R.id.ll_bady, View.VISIBLE).setVisibility(R.id.tv_answer, View.GONE);
                } else {
                    helper.setVisibility(R.id.ll_bady, View.GONE).setVisibility(R.id.tv_answer, View.VISIBLE);
                }

                switch (position) {
                    // Each line is built by getFinalText, which colours the value part of the
                    // label and value pair.
                    case 0:
                        ((TextView)helper.getView(R.id.tv_bady_name)).setText(getFinalText("受测姓名: ", R.color.gray_333333, mDetection.getDetectionName()));
                        ((TextView)helper.getView(R.id.tv_bady_sex)).setText(getFinalText("受测性别: ", R.color.gray_333333, mDetection.getDetectionGender()));
                        ((TextView)helper.getView(R.id.tv_bady_date)).setText(getFinalText("出生日期: ", R.color.gray_333333,mDetection.getDetectionBirthday()));
                        break;
                    case 1:
                        helper.setText(R.id.tv_answer, mDetection.getDetectionBirthdayTime());
                        break;
                    case 2:
                        helper.setText(R.id.tv_answer, mDetection.getDetectionBloodType());
                        break;
                    case 3:
                        helper.setText(R.id.tv_answer, mDetection.getDetectionTwins());
                        break;
                    case 4:
                        // The mainland flag and the city name are shown on two lines of the same
                        // answer text.
                        helper.setText(R.id.tv_answer, mDetection.getDetectionIsMainland() + "\n" + mDetection.getCityName() );
                        break;
                    case 5:
                        helper.setText(R.id.tv_answer, mDetection.getDetectionIsDisease());
                        break;
                    case 6:
                        helper.setText(R.id.tv_answer, mDetection.getDetectionChildbirthProblem());
                        break;
                    case 7:
                        helper.setText(R.id.tv_answer, mDetection.getDetectionOther());
                        break;
                    case 8:
                        helper.setText(R.id.tv_answer, mDetection.getGrowth());
                        break;
                    case 9:
                        helper.setText(R.id.tv_answer, mDetection.getEducation());
                        break;

                }

                helper.setOnClickListener(R.id.tv_edit, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Row 0 maps to -1 and opens the baby-info form with request code 102. Any
                        // later row n opens the write form at question n-1 with request code 101;
                        // for example, row 3 (twins) opens questionId 2.
                        int questionId = position - 1;
                        if (questionId > -1) {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("mDetection", mDetection);
                            bundle.putBoolean("isEdit", true);
                            bundle.putInt("questionId", questionId);
                            bundle.putInt("fragmentType", IgsQuestionAllActivity.FRAGMENT_TYPE_WRITE);
                            IntentUtils.startActivityForResult(IgsQuestionListActivity.this, IgsQuestionAllActivity.class, bundle, 101);
                        } else {
                            Bundle bundle = new Bundle();
                            bundle.putSerializable("mDetection", mDetection);
                            bundle.putBoolean("isEdit", true);
                            bundle.putInt("fragmentType", IgsQuestionAllActivity.FRAGMENT_TYPE_BABY);
                            IntentUtils.startActivityForResult(IgsQuestionListActivity.this, IgsQuestionAllActivity.class, bundle, 102);
                        }
                    }
                });
            }
        };

        mListView.setAdapter(mListAdapter);
    }

    @Override
    public void onClick(View view) {
        // The toolbar back button takes the same route as the system back key, so it also shows
        // the leave confirmation.
        switch (view.getId()) {
            case R.id.imgbtn_back:
                onBackPressed();
                break;
            case R.id.tv_submit:
                submitQuestion();
                break;
        }
    }

    private void submitQuestion() {
        // Nothing is sent and no dialog appears when no Detection was supplied.
        if (mDetection != null) {
            RequestParams params = new RequestParams();
            params.put("IGSOrderId", mDetection.getIGSOrderId());
            params.put("detectionIGSType", mDetection.getDetectionIGSType());
            params.put("level", mDetection.getLevel());
            params.put("detectionName", mDetection.getDetectionName());
            params.put("detectionGender", mDetection.getDetectionGender());
            params.put("detectionBirthday", mDetection.getDetectionBirthday());

            // The pattern matches exactly two CJK characters, a space, and a parenthesised range
            // such as "(07:00-09:00)". On a match only the two leading characters are sent, so the
            // time range is dropped. Any other text is sent unchanged.
            String rex = "^[\\u4e00-\\u9fa5]{2}\\s\\(\\d{2}\\:\\d{2}\\-\\d{2}\\:\\d{2}\\)$";
            boolean isMatch = Pattern.compile(rex).matcher(mDetection.getDetectionBirthdayTime()).find();
            if (isMatch) {
                params.put("detectionBirthdayTime", mDetection.getDetectionBirthdayTime().substring(0,2));
            } else {
                params.put("detectionBirthdayTime", mDetection.getDetectionBirthdayTime());
            }

            params.put("detectionBloodType", mDetection.getDetectionBloodType());
            params.put("detectionTwins", mDetection.getDetectionTwins());
            params.put("detectionIsMainland", mDetection.getDetectionIsMainland());
            params.put("detectionIsDisease", mDetection.getDetectionIsDisease());
            params.put("detectionChildbirthProblem", mDetection.getDetectionChildbirthProblem());
            params.put("detectionOther", mDetection.getDetectionOther());
            params.put("reproductive", mDetection.getReproductive());
            params.put("intervalTime", mDetection.getIntervalTime());
            params.put("cityId", mDetection.getCityId());
            params.put("babyId", mDetection.getBabyId());
            params.put("growth", mDetection.getGrowth());
            params.put("education", mDetection.getEducation());

            // The request starts before the dialog is shown. The handle is kept final so the
            // dialog's cancel listener can abort this same request.
            final RequestHandle requestHandle = AsyncDownloadUtils.getJsonByPost(UserInterface.SUBMIT_TALENT_ANSWER,
                    params, null, new StringHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, String content) {
                            // The dialog is hidden first on both the success and the failure path,
                            // so it never stays up after a response.
                            hideDialog();
                            BaseStatu baseStatu = BaseStatu.parseJson(content);
                            // Status 1 is the only value this code treats as success. Every other
                            // status goes to the token check below.
                            if (1 == baseStatu.getStatus()) {
                                //将缓存的城市数据置空
                                IgsAreaSearchActivity.mAboradCityDateList = null;
                                IgsAreaSearchActivity.mMainlandCityDateList = null;
                                ToastUtils.show(IgsQuestionListActivity.this, "问题提交成功", Toast.LENGTH_SHORT);

                                switch (mIOpenQuestionType) {
                                    case 0:
                                    case 2:
                                        // This calls super so the leave-confirmation dialog from
                                        // this class's onBackPressed override is skipped after a
                                        // successful submit.
                                        IgsQuestionListActivity.super.onBackPressed();
                                        break;
                                    default:
                                        Intent intent = new Intent(IgsQuestionListActivity.this, MainActivity.class);
                                        // NEW_TASK is set on the MainActivity intent. The IGS home
                                        // screen is then started on top of it, and this screen
                                        // finishes.
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);

                                        IntentUtils.startActivity(IgsQuestionListActivity.this, IGSHomeActivity.class, null);
                                        finish();
                                        break;
                                }
                            } else {
                                // tokenError sees the status and message first. The server message
                                // is shown as a toast only when tokenError returns false.
                                if(!EnvUtil.tokenError(IgsQuestionListActivity.this, baseStatu.getStatus(), baseStatu.getMessage())) {
                                    ToastUtils.show(IgsQuestionListActivity.this, baseStatu.getMessage(), Toast.LENGTH_SHORT);
                                }
                            }
                        }

                        @Override
                        public void onFailure(Throwable error, String content) {
                            hideDialog();
                            ToastUtils.show(IgsQuestionListActivity.this, getString(R.string.network_error), Toast.LENGTH_SHORT);
                        }
                    });
            // The dialog is cancelable, so dismissing it with back cancels the in-flight request
            // through its handle.
            showDialog(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialogInterface) {
                    requestHandle.cancel(true);
                }
            });
        }
    }

    /**
     * Joins title and content and colours everything from offset 5 to the end. Each title used
     * here is six characters: four CJK characters, a colon and a space. So for content of length
     * 3, the nine-character string gets the colour over indices 5 to 9, which covers the space and
     * the content.
     */
    private SpannableString getFinalText(String titleStr, int color, String contentStr) {
        SpannableString ssb = new SpannableString(titleStr + contentStr);
        ssb.setSpan(new ForegroundColorSpan(getResources().getColor(color)),5,ssb.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        return ssb;
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request codes 101 and 102 are handled the same way: any OK result carrying data replaces
        // mDetection and rebinds every row. A cancelled result keeps the current answers.
        if(resultCode == RESULT_OK && data != null) {
            mDetection = (Detection) data.getSerializableExtra("mDetection");
            mListAdapter.notifyDataSetChanged();
        }
    }


    private void backPressed() {
        // The left button leaves the screen; the right button keeps the user here and does nothing
        // else.
        NiftyDialogUtil.showConfirmNiftyDialogOrSo(this, "天赋检测问题还没填写完毕,是否要离开此页面",
                "继续退出", "继续填写", new NiftyDialogUtil.OnConfirmDismissListener() {
                    @Override
                    public void onLeftBtnClick(NiftyDialogBuilder dialogBuilder) {
                        // The clearing below still runs after finish, because finish only
                        // schedules the activity's destruction. It resets the answers and the
                        // parents' city data but keeps name, gender, birthday, order and baby ids.
                        finish();
                        mDetection.setDetectionBirthdayTime("");
                        mDetection.setDetectionBloodType("");
                        mDetection.setDetectionTwins("");
                        mDetection.setDetectionIsMainland("");
                        mDetection.setDetectionIsDisease("");
                        mDetection.setDetectionChildbirthProblem("");
                        mDetection.setDetectionOther("");
                        mDetection.setCityId(0);
                        mDetection.setFatherIsMainland("");
                        mDetection.setFatherCityId(0);
                        mDetection.setFatherCityName("");
                        mDetection.setMotherIsMainland("");
                        mDetection.setMotherCityId(0);
                        mDetection.setMotherCityName("");
                    }

                    @Override
                    public void onRightBtnClick(NiftyDialogBuilder dialogBuilder) {
                    }
                });
    }

    @Override
    public void onBackPressed() {
        backPressed();
    }


    private void showDialog(DialogInterface.OnCancelListener onCancelListener) {
        // The dialog is created once and reused. Its cancel listener is replaced on each show so a
        // cancel always targets the latest request.
        if (mDialog == null) {
            mDialog = new AppProgressDialog(this);
            mDialog.setMessage("正在提交中...");
            mDialog.setCancelable(true);
        }
        mDialog.setOnCancelListener(onCancelListener);
        mDialog.show();
    }

    private void hideDialog() {
        // The guard lets this run when no dialog was ever created or it is already dismissed.
        if (mDialog != null && mDialog.isShowing()) {
            mDialog.dismiss();
        }
    }
}
