/*
 * Runs a paged questionnaire that collects a child's birth and background answers into the
 * detection object held by IgsQuestionAllActivity. A JSON list of nine questions is parsed once in
 * init. Each screen is rebuilt inside mLlOptions by one of four builders, which also restore any
 * stored answer by clicking the matching option, and that click writes the answer back. onClick
 * steps forward or back from the index of the shown question in mCurrIndex, checks the answers
 * some steps need, and after the last question hands the detection to IgsQuestionListActivity. In
 * edit mode one question is built, and the edit button checks it and calls openResult.
 */
package com.obnelia.yuerdashi.igs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.common.config.Env;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.model2.Question;
import com.obnelia.yuerdashi.ui.pickerview.BirthdayTimePickerView;
import com.obnelia.yuerdashi.ui.pickerview.MultipleBirthsPicker;
import com.obnelia.yuerdashi.ui.pickerview.TimePeriodsPicker;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Handles its own header and footer buttons through onClick; option rows and picker boxes get
 * their own anonymous listeners.
 */
public class IGSQuestionWriteFragment2 extends BaseFragment implements View.OnClickListener{
    private IgsQuestionAllActivity mIgsQuestionAllActivity;
    private LinearLayout mLlOptions;
    private TextView mTvQuestionTitle;
    private TextView mSelectedOption;
    private Drawable mSelectedDrawable;
    private Drawable mUnselectDrawable;
    private TextView mTvProgress;
    /**
     * Index of the question now on screen, taken from the JSON index field (1 to 9). Every builder
     * overwrites it, and onClick works out the next or previous step from it.
     */
    private int mCurrIndex = 1;
    /**
     * Width in pixels of one progress step: mTotalLength split into the question count plus one
     * parts, set in initQuestion.
     */
    private float mLength;
    /**
     * Screen width less the margin36 dimension, in pixels; the full span the progress label can
     * grow to.
     */
    private int mTotalLength;
    /**
     * Picker for an exact birth time; its result goes into the time_current label.
     */
    private TimePeriodsPicker pvTime;
    /**
     * Picker for a two-hour period, used once the second birth-time option is chosen.
     */
    private BirthdayTimePickerView selPopWin;
    /**
     * Picker for the birth rank among multiple births; setType limits it to 2, 3 or 4 children
     * before it is shown.
     */
    private MultipleBirthsPicker mMultipleBirths;

    /**
     * Selection icon of the single-choice row picked last. It is shared by every screen, so the
     * first pick on a new screen resets the icon of a row that was already removed with the
     * previous screen.
     */
    private View mSelCheckBox;

    /**
     * List position of the question to build in edit mode, read from the questionId argument
     * whenever arguments exist.
     */
    private int mQuestionId = 1;
    private ImageButton mImgBtnBack;
    private TextView mTvTitle;
    private TextView mTvPre;
    private TextView mTvNext,mTvEditData;
    // a stored birth time equal to one of these means only the two-hour period was chosen
    private String[] mQuestionDate_2 = { "晚子 (23:00-23:59)", "早子 (00:00-00:59)",
            "丑时 (01:00-02:59)", "寅时 (03:00-04:59)", "卯时 (05:00-06:59)",
            "辰时 (07:00-08:59)", "巳时 (09:00-10:59)", "午时 (11:00-12:59)",
            "未时 (13:00-14:59)", "申时 (15:00-16:59)", "酉时 (17:00-18:59)",
            "戌时 (19:00-20:59)", "亥时 (21:00-22:59)" };
    /**
     * True when the fragment was opened to change one answer; then only the edit button is shown
     * in the footer.
     */
    private boolean isEdit = false;
    /**
     * Panel asking for the birth-time difference from the eldest child. It sits outside
     * mLlOptions, so clearing the options does not hide it, and each path hides it itself.
     */
    private LinearLayout mLlDifference;
    private EditText mTvNameDifference;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup parent) {
        mView = inflater.inflate(R.layout.fragment_igs_question_write,parent,false);
    }

    @Override
    protected void findViewById() {
        mImgBtnBack = (ImageButton) findViewById(R.id.imgbtn_back);
        mTvTitle = (TextView) findViewById(R.id.tv_title);
        // tv_right is the header's right-hand text, used here as the Previous button.
        mTvPre = (TextView) findViewById(R.id.tv_right);
        mTvProgress = (TextView) findViewById(R.id.tv_progress);
        mTvQuestionTitle = (TextView)findViewById(R.id.tv_question_title);
        mLlOptions = (LinearLayout)findViewById(R.id.ll_options);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvEditData = (TextView) findViewById(R.id.tv_edit_data);
        mLlDifference = (LinearLayout) findViewById(R.id.ll_difference);
        mTvNameDifference = (EditText) findViewById(R.id.tv_name_difference);
    }

    @Override
    protected void setListener() {
        // All four buttons go to onClick below, which tells them apart by view id.
        mImgBtnBack.setOnClickListener(this);
        mTvPre.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvEditData.setOnClickListener(this);
    }

    @Override
    protected void init() {
        mTvTitle.setText(getString(R.string.igs_question_title));
        // The host must be IgsQuestionAllActivity or this cast throws; every answer is stored
        // through its getDetection().
        mIgsQuestionAllActivity = (IgsQuestionAllActivity) getActivity();
        //选择出生日期
        pvTime = new TimePeriodsPicker(mIgsQuestionAllActivity);
        pvTime.setCyclic(true);
        pvTime.setCancelable(true);
        // Writes the picked exact time into the label built by createQuestion_1 and unlocks Next
        // and Edit, which choosing an option had locked.
        pvTime.setOnTimeSelectListener(new TimePeriodsPicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                // The label exists only while the birth-time screen is built, and that screen is
                // the only place this picker is opened from.
                TextView timeTv = (TextView) (mLlOptions.findViewById(R.id.time_current));
                timeTv.setText(date);
                mTvNext.setEnabled(true);
                mTvEditData.setEnabled(true);
            }
        });
        //选择时辰
        selPopWin = new BirthdayTimePickerView(mIgsQuestionAllActivity);
        selPopWin.setCancelable(true);
        selPopWin.setOnTimeSelectListener(new BirthdayTimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                // An empty result leaves the label and the locked buttons as they are.
                if (!TextUtils.isEmpty(date)){
                    TextView timeTv = (TextView) (mLlOptions.findViewById(R.id.time_current));
                    timeTv.setText(date);
                    mTvNext.setEnabled(true);
                    mTvEditData.setEnabled(true);
                }
            }
        });
        //选择子女排行
        mMultipleBirths = new MultipleBirthsPicker(mIgsQuestionAllActivity);
        mMultipleBirths.setCancelable(true);
        mMultipleBirths.setOnTimeSelectListener(new MultipleBirthsPicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                if (!TextUtils.isEmpty(date)){
                    TextView tvNameLevel = (TextView) (mLlOptions.findViewById(R.id.tv_title_level));
                    tvNameLevel.setText(date);
                    // Only a rank other than "老大" needs a time difference, so for any other rank
                    // the panel is shown with its field cleared.
                    if ("老大".equals(date)){
                        mLlDifference.setVisibility(View.GONE);
                    }else {
                        mTvNameDifference.setText("");
                        mLlDifference.setVisibility(View.VISIBLE);
                    }

                }
            }
        });

        // Must run before any builder, since they read mQuestionList and setProgress divides by
        // the widths set here.
        initQuestion();

        // Without arguments, or with isEdit false, the full questionnaire starts at its first
        // question.
        if (getArguments() != null){
            isEdit = getArguments().getBoolean("isEdit",false);
            // getInt gives 0 when the key is absent, which selects the birth-time question in edit
            // mode.
            mQuestionId = getArguments().getInt("questionId");
            if (isEdit){
                initEditQuestion();
                return;
            }
        }
        initAddQuestion();
    }

    /**
     * Add mode: shows Previous and Next for stepping through all questions and builds the first
     * one, the birth time.
     */
    private void initAddQuestion(){
        mTvPre.setText(getString(R.string.pre_step));
        mTvPre.setVisibility(View.VISIBLE);
        mTvNext.setVisibility(View.VISIBLE);
        mTvEditData.setVisibility(View.GONE);

        createQuestion_1(mLlOptions,mQuestionList.get(0));
    }

    /**
     * Edit mode: Previous is made invisible but keeps its space, Next is removed and the edit
     * button takes over.
     */
    private void initEditQuestion(){
        mTvPre.setVisibility(View.INVISIBLE);
        mTvNext.setVisibility(View.GONE);
        mTvEditData.setVisibility(View.VISIBLE);
        // mQuestionId is a 0-based list position, so 0 is the birth-time question. The mainland
        // question is built for the subject's own fields (type 0), and 9 builds nothing, leaving
        // the options empty.
        switch (mQuestionId){
            case 0:
                createQuestion_1(mLlOptions,mQuestionList.get(0));
                break;
            case 1:
                createQuestion(mLlOptions,mQuestionList.get(1));
                break;
            case 2:
                createQuestion_4(mLlOptions,mQuestionList.get(2));
                break;
            case 3:
                createQuestion_5(mLlOptions,mQuestionList.get(3),0);
                break;
            case 4:
                createQuestion(mLlOptions,mQuestionList.get(4));
                break;
            case 5:
                createQuestion(mLlOptions,mQuestionList.get(5));
                break;
            case 6:
                createQuestion(mLlOptions,mQuestionList.get(6));
                break;
            case 7:
                createQuestion(mLlOptions,mQuestionList.get(7));
                break;
            case 8:
                createQuestion(mLlOptions,mQuestionList.get(8));
                break;
            case 9:
                break;
        }

    }


    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.tv_next:
            case R.id.tv_right:
                if (v.getId() == R.id.tv_right){
                    mCurrIndex -= 2;
                }
                // On the twins screen the difference panel is left alone, so a failed check in
                // case 4 keeps it shown; case 4 hides it itself once the checks pass.
                if (3 != mCurrIndex){
                    mLlDifference.setVisibility(View.GONE);
                }
                switch (mCurrIndex + 1){
                    // Going back from the first question leaves the questionnaire for the add-baby
                    // page.
                    case 0:
                        mIgsQuestionAllActivity.openIGSAddBabyFragment();
                        break;
                    case 1:
                        createQuestion_1(mLlOptions,mQuestionList.get(0));
                        // Re-enables Next when a birth time is already stored.
                        if (!TextUtils.isEmpty(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){
                            mTvNext.setEnabled(true);
                        }
                        break;
                    case 2:
                        // Saves the birth-time label before leaving question 1. On Previous from
                        // the twins screen the label is absent, the lookup returns null and the
                        // stored time is kept.
                        TextView timeTv = (TextView) (mLlOptions.findViewById(R.id.time_current));
                        if (timeTv != null){
                            mIgsQuestionAllActivity.getDetection().
                                    setDetectionBirthdayTime(timeTv.getText().toString().trim());
                        }
                        createQuestion(mLlOptions,mQuestionList.get(1));
                        break;
                    case 3:
                        createQuestion_4(mLlOptions,mQuestionList.get(2));
                        break;
                    case 4:
                        // The twins answer must exist. For any answer but "否", the rank label must
                        // hold a real rank, and a rank other than "老大" also needs the time
                        // difference. When case 4 is reached by Previous from the disease screen,
                        // the rank label lookup returns null, so only the twins answer is checked.
                        String detectionTwins = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
                        if (!TextUtils.isEmpty(detectionTwins)){
                            if (!"否".equals(detectionTwins)){
                                TextView tvTitleLevel = (TextView) mLlOptions.findViewById(R.id.tv_title_level);
                                if (tvTitleLevel != null){
                                    String twinsLevel = tvTitleLevel.getText().toString().trim();
                                    if (TextUtils.isEmpty(twinsLevel) || "请选择出生排行".equals(twinsLevel)){
                                        ToastUtils.show(mIgsQuestionAllActivity,"请选择对应的排行",Toast.LENGTH_SHORT);
                                        break;
                                    }
                                    mIgsQuestionAllActivity.getDetection().setReproductive(twinsLevel);
                                    if (!"老大".equals(twinsLevel)){
                                        String nameDifference = mTvNameDifference.getText().toString().trim();
                                        if (TextUtils.isEmpty(nameDifference)){
                                            ToastUtils.show(mIgsQuestionAllActivity,"请输入与老大的出生时间差",Toast.LENGTH_SHORT);
                                            break;
                                        }
                                        // The difference is parsed as a whole number before it is
                                        // stored.
                                        mIgsQuestionAllActivity.getDetection().setIntervalTime(Integer.parseInt(nameDifference));
                                    }
                                }
                            }
                            mLlDifference.setVisibility(View.GONE);
                            // The mainland question is built for the subject's own fields (type
                            // 0).
                            createQuestion_5(mLlOptions,mQuestionList.get(3),0);
                        }else {
                            ToastUtils.show(mIgsQuestionAllActivity,"请选择对应的选项",Toast.LENGTH_SHORT);
                        }
                        break;
                    case 5:
                        // A city id of zero or below means no city has been picked yet. A reset
                        // label means the mainland answer changed and the city must be picked again.
                        TextView tvCity = (TextView) mLlOptions.findViewById(R.id.tv_title_level);
                        if (mIgsQuestionAllActivity.getDetection().getCityId() > 0
                                && (tvCity == null || !"请选择城市".equals(tvCity.getText().toString()))){
                            // Reached by Previous from the childbirth screen, the label lookup
                            // returns null and only a stored city id is needed to go back to the
                            // disease question.
                            createQuestion(mLlOptions,mQuestionList.get(4));
                        }else {
                            ToastUtils.show(mIgsQuestionAllActivity,"请选择城市",Toast.LENGTH_SHORT);
                        }
                        break;
                    case 6:
                        createQuestion(mLlOptions,mQuestionList.get(5));
                        break;
                    case 7:
                        // The childbirth answer is a slash-joined string; it is empty only if
                        // every option was unticked, and then Next is blocked.
                        String problem = mIgsQuestionAllActivity.getDetection().getDetectionChildbirthProblem();
                        if (!TextUtils.isEmpty(problem)){
                            createQuestion(mLlOptions,mQuestionList.get(6));
                        }else {
                            ToastUtils.show(mIgsQuestionAllActivity,"请选择对应的选项",Toast.LENGTH_SHORT);
                        }
                        break;
                    case 8:
                        createQuestion(mLlOptions,mQuestionList.get(7));
                        break;
                    case 9:
                        createQuestion(mLlOptions,mQuestionList.get(8));
                        break;
                    case 10:
                        // After question 9, the detection and the host's open type are passed
                        // under these keys to IgsQuestionListActivity, and the host is finished so
                        // it leaves the back stack.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mDetection",mIgsQuestionAllActivity.getDetection());
                        bundle.putSerializable("openQuestionType",mIgsQuestionAllActivity.mIOpenQuestionType);
                        IntentUtils.startActivity(mIgsQuestionAllActivity,IgsQuestionListActivity.class,bundle);

                        mIgsQuestionAllActivity.finish();
                        break;

                }
                break;
            case R.id.imgbtn_back:
                // The header arrow uses the host's back handling.
                mIgsQuestionAllActivity.onBackPressed();
                break;
            // Edit mode: checks only what the edited question needs, then calls openResult. A
            // failed check shows a toast and breaks before openResult. Question ids with no branch
            // here go straight to openResult.
            case R.id.tv_edit_data:
                if (mQuestionId == 0){
                    // The label is saved first and then required to be non-empty.
                    TextView timeTvEdit = (TextView) (mLlOptions.findViewById(R.id.time_current));
                    if (timeTvEdit != null){
                        mIgsQuestionAllActivity.getDetection().
                                setDetectionBirthdayTime(timeTvEdit.getText().toString().trim());
                    }
                    if (TextUtils.isEmpty(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){
                        ToastUtils.show(mIgsQuestionAllActivity,"请选择,正确的出生日期",Toast.LENGTH_SHORT);
                        break;
                    }
                }else if(mQuestionId == 2){
                    // The same twins, rank and difference checks that Next runs in case 4.
                    String detectionTwins = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
                    if (TextUtils.isEmpty(detectionTwins)){
                        ToastUtils.show(mIgsQuestionAllActivity,"请选择对应的选项",Toast.LENGTH_SHORT);
                        break;
                    }
                    if (!"否".equals(detectionTwins)){
                        TextView tvTitleLevel = (TextView) mLlOptions.findViewById(R.id.tv_title_level);
                        if (tvTitleLevel != null){
                            String twinsLevel = tvTitleLevel.getText().toString().trim();
                            if (TextUtils.isEmpty(twinsLevel) || "请选择出生排行".equals(twinsLevel)){
                                ToastUtils.show(mIgsQuestionAllActivity,"请选择对应的排行",Toast.LENGTH_SHORT);
                                break;
                            }
                            mIgsQuestionAllActivity.getDetection().setReproductive(twinsLevel);
                            if (!"老大".equals(twinsLevel)){
                                String nameDifference = mTvNameDifference.getText().toString().trim();
                                if (TextUtils.isEmpty(nameDifference)){
                                    ToastUtils.show(mIgsQuestionAllActivity,"请输入与老大的出生时间差",Toast.LENGTH_SHORT);
                                    break;
                                }
                                mIgsQuestionAllActivity.getDetection().setIntervalTime(Integer.parseInt(nameDifference));
                            }
                        }
                    }

                }else if (mQuestionId == 3){
                    // A city id must be stored, and the label must not show the prompt that a
                    // changed mainland answer puts back.
                    TextView tvCityEdit = (TextView) mLlOptions.findViewById(R.id.tv_title_level);
                    if (mIgsQuestionAllActivity.getDetection().getCityId() <= 0
                            || (tvCityEdit != null && "请选择城市".equals(tvCityEdit.getText().toString()))){
                        ToastUtils.show(mIgsQuestionAllActivity,"请选择对应出生城市",Toast.LENGTH_SHORT);
                        break;
                    }
                }else if (mQuestionId == 5){
                    // At least one childbirth option must still be ticked.
                    String problem = mIgsQuestionAllActivity.getDetection().getDetectionChildbirthProblem();
                    if (TextUtils.isEmpty(problem)){
                        ToastUtils.show(mIgsQuestionAllActivity,"请选择对应的选项",Toast.LENGTH_SHORT);
                        break;
                    }
                }
                mIgsQuestionAllActivity.openResult();
                break;
        }
    }



    interface OptionListener {
        void onClick();
    }

    /**
     * Nine questions, each with a 1-based index, a numbered subject and its option texts. The
     * index picks the builder behaviour and the detection field each answer goes to, and each
     * question's list position is its index minus one.
     */
    private String mQuestionJson = "[{\"index\":1,\"subject\":\"2.出生时间\",\"options\":[\"24小时制(新疆地区出生请提供北京时间)\",\"我不知道时间,只清楚时辰\"]},{\"index\":2,\"subject\":\"3.血型\",\"options\":[\"A\",\"B\",\"AB\",\"O\",\"不知道\"]},{\"index\":3,\"subject\":\"4.是否为双胞胎,三胞胎,四胞胎\",\"options\":[\"否\",\"是,为双胞胎\",\"是,为三胞胎\",\"是,为四胞胎\"]},{\"index\":4,\"subject\":\"5.出生地是否在中国大陆地区\",\"options\":[\"是\",\"否\"]},{\"index\":5,\"subject\":\"6.是否有以下疾病:(1)发展延缓、(2)自闭症、(3)过动儿、(4)学习障碍\",\"options\":[\"否\",\"是\"]},{\"index\":6,\"subject\":\"7.母亲产前或产中特殊问题或者现象[复选]\",\"options\":[\"自然产\",\"剖腹产\",\"催生\",\"安胎\",\"无痛分娩\",\"其他\"]},{\"index\":7,\"subject\":\"8.遇到有趣好奇的事物,比较喜欢...\",\"options\":[\"自己动手做\",\"在旁边看\",\"以上皆是\"]},{\"index\":8,\"subject\":\"9.受测人成长环境\",\"options\":[\"城市\",\"农村\"]},{\"index\":9,\"subject\":\"10.受测人本人的教育程度\",\"options\":[\"博士\",\"硕士\",\"本科/大专\",\"高中/中专\",\"初中\",\"小学\",\"其他\"]}]";
    private List<Question> mQuestionList;

    /**
     * Parses the questions and sizes the progress bar. With nine questions mLength is a tenth of
     * mTotalLength, so a total of 1000 pixels gives 100 pixels per step.
     */
    private void initQuestion() {
        mQuestionList = new ArrayList<Question>();

        mQuestionList.addAll(AutoParseJsonUtils.parseJson2List(mQuestionJson, Question.class));

        mTotalLength = Env.screenWidth
                - getActivity().getResources().getDimensionPixelSize(
                R.dimen.margin36);
        // The float divisor keeps the division from truncating.
        mLength = mTotalLength / (mQuestionList.size() + 1.0f);
    }

    private void showQuestion(Question question) {
        mLlOptions.removeAllViews();
        mTvQuestionTitle.setText(question.getTitle());
        setProgress(question.getIndex());

        int index = question.getIndex();
    }

    private void initQuestionData() {
        mQuestionList = new ArrayList<Question>();

        Question question2 = new Question();
        question2.setId(0);
        question2.setCurrPage(2);
        question2.setTitle("2.出生时间");
        question2.setProgressVal(7);
        List<String> item2List = new ArrayList<String>();
        item2List.add("24小时制(新疆地区出生请提供北京时间)");
        item2List.add("我不知道时间,只清楚时辰");
        question2.setQuesList(item2List);
        mQuestionList.add(question2);

        Question question3 = new Question();
        question3.setId(1);
        question3.setCurrPage(3);
        question3.setTitle("3.血型");
        question3.setProgressVal(14);
        List<String> item3List = new ArrayList<String>();
        item3List.add("A");
        item3List.add("B");
        item3List.add("AB");
        item3List.add("O");
        item3List.add("不知道");
        question3.setQuesList(item3List);
        mQuestionList.add(question3);

        Question question4 = new Question();
        question4.setId(2);
        question4.setCurrPage(4);
        question4.setTitle("4.是否为双胞胎,三胞胎,四胞胎");
        question4.setProgressVal(21);
        List<String> item4List = new ArrayList<String>();
        item4List.add("否");
        item4List.add("是,为双胞胎");
        item4List.add("是,为三胞胎");
        item4List.add("是,为四胞胎");
        question4.setQuesList(item4List);
        mQuestionList.add(question4);

        Question question5 = new Question();
        question5.setId(3);
        question5.setCurrPage(5);
        question5.setTitle("5.出生地是否在中国大陆地区");
        question5.setProgressVal(28);
        List<String> item5List = new ArrayList<String>();
        item5List.add("是");
        item5List.add("否");
        question5.setQuesList(item5List);
        mQuestionList.add(question5);

        Question question6 = new Question();
        question6.setId(4);
        question6.setCurrPage(6);
        question6.setTitle("6.是否有以下疾病:(1)发展延缓、(2)自闭症、(3)过动儿、(4)学习障碍");
        question6.setProgressVal(35);
        List<String> item6List = new ArrayList<String>();
        item6List.add("否");
        item6List.add("是");
        question6.setQuesList(item6List);
        mQuestionList.add(question6);

        Question question7 = new Question();
        question7.setId(5);
        question7.setCurrPage(7);
        question7.setTitle("7.母亲产前或产中特殊问题或者现象[复选]");
        question7.setProgressVal(42);
        List<String> item7List = new ArrayList<String>();
        item7List.add("自然产");
        item7List.add("剖腹产");
        item7List.add("催生");
        item7List.add("安胎");
        item7List.add("无痛分娩");
        item7List.add("其他");
        question7.setQuesList(item7List);
        mQuestionList.add(question7);

        Question question8 = new Question();
        question8.setId(6);
        question8.setCurrPage(8);
        question8.setTitle("8.遇到有趣好奇的事物,比较喜欢...");
        question8.setProgressVal(49);
        List<String> item8List = new ArrayList<String>();
        item8List.add("自己动手做");
        item8List.add("在旁边看");
        item8List.add("以上皆是");
        question8.setQuesList(item8List);
        mQuestionList.add(question8);

        Question question11 = new Question();
        question11.setId(7);
        question11.setCurrPage(9);
        question11.setTitle("9.受测人成长环境");
        question11.setProgressVal(70);
        List<String> item11List = new ArrayList<String>();
        item11List.add("城市");
        item11List.add("农村");
        question11.setQuesList(item11List);
        mQuestionList.add(question11);

        Question question13 = new Question();
        question13.setId(8);
        question13.setCurrPage(10);
        question13.setTitle("10.受测人本人的教育程度");
        question13.setProgressVal(84);
        List<String> item13List = new ArrayList<String>();
        item13List.add("博士");
        item13List.add("硕士");
        item13List.add("本科/大专");
        item13List.add("高中/中专");
        item13List.add("初中");
        item13List.add("小学");
        item13List.add("其他");
        question13.setQuesList(item13List);
        mQuestionList.add(question13);
    }

    /**
     * Builds the birth-time screen: two option rows, then a tappable box holding the time label
     * (id time_current) that the pickers and onClick look up. Each option resets the label to its
     * prompt, locks Next and Edit until a pick, and points the box at its own picker: exact time
     * for the first option, two-hour period for the second.
     */
    private void createQuestion_1(ViewGroup parent, final Question question) {
        parent.removeAllViews();
        mTvQuestionTitle.setText(question.getSubject());
        mCurrIndex = question.getIndex();
        setProgress(mCurrIndex);

        int marginDivide35 = getResources().getDimensionPixelSize(R.dimen.margin35);
        int marginDivide18 = getResources().getDimensionPixelSize(R.dimen.margin18);
        int marginDivide40 = getResources().getDimensionPixelSize(R.dimen.margin40);
        // The box is margin35 tall, with margin18 above and margin40 below.
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, marginDivide35);
        lp2.setMargins(0,marginDivide18, 0, marginDivide40);
        final int margin5 = getResources().getDimensionPixelSize(R.dimen.margin5);
        final FrameLayout frameLayout = new FrameLayout(mIgsQuestionAllActivity);
        frameLayout.setPadding(0,margin5,0,margin5);
        frameLayout.setBackgroundResource(R.drawable.shape_gray_but_bg);
        FrameLayout.LayoutParams lp = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp.gravity = Gravity.CENTER;
        final TextView timeTv = new TextView(mIgsQuestionAllActivity);
        timeTv.setId(R.id.time_current);
        timeTv.setText("请选择出生时间");
        Drawable asd = mContext.getResources().getDrawable(R.mipmap.ic_arrow_down_green_new);
        asd.setBounds(0,0,asd.getMinimumWidth(),asd.getMinimumHeight());
        timeTv.setCompoundDrawables(null,null,asd,null);
        timeTv.setCompoundDrawablePadding(margin5);
        timeTv.setGravity(Gravity.CENTER);
        frameLayout.addView(timeTv,lp);
        // Opens the exact-time picker until an option click replaces this listener.
        frameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pvTime.show();
            }
        });
        // The two rows below use the first two options, which this question supplies.
        final List<String> quesList = question.getOptions();
        // first option: exact time of day
        parent.addView(createItemView(quesList.get(0), new QuestionItemRunnable() {
            @Override
            public void run(String data, boolean check, View line) {
                timeTv.setText("请选择出生时间");
                mTvNext.setEnabled(false);
                mTvEditData.setEnabled(false);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        pvTime.show();
                    }
                });
            }
        }));
        // second option: only the two-hour period is known
        parent.addView(createItemView(quesList.get(1), new QuestionItemRunnable() {
            @Override
            public void run(String data, boolean check, View line) {
                timeTv.setText("请选择出生时辰");
                mTvNext.setEnabled(false);
                mTvEditData.setEnabled(false);
                frameLayout.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selPopWin.show();
                    }
                });
            }
        }));
        parent.addView(frameLayout,lp2);
        boolean isClick_1 = false;
        // A stored time equal to one of the period strings means the second option was used. The
        // option is clicked first because its click resets the label and locks Next; only then are
        // the stored time and Next put back. With nothing stored, the first option is clicked as
        // the default.
        if (mIgsQuestionAllActivity.getDetection() != null &&
                !TextUtils.isEmpty(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){

            for (int i = 0;i < mQuestionDate_2.length;i++){
                if (mQuestionDate_2[i].equals(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){
                    isClick_1 = true;
                    break;
                }
            }
            if (isClick_1){
                // Children 0 and 1 are the two option rows; child 2 is the box.
                parent.getChildAt(1).performClick();
            }else{
                parent.getChildAt(0).performClick();
            }
            timeTv.setText(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime());
            mTvNext.setEnabled(true);
        }else{
            parent.getChildAt(0).performClick();
        }
    }

    /**
     * Divider under the fourth twins option. It is hidden together with the rank box below it and
     * shown again with it.
     */
    View line4 = null;

    /**
     * Builds the twins screen: one row per option, then a rank box from item_igs_question_4 whose
     * tv_title_level label the rank picker fills. Each option click stores the twins answer and
     * hides the difference panel. "否" clears the rank and interval and hides the box. Any other
     * option resets the rank prompt, sets the picker to 2, 3 or 4 children and shows the box.
     */
    private void createQuestion_4(ViewGroup parent, final Question question) {
        parent.removeAllViews();
        mTvQuestionTitle.setText(question.getSubject());
        mCurrIndex = question.getIndex();
        setProgress(mCurrIndex);
        final List<String> quesList = question.getOptions();
        View view2 = null;
         final View view = View.inflate(mIgsQuestionAllActivity, R.layout.item_igs_question_4, null);
        int marginDivide18 = getResources().getDimensionPixelSize(R.dimen.margin18);
        int marginDivide40 = getResources().getDimensionPixelSize(R.dimen.margin40);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0,marginDivide18, 0, marginDivide40);
        FrameLayout llLevel;
        final TextView tvTitleLevel = (TextView) view.findViewById(R.id.tv_title_level);
        int finalIndex2 = 0;
        // finalIndex numbers the options from 1, so 4 is the last of the four.
        for (final String string:quesList){
            final int finalIndex = ++finalIndex2;
            view2 = createItemView(string, new QuestionItemRunnable() {
                @Override
                public void run(String data, boolean check, View line) {

                    // The fourth row passes its own divider, so this keeps line4 pointing at it.
                    if (finalIndex == 4){
                        line4 = line;
                    }
                    mIgsQuestionAllActivity.getDetection().setDetectionTwins(data);
                    mLlDifference.setVisibility(View.GONE);
                    if ("否".equals(data)){
                        view.setVisibility(View.GONE);
                        // A single birth stores no rank and an interval of 0, dropping any earlier
                        // multiple-birth answers.
                        mIgsQuestionAllActivity.getDetection().setReproductive(null);
                        mIgsQuestionAllActivity.getDetection().setIntervalTime(0);
                        if (finalIndex == 1 && line4 != null){
                            line4.setVisibility(View.INVISIBLE);
                        }
                    }else {
                        tvTitleLevel.setText("请选择出生排行");
                        if ("是,为双胞胎".equals(data)){
                            mMultipleBirths.setType(2);
                        }else if ("是,为三胞胎".equals(data)){
                            mMultipleBirths.setType(3);
                        }else if ("是,为四胞胎".equals(data)){
                            mMultipleBirths.setType(4);
                        }
                        view.setVisibility(View.VISIBLE);
                        if (finalIndex != 1 && line4 != null){
                            line4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            if (finalIndex == 4){
                 line4 = view2.findViewById(R.id.line);
            }
            parent.addView(view2);
        }
        parent.addView(view,lp2);
        // The rank box opens the picker, which is limited to the child count set by the last
        // option click.
        llLevel = (FrameLayout) view.findViewById(R.id.ll_comment_info);
        llLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mMultipleBirths.show();
            }
        });
        // Restores a stored answer by clicking its row, which resets the rank prompt, so the
        // stored rank is written over the prompt afterwards. For "老大" the method returns with the
        // difference panel hidden; any other rank shows the panel with the stored interval. With
        // nothing stored, the first option is clicked and becomes the answer.
        String detectionTwins = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
        if (mIgsQuestionAllActivity.getDetection() != null && !TextUtils.isEmpty(detectionTwins)){

            for (int i = 0;i < quesList.size();i++){
                if (quesList.get(i).equals(detectionTwins)){
                    // The option rows are children 0 to 3 in list order, so i maps straight to a
                    // child.
                    parent.getChildAt(i).performClick();
                    String reproductive = mIgsQuestionAllActivity.getDetection().getReproductive();
                    if (!TextUtils.isEmpty(reproductive)){
                        tvTitleLevel.setText(reproductive);
                        if ("老大".equals(reproductive)){
                            return;
                        }else {
                            mLlDifference.setVisibility(View.VISIBLE);
                            int intervalTime = mIgsQuestionAllActivity.getDetection().getIntervalTime();
                            mTvNameDifference.setText(String.valueOf(intervalTime));
                        }
                    }
                    break;
                }
            }
        }else{
            parent.getChildAt(0).performClick();
        }
    }

    /**
     * Builds the mainland question for the person picked by questionType: 0 the subject, 1 the
     * father, 2 the mother, each with its own answer, city id and city name fields. Each option
     * stores that person's answer and resets the city label to its prompt. The city box calls
     * openIgsMainlandCity for "是" or "国内" and openIgsAbroadCity for anything else.
     */
    private void createQuestion_5(ViewGroup parent, final Question question,final int questionType) {
        parent.removeAllViews();
        mTvQuestionTitle.setText(question.getSubject());
        mCurrIndex = question.getIndex();
        setProgress(mCurrIndex);
        final List<String> quesList = question.getOptions();
        View view2 = null;
        final View view = View.inflate(mIgsQuestionAllActivity, R.layout.item_igs_question_4, null);
        int marginDivide18 = getResources().getDimensionPixelSize(R.dimen.margin18);
        int marginDivide40 = getResources().getDimensionPixelSize(R.dimen.margin40);
        LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        lp2.setMargins(0,marginDivide18, 0, marginDivide40);
        final TextView tvTitleLevel = (TextView) view.findViewById(R.id.tv_title_level);
        for (final String string:quesList){


            view2 = createItemView(string, new QuestionItemRunnable() {
                @Override
                public void run(String data, boolean check, View line) {
                    switch (questionType){
                        case 0:
                            mIgsQuestionAllActivity.getDetection().setDetectionIsMainland(data);
                            break;
                        case 1:
                            mIgsQuestionAllActivity.getDetection().setFatherIsMainland(data);
                            break;
                        case 2:
                            mIgsQuestionAllActivity.getDetection().setMotherIsMainland(data);
                            break;
                    }
                    // Any change of answer resets the label, and onClick case 5 and the edit check
                    // treat that prompt as no city chosen.
                    tvTitleLevel.setText("请选择城市");
                }
            });
            parent.addView(view2);
        }
        parent.addView(view,lp2);
        FrameLayout llLevel = (FrameLayout) view.findViewById(R.id.ll_comment_info);
        llLevel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String mainland = null;
                switch (questionType){
                    case 0:
                        mainland = mIgsQuestionAllActivity.getDetection().getDetectionIsMainland();
                        break;
                    case 1:
                        mainland = mIgsQuestionAllActivity.getDetection().getFatherIsMainland();
                        break;
                    case 2:
                        mainland = mIgsQuestionAllActivity.getDetection().getMotherIsMainland();
                        break;
                }
                if ("是".equals(mainland) || "国内".equals(mainland)){
                    mIgsQuestionAllActivity.openIgsMainlandCity(questionType);
                    return;
                }
                mIgsQuestionAllActivity.openIgsAbroadCity(questionType);
            }
        });
         String detectionIsMainland = null ;
        int cityId = 0;
        switch (questionType){
            case 0:
                detectionIsMainland = mIgsQuestionAllActivity.getDetection().getDetectionIsMainland();
                cityId = mIgsQuestionAllActivity.getDetection().getCityId();
                break;
            case 1:
                detectionIsMainland = mIgsQuestionAllActivity.getDetection().getFatherIsMainland();
                cityId = mIgsQuestionAllActivity.getDetection().getFatherCityId();
                break;
            case 2:
                detectionIsMainland = mIgsQuestionAllActivity.getDetection().getMotherIsMainland();
                cityId = mIgsQuestionAllActivity.getDetection().getMotherCityId();
                break;
        }
        // With an answer or a city stored, the matching row is clicked first, which resets the
        // label. The stored name is then written over the prompt only if the id is above 0 and the
        // name is non-empty. If only a city id is stored, no row matches and none is selected.
        // With neither stored, the first option is clicked and becomes the answer.
        if (!TextUtils.isEmpty(detectionIsMainland) || cityId > 0){

            for (int i = 0;i < quesList.size();i++){
                if (quesList.get(i).equals(detectionIsMainland)){
                    parent.getChildAt(i).performClick();
                    break;
                }
            }
            int oldCityID = 0;
            String oldCityName = null;
            switch (questionType){
                case 0:
                    oldCityID = mIgsQuestionAllActivity.getDetection().getCityId();
                    oldCityName = mIgsQuestionAllActivity.getDetection().getCityName();
                    break;
                case 1:
                    oldCityID = mIgsQuestionAllActivity.getDetection().getFatherCityId();
                    oldCityName =  mIgsQuestionAllActivity.getDetection().getFatherCityName();
                    break;
                case 2:
                    oldCityID = mIgsQuestionAllActivity.getDetection().getMotherCityId();
                    oldCityName =  mIgsQuestionAllActivity.getDetection().getMotherCityName();
                    break;
            }

            if (oldCityID > 0 && !TextUtils.isEmpty(oldCityName)){
                tvTitleLevel.setText(oldCityName);
            }
        }else{
            parent.getChildAt(0).performClick();
        }
    }

    /**
     * Builds a plain option list and ties each row to a detection field by question index: 2 blood
     * type, 3 twins, 4 mainland, 5 disease, 6 childbirth, 7 the "other" field, 8 growth, 9
     * education. Index 6 rows are toggles; all other rows are single choice. Nothing is rebuilt
     * while mCurrIndex is 10.
     */
    private void createQuestion(ViewGroup parent, final Question question) {
        if (mCurrIndex != 10){

            parent.removeAllViews();
            mTvQuestionTitle.setText(question.getSubject());
            mCurrIndex = question.getIndex();
            setProgress(mCurrIndex);

            final List<String> quesList = question.getOptions();
            for (int i = 0; i < quesList.size(); i++) {

                QuestionItemRunnable questionItemRunnable = new QuestionItemRunnable() {
                    @Override
                    public void run(String data, boolean check, View line) {
                        switch (question.getIndex()){
                            case 2:
                                mIgsQuestionAllActivity.getDetection().setDetectionBloodType(data);
                                break;
                            case 3:
                                mIgsQuestionAllActivity.getDetection().setDetectionTwins(data);
                                break;
                            case 4:
                                mIgsQuestionAllActivity.getDetection().setDetectionIsMainland(data);
                                break;
                            case 5:
                                mIgsQuestionAllActivity.getDetection().setDetectionIsDisease(data);
                                break;
                            case 6:
                                // The toggles keep the ticked options in one slash-joined string.
                                // A tick appends "/" plus the option unless the string already
                                // contains it; an untick rebuilds the string without it. With
                                // "A/B/C" stored, unticking B splits into A, B and C and rejoins
                                // "A/C"; ticking D then gives "A/C/D".
                                String problem = mIgsQuestionAllActivity.getDetection()
                                        .getDetectionChildbirthProblem();
                                if (!TextUtils.isEmpty(problem)){
                                    if (check){
                                        if (!problem.contains(data)){
                                            mIgsQuestionAllActivity.getDetection().
                                                    setDetectionChildbirthProblem(problem +"/" + data);
                                        }
                                    }else {
                                        String string = "";
                                        for (String s:problem.split("/")){
                                            if (!s.equals(data)){
                                                if (TextUtils.isEmpty(string)){
                                                    string += s;
                                                }else{
                                                    string += "/"+s;
                                                }
                                            }
                                        }
                                        mIgsQuestionAllActivity.getDetection()
                                                .setDetectionChildbirthProblem(string);
                                    }
                                }else{
                                        // The first tick sets the string to that option alone.
                                        mIgsQuestionAllActivity.getDetection()
                                                .setDetectionChildbirthProblem(data);
                                    }
                                break;
                            case 7:
                                mIgsQuestionAllActivity.getDetection().setDetectionOther(data);
                                break;
                            case 8:
                                mIgsQuestionAllActivity.getDetection().setGrowth(data);
                                break;
                            case 9:
                                mIgsQuestionAllActivity.getDetection().setEducation(data);
                                break;
                        }
                    }
                };
                View view;
                // The last row gets isLine true, which hides its divider; index 6 rows are built
                // as toggles.
                if (i + 1 == quesList.size()) {
                    if (6 == question.getIndex()){
                        view = createItemView(quesList.get(i),questionItemRunnable,true,true);
                    }else{
                        view = createItemView(quesList.get(i),questionItemRunnable,true,false);
                    }

                }else {
                    if (6 == question.getIndex()){
                        view = createItemView(quesList.get(i),questionItemRunnable,false,true);
                    }else{
                        view = createItemView(quesList.get(i),questionItemRunnable);
                    }
                }
                parent.addView(view);
            }

            // Reads back the answer already stored for this question.
            String oldTitle = "";
            switch (question.getIndex()){
                case 2:
                    oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionBloodType();
                    break;
                case 3:
                    oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
                    break;
                case 4:
                    oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionIsMainland();
                    break;
                case 5:
                    oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionIsDisease();
                    break;
                case 6:
                    oldTitle = mIgsQuestionAllActivity.getDetection()
                            .getDetectionChildbirthProblem();
                    break;
                case 7:
                    oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionOther();
                    break;
                case 8:
                    oldTitle = mIgsQuestionAllActivity.getDetection().getGrowth();
                    break;
                case 9:
                    oldTitle = mIgsQuestionAllActivity.getDetection().getEducation();
                    break;
            }
            // With no stored answer the first row is clicked, which also stores it; for index 6 it
            // becomes the only ticked option.
            if (TextUtils.isEmpty(oldTitle)){
                parent.getChildAt(0).performClick();
                return;
            }else if(6 == question.getIndex()) {
                // Every option whose text occurs in the stored string is clicked. Each tick adds
                // nothing, because the string already contains that option.
                String problem = mIgsQuestionAllActivity.getDetection()
                        .getDetectionChildbirthProblem();
                for (int i = 0;i < quesList.size();i++){
                    if (problem.contains(quesList.get(i))){
                        parent.getChildAt(i).performClick();
                    }
                }
            }else {
                // Single choice: the first row whose text equals the stored answer is clicked,
                // which writes the same value back.
                for (int i = 0;i < quesList.size();i++){
                    if (quesList.get(i).equals(oldTitle)){
                        parent.getChildAt(i).performClick();
                        return;
                    }
                }
            }
        }
    }

    private View createOption(String option,final OptionListener listener,
                              boolean isShowDivider,final boolean isMultiple) {
        View view = View.inflate(mContext, R.layout.listitem_igs_question_option,null);
        final TextView tvOption = (TextView)view.findViewById(R.id.tv_option);
        final View divider = view.findViewById(R.id.divider);
        tvOption.setText(option);
        divider.setVisibility(isShowDivider ? View.VISIBLE : View.INVISIBLE);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!tvOption.isSelected()){
                    tvOption.setSelected(true);
                    tvOption.setCompoundDrawables(null, null, mSelectedDrawable, null);
                    if (mSelectedOption != null){
                        mSelectedOption.setSelected(false);
                        mSelectedOption.setCompoundDrawables(null, null, mUnselectDrawable, null);
                    }
                    mSelectedOption = tvOption;

                    if (listener != null){
                        listener.onClick();
                    }
                }else{
                    if (isMultiple){
                        tvOption.setSelected(false);
                        tvOption.setCompoundDrawables(null, null, mUnselectDrawable, null);
                        if (listener != null){
                            listener.onClick();
                        }
                    }
                }
            }
        });
        return view;
    }

    private View createOption(String option,final OptionListener listener){
        return createOption(option, listener,true,false);
    }

    /**
     * Called by an option row with the row's text, whether it is now ticked (true only when a
     * toggle is ticked) and the row's divider view.
     */
    interface QuestionItemRunnable{
        public void run(String data,boolean check,View line);
    }
    /**
     * Inflates one option row. The iv_select icon's enabled flag holds the state, and enabled
     * means not chosen. Toggle rows (isCheck) flip it on every click and report true on tick and
     * false on untick. Single-choice rows act only while not chosen: they mark themselves, reset
     * the icon in mSelCheckBox and report false. Clicking a chosen row again does nothing, so a
     * single answer can only be replaced, not cleared.
     */
    private View createItemView(final String title, final QuestionItemRunnable runnable,
                                boolean isLine, final boolean isCheck){
        View view = View.inflate(mIgsQuestionAllActivity, R.layout.item_igs_question,null);
        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(title);
        final View line = view.findViewById(R.id.line);

        // isLine true hides the row's divider; the builders pass it for the last row.
        if (isLine){
            line.setVisibility(View.INVISIBLE);
        }
        final View ivSelect = view.findViewById(R.id.iv_select);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (isCheck){
                    if (ivSelect.isEnabled()){
                        ivSelect.setEnabled(false);
                        ivSelect.setBackgroundResource(R.mipmap.ic_selected);
                        if (runnable != null){
                            runnable.run(title,true,line);
                        }
                    }else{
                        ivSelect.setEnabled(true);
                        ivSelect.setBackgroundResource(R.mipmap.ic_unselect);
                        if (runnable != null){
                            runnable.run(title,false,line);
                        }
                    }
                }else{
                    if (ivSelect.isEnabled()){
                        ivSelect.setEnabled(false);
                        ivSelect.setBackgroundResource(R.mipmap.ic_selected);
                        if (mSelCheckBox != null){
                            mSelCheckBox.setBackgroundResource(R.mipmap.ic_unselect);
                            mSelCheckBox.setEnabled(true);
                        }
                        // Remembered so the next single-choice pick, on any screen, resets this
                        // icon.
                        mSelCheckBox = ivSelect;
                        if (runnable != null){
                            runnable.run(title, false, line);
                        }
                    }
                }
            }
        });
        return view;
    }

    /**
     * A single-choice row with its divider shown.
     */
    private View createItemView(final String title, final QuestionItemRunnable runnable){
        return createItemView(title,runnable,false,false);
    }

    /**
     * Writes a picked city into the tv_title_level label of the screen now built; if the screen
     * has no such label, the call does nothing.
     */
    public void setCityResult(String city) {
        TextView tvNameLevel = (TextView) (mLlOptions.findViewById(R.id.tv_title_level));
        if (tvNameLevel != null) {
            tvNameLevel.setText(city);
        }
    }
    /**
     * Shows progress for question pos as a percentage and widens the label to match. The
     * percentage is mLength * pos * 100 / mTotalLength rounded up, which with nine questions is
     * pos * 10 before rounding: pos 3 gives 30%.
     */
    private void setProgress(int pos) {
        mTvProgress
                .setText(String.format("%.0f", Math.ceil(mLength * pos * 100
                        / mTotalLength)) + "%");
        ViewGroup.LayoutParams lp = mTvProgress.getLayoutParams();
        // Above 1 the width is mLength * pos, for example 300 pixels for pos 3 at a total of 1000;
        // pos 1 or less uses wrap_content.
        if (1 < pos) {
            lp.width = (int) (mLength * pos);
        } else {
            lp.width = ViewGroup.LayoutParams.WRAP_CONTENT;
        }
        mTvProgress.setLayoutParams(lp);
    }
}
