/*
 * Runs a paged questionnaire about a child, one question at a time, in a single container that
 * each builder method clears and refills with option rows. Answers go straight into the detection
 * object held by the host IgsQuestionAllActivity. Each builder reads that object back and
 * preselects the saved answer by simulating a click on the matching row. In add mode the header
 * buttons step through pages 2 to 13: onClick checks the page on screen before building the next
 * one, and after the last page it hands the detection to IgsQuestionListActivity. In edit mode
 * only the question named by the questionId argument is shown, and the edit button checks it and
 * then calls openResult. The fields currPage, mSelCheckBox and line4 carry state between the
 * builders and the click handlers.
 */
package com.obnelia.yuerdashi.igs;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.ToastUtils;
import com.obnelia.yuerdashi.model2.Question;
import com.obnelia.yuerdashi.ui.pickerview.BirthdayTimePickerView;
import com.obnelia.yuerdashi.ui.pickerview.MultipleBirthsPicker;
import com.obnelia.yuerdashi.ui.pickerview.TimePeriodsPicker;

import java.util.ArrayList;
import java.util.List;

public class IgsQuestionWriteFragment extends BaseFragment implements View.OnClickListener{
    private ImageView mIvBack;
    private TextView mTvTitle;
    private TextView mTvRight, mTvNext, mTvEditData;

    private ProgressBar mLoProgressbar;
    private TextView mTvProgressVal;

    /**
     * Page number of the question on screen, copied from Question.getCurrPage by every builder;
     * onClick switches on it to choose the next page. It starts at 1, and the back button can
     * lower it to 0 or 1 just before that switch.
     */
    private int currPage = 1;

    private TextView mTvQuestionTitle;
    private LinearLayout mLlQuestion;

    /**
     * Filled once by initQuestionData; a question's list index equals its id, and every caller
     * addresses questions by that index.
     */
    private List<Question> mQuestionList;
    /**
     * Index of the question shown in edit mode. It is read from the questionId argument, which
     * yields 0 when the key is missing, so the initial 1 only stays when there are no arguments.
     */
    private int mQuestionId = 1;
    private boolean isEdit = false;

    /**
     * Host activity; it owns the detection object that every page reads and writes.
     */
    private IgsQuestionAllActivity mIgsQuestionAllActivity;
    private TimePeriodsPicker mPvTime;
    private BirthdayTimePickerView mSelPopWin;
    /**
     * Input for the time difference from the eldest child. It sits in mLlDifference outside the
     * question container, so rebuilding a page does not clear it.
     */
    private EditText mTvNameDifference;
    private LinearLayout mLlDifference;
    private MultipleBirthsPicker mMultipleBirths;
    /**
     * A saved birthday equal to one of these names is treated as entered with the period picker
     * when the birthday page is rebuilt.
     */
    private String[] mQuestionDate_2 = {"早子", "晚子", "丑时", "寅时", "卯时", "辰时", "巳时", "午时", "未时", "申时", "酉时", "戌时", "亥时"};

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.activity_igs_question, container, false);
    }

    @Override
    protected void findViewById() {
        mTvTitle = (TextView)findViewById(R.id.tv_title);
        mIvBack = (ImageView) findViewById(R.id.iv_back);
        mTvRight = (TextView) findViewById(R.id.tv_right);
        mTvNext = (TextView) findViewById(R.id.tv_next);
        mTvEditData = (TextView) findViewById(R.id.tv_edit_data);

        mLoProgressbar = (ProgressBar) findViewById(R.id.lo_progressbar);
        mTvProgressVal = (TextView) findViewById(R.id.tv_progress_val);

        mTvQuestionTitle = (TextView) findViewById(R.id.tv_question_title);
        mLlQuestion = (LinearLayout) findViewById(R.id.ll_question);
        mLlDifference = (LinearLayout) findViewById(R.id.ll_difference);
        mTvNameDifference = (EditText) findViewById(R.id.tv_name_difference);
    }

    @Override
    protected void setListener() {
        mIvBack.setOnClickListener(this);
        mTvRight.setOnClickListener(this);
        mTvNext.setOnClickListener(this);
        mTvEditData.setOnClickListener(this);
    }

    @Override
    protected void init() {
        // The cast ties this fragment to IgsQuestionAllActivity; any other host throws
        // ClassCastException here.
        mIgsQuestionAllActivity = (IgsQuestionAllActivity)getActivity();

        mTvTitle.setText("天赋检测资料填写");
        mPvTime = new TimePeriodsPicker(mIgsQuestionAllActivity);
        mPvTime.setCyclic(true);
        mPvTime.setCancelable(true);
        // The time_current label is looked up at selection time because its page is rebuilt on
        // each visit. A pick is what re-enables the next and edit buttons, which the birthday page
        // disables.
        mPvTime.setOnTimeSelectListener(new TimePeriodsPicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                TextView timeTv = mLlQuestion.findViewById(R.id.time_current);
                timeTv.setText(date);

                mTvNext.setEnabled(true);
                mTvEditData.setEnabled(true);
            }
        });

        mSelPopWin = new BirthdayTimePickerView(mIgsQuestionAllActivity);
        mSelPopWin.setCancelable(true);
        // Same handling as the 24-hour picker, except that an empty result leaves the label and
        // the buttons untouched.
        mSelPopWin.setOnTimeSelectListener(new BirthdayTimePickerView.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                if(!TextUtils.isEmpty(date)){
                    TextView timeTv = mLlQuestion.findViewById(R.id.time_current);
                    timeTv.setText(date);

                    mTvNext.setEnabled(true);
                    mTvEditData.setEnabled(true);
                }
            }
        });

        mMultipleBirths = new MultipleBirthsPicker(mIgsQuestionAllActivity);
        mMultipleBirths.setCancelable(true);
        // Writes the chosen birth rank into the twins page label. Rank 老大 needs no time
        // difference, so the row is hidden; any other rank clears the old difference and shows the
        // row for new input.
        mMultipleBirths.setOnTimeSelectListener(new MultipleBirthsPicker.OnTimeSelectListener() {
            @Override
            public void onTimeSelect(String date) {
                if(!TextUtils.isEmpty(date)){
                    TextView tvNameLevel = (TextView) mLlQuestion.findViewById(R.id.tv_title_level);
                    tvNameLevel.setText(date);
                    if("老大".equals(date)){
                        mLlDifference.setVisibility(View.GONE);
                    }else{
                        mTvNameDifference.setText("");
                        mLlDifference.setVisibility(View.VISIBLE);
                    }
                }
            }
        });

        // Must come before both initializers, because they index into the list.
        initQuestionData();

        // Without arguments, or with isEdit false, the add flow starts at the birthday page.
        Bundle bundle = getArguments();
        if(bundle != null){
            isEdit = bundle.getBoolean("isEdit", false);
            mQuestionId = bundle.getInt("questionId");
            if(isEdit){
                initEditQuestion();
            }else{
                initAddQuestion();
            }
        }else{
            initAddQuestion();
        }
    }

    /**
     * In add mode tv_right serves as a previous-step button beside tv_next, and the birthday
     * question (page 2) is built first.
     */
    private void initAddQuestion(){
        mTvRight.setText("上一步");
        mTvRight.setVisibility(View.VISIBLE);
        mTvNext.setVisibility(View.VISIBLE);
        mTvEditData.setVisibility(View.GONE);

        createQuestion_1(mLlQuestion, mQuestionList.get(0));
    }

    /**
     * Only the edit button is shown, and only the question at index mQuestionId is built, with the
     * builder that suits it. Indexes 3, 7 and 8 are the child, father and mother birthplace pages
     * (types 0, 1 and 2). An index outside 0 to 11 builds nothing.
     */
    private void initEditQuestion(){
        mTvRight.setVisibility(View.GONE);
        mTvNext.setVisibility(View.GONE);
        mTvEditData.setVisibility(View.VISIBLE);

        switch (mQuestionId){
            case 0:
                createQuestion_1(mLlQuestion, mQuestionList.get(0));
                break;
            case 1:
                createQuestion(mLlQuestion, mQuestionList.get(1));
                break;
            case 2:
                createQuestion_4(mLlQuestion, mQuestionList.get(2));
                break;
            case 3:
                createQuestion_5(mLlQuestion, mQuestionList.get(3),0);
                break;
            case 4:
                createQuestion(mLlQuestion, mQuestionList.get(4));
                break;
            case 5:
                createQuestion(mLlQuestion, mQuestionList.get(5));
                break;
            case 6:
                createQuestion(mLlQuestion, mQuestionList.get(6));
                break;
            case 7:
                createQuestion_5(mLlQuestion, mQuestionList.get(7),1);
                break;
            case 8:
                createQuestion_5(mLlQuestion, mQuestionList.get(8),2);
                break;
            case 9:
                createQuestion(mLlQuestion, mQuestionList.get(9));
                break;
            case 10:
                createQuestion(mLlQuestion, mQuestionList.get(10));
                break;
            case 11:
                createQuestion(mLlQuestion, mQuestionList.get(11));
                break;
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.iv_back:
                mIgsQuestionAllActivity.onBackPressed();
                break;
            case R.id.tv_right:
                // Lowering currPage by two and falling into the next-step switch builds the page
                // before the current one, because that switch builds page currPage + 1. Example:
                // on page 5 currPage becomes 3, and case 3 rebuilds the twins page 4.
                currPage -= 2;
                // On page 2 the result is 0; any result below 1 ends as 0, which case 0 turns into
                // opening the add-baby screen.
                if(currPage < 1){
                    currPage = 1;
                    currPage--;
                }
            // The tv_right case has no break, so it also runs this branch with the lowered
            // currPage.
            case R.id.tv_next:
                // The difference row belongs to the twins page. It stays visible only while
                // leaving page 4, because case 4 still reads mTvNameDifference and may return with
                // a toast.
                if(currPage != 4){
                    mLlDifference.setVisibility(View.GONE);
                }

                // Each case is the page on screen and builds the page after it, checking that
                // page's answers first. A failed check shows a toast and returns, which leaves the
                // page as it was.
                switch (currPage){
                    case 0:
                        mIgsQuestionAllActivity.openIGSAddBabyFragment();
                        break;
                    case 1:
                        // Building page 2 disables tv_next through the default option click, so
                        // tv_next is enabled again when a birthday is already stored.
                        createQuestion_1(mLlQuestion, mQuestionList.get(0));

                        if(!TextUtils.isEmpty(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){
                            mTvNext.setEnabled(true);
                        }
                        break;
                    case 2:
                        // Leaving page 2 saves whatever the time label shows as the birthday.
                        TextView timeTv = mLlQuestion.findViewById(R.id.time_current);
                        if(timeTv != null){
                            mIgsQuestionAllActivity.getDetection().setDetectionBirthdayTime(timeTv.getText().toString().trim());
                        }

                        createQuestion(mLlQuestion, mQuestionList.get(1));
                        break;
                    case 3:
                        createQuestion_4(mLlQuestion, mQuestionList.get(2));
                        break;
                    case 4:
                        // The twins answer is required. For a multiple birth a rank must be
                        // chosen, and every rank except 老大 also needs the time difference from the
                        // eldest, which is stored as an int.
                        String detectionTwins = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
                        if(TextUtils.isEmpty(detectionTwins)){
                            ToastUtils.show(mIgsQuestionAllActivity, "请选择对应的选项", Toast.LENGTH_SHORT);
                            return;
                        }
                        // 否 means a single birth, so no rank or interval is checked.
                        if(!"否".equals(detectionTwins)){
                            TextView tvTitleLevel = (TextView) mLlQuestion.findViewById(R.id.tv_title_level);
                            if(tvTitleLevel != null){
                                String twinsLevel = tvTitleLevel.getText().toString().trim();
                                // A label that still shows the rank prompt means no rank was
                                // picked.
                                if(!TextUtils.isEmpty(twinsLevel) && !"请选择出生排行".equals(twinsLevel)){
                                    mIgsQuestionAllActivity.getDetection().setReproductive(twinsLevel);

                                    if(!"老大".equals(twinsLevel)){
                                        String nameDifference = mTvNameDifference.getText().toString().trim();
                                        if(TextUtils.isEmpty(nameDifference)){
                                            ToastUtils.show(mIgsQuestionAllActivity, "请输入与老大的出生时间差", Toast.LENGTH_SHORT);
                                            return;
                                        }else{
                                            mIgsQuestionAllActivity.getDetection().setIntervalTime(Integer.parseInt(nameDifference));
                                        }
                                    }
                                }else{
                                    ToastUtils.show(mIgsQuestionAllActivity, "请选择对应的排行", Toast.LENGTH_SHORT);
                                    return;
                                }
                            }
                        }

                        mLlDifference.setVisibility(View.GONE);
                        createQuestion_5(mLlQuestion, mQuestionList.get(3),0);
                        break;
                    case 5:
                        // City ids at or below zero mean that no city has been chosen, and the reset
                        // label that the birthplace answer changed after it. The same check applies
                        // to the father (page 9) and the mother (page 10).
                        if(mIgsQuestionAllActivity.getDetection().getCityId() <= 0 || isCityLabelReset()){
                            ToastUtils.show(mIgsQuestionAllActivity, "请选择城市", Toast.LENGTH_SHORT);
                            return;
                        }

                        createQuestion(mLlQuestion, mQuestionList.get(4));
                        break;
                    case 6:
                        createQuestion(mLlQuestion, mQuestionList.get(5));
                        break;
                    case 7:
                        // Page 7 is the childbirth multi-select question; at least one option must
                        // be ticked.
                        String problem = mIgsQuestionAllActivity.getDetection().getDetectionChildbirthProblem();
                        if(TextUtils.isEmpty(problem)){
                            ToastUtils.show(mIgsQuestionAllActivity, "请选择对应的选项", Toast.LENGTH_SHORT);
                            return;
                        }
                        createQuestion(mLlQuestion, mQuestionList.get(6));
                        break;
                    case 8:
                        createQuestion_5(mLlQuestion, mQuestionList.get(7),1);
                        break;
                    case 9:
                        if(mIgsQuestionAllActivity.getDetection().getFatherCityId() <= 0 || isCityLabelReset()){
                            ToastUtils.show(mIgsQuestionAllActivity, "请选择城市", Toast.LENGTH_SHORT);
                            return;
                        }
                        createQuestion_5(mLlQuestion, mQuestionList.get(8),2);
                        break;
                    case 10:
                        if(mIgsQuestionAllActivity.getDetection().getMotherCityId() <= 0 || isCityLabelReset()){
                            ToastUtils.show(mIgsQuestionAllActivity, "请选择城市", Toast.LENGTH_SHORT);
                            return;
                        }
                        createQuestion(mLlQuestion, mQuestionList.get(9));
                        break;
                    case 11:
                        createQuestion(mLlQuestion, mQuestionList.get(10));
                        break;
                    case 12:
                        createQuestion(mLlQuestion, mQuestionList.get(11));
                        break;
                    case 13:
                        // After the last page, the whole detection and the open type go to
                        // IgsQuestionListActivity, and this activity closes.
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("mDetection", mIgsQuestionAllActivity.getDetection());
                        bundle.putSerializable("openQuestionType", mIgsQuestionAllActivity.mIOpenQuestionType);
                        IntentUtils.startActivity(mIgsQuestionAllActivity, IgsQuestionListActivity.class, bundle);
                        mIgsQuestionAllActivity.finish();
                        break;

                }
                break;
            case R.id.tv_edit_data:
                // Edit mode checks only the edited question, chosen by mQuestionId, with checks
                // that mirror the add flow. Indexes without a branch go straight to openResult.
                if(mQuestionId == 0){
                    // The label text is saved as the birthday before the check, so the check sees
                    // what the label shows now.
                    TextView timeTv = mLlQuestion.findViewById(R.id.time_current);
                    if(timeTv != null){
                        mIgsQuestionAllActivity.getDetection().setDetectionBirthdayTime(timeTv.getText().toString().trim());
                    }

                    if(TextUtils.isEmpty(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){
                        ToastUtils.show(mIgsQuestionAllActivity,"请选择,正确的出生日期", Toast.LENGTH_SHORT);
                        return;
                    }
                }else if(mQuestionId == 2){
                    String detectionTwins = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
                    if(TextUtils.isEmpty(detectionTwins)){
                        ToastUtils.show(mIgsQuestionAllActivity, "请选择对应的选项", Toast.LENGTH_SHORT);
                        return;
                    }
                    if(!"否".equals(detectionTwins)){
                        TextView tvTitleLevel = (TextView) mLlQuestion.findViewById(R.id.tv_title_level);
                        if(tvTitleLevel != null){
                            String twinsLevel = tvTitleLevel.getText().toString().trim();
                            if(!TextUtils.isEmpty(twinsLevel) && !"请选择出生排行".equals(twinsLevel)){
                                mIgsQuestionAllActivity.getDetection().setReproductive(twinsLevel);

                                if(!"老大".equals(twinsLevel)){
                                    String nameDifference = mTvNameDifference.getText().toString().trim();
                                    if(TextUtils.isEmpty(nameDifference)){
                                        ToastUtils.show(mIgsQuestionAllActivity, "请输入与老大的出生时间差", Toast.LENGTH_SHORT);
                                        return;
                                    }else{
                                        mIgsQuestionAllActivity.getDetection().setIntervalTime(Integer.parseInt(nameDifference));
                                    }
                                }
                            }else{
                                ToastUtils.show(mIgsQuestionAllActivity, "请选择对应的排行", Toast.LENGTH_SHORT);
                                return;
                            }
                        }
                    }
                }else if(mQuestionId == 3){
                    if(mIgsQuestionAllActivity.getDetection().getCityId() <= 0 || isCityLabelReset()){
                        ToastUtils.show(mIgsQuestionAllActivity, "请选择对应出生城市", Toast.LENGTH_SHORT);
                        return;
                    }
                }else if(mQuestionId == 6){
                    String problem = mIgsQuestionAllActivity.getDetection().getDetectionChildbirthProblem();
                    if(TextUtils.isEmpty(problem)){
                        ToastUtils.show(mIgsQuestionAllActivity, "请选择对应的选项", Toast.LENGTH_SHORT);
                        return;
                    }
                }

                mIgsQuestionAllActivity.openResult();
                break;
        }
    }

    /**
     * Builds the twelve questions in page order. The list index equals the id, currPage is id + 2,
     * and progress is 7 × (id + 1) percent, so id 3 is page 5 at 28%. The id-based switches in
     * this class depend on that order.
     */
    private void initQuestionData(){
        mQuestionList = new ArrayList<>();

        Question question2 = new Question();
        question2.setId(0);
        question2.setCurrPage(2);
        question2.setTitle("2.出生时间");
        question2.setProgressVal(7);
        List<String> item2List = new ArrayList<>();
        item2List.add("24小时制(新疆地区出生请提供北京时间)");
        item2List.add("我不知道时间,只清楚时辰");
        question2.setQuesList(item2List);
        mQuestionList.add(question2);

        Question question3 = new Question();
        question3.setId(1);
        question3.setCurrPage(3);
        question3.setTitle("3.血型");
        question3.setProgressVal(14);
        List<String> item3List = new ArrayList<>();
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
        List<String> item4List = new ArrayList<>();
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
        List<String> item5List = new ArrayList<>();
        item5List.add("是");
        item5List.add("否");
        question5.setQuesList(item5List);
        mQuestionList.add(question5);

        Question question6 = new Question();
        question6.setId(4);
        question6.setCurrPage(6);
        question6.setTitle("6.是否有以下疾病:(1)发展延缓、(2)自闭症、(3)过动儿、(4)学习障碍");
        question6.setProgressVal(35);
        List<String> item6List = new ArrayList<>();
        item6List.add("否");
        item6List.add("是");
        question6.setQuesList(item6List);
        mQuestionList.add(question6);

        // Id 5 is the one multi-select question. createQuestion gives its rows check boxes and
        // stores the ticked options as one slash-joined string.
        Question question7 = new Question();
        question7.setId(5);
        question7.setCurrPage(7);
        question7.setTitle("7.母亲产前或产中特殊问题或者现象[复选]");
        question7.setProgressVal(42);
        List<String> item7List = new ArrayList<>();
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
        List<String> item8List = new ArrayList<>();
        item8List.add("自己动手做");
        item8List.add("在旁边看");
        item8List.add("以上皆是");
        question8.setQuesList(item8List);
        mQuestionList.add(question8);

        // Here the answer 国内, like 是 on question 5, is what sends the city chooser to the mainland
        // list.
        Question question9 = new Question();
        question9.setId(7);
        question9.setCurrPage(9);
        question9.setTitle("9.受测人父亲出生所在地");
        question9.setProgressVal(56);
        List<String> item9List = new ArrayList<>();
        item9List.add("国内");
        item9List.add("国外");
        question9.setQuesList(item9List);
        mQuestionList.add(question9);

        Question question10 = new Question();
        question10.setId(8);
        question10.setCurrPage(10);
        question10.setTitle("10.受测人母亲出生所在地");
        question10.setProgressVal(63);
        List<String> item10List = new ArrayList<>();
        item10List.add("国内");
        item10List.add("国外");
        question10.setQuesList(item10List);
        mQuestionList.add(question10);

        Question question11 = new Question();
        question11.setId(9);
        question11.setCurrPage(11);
        question11.setTitle("11.受测人成长环境");
        question11.setProgressVal(70);
        List<String> item11List = new ArrayList<>();
        item11List.add("城市");
        item11List.add("农村");
        question11.setQuesList(item11List);
        mQuestionList.add(question11);

        Question question12 = new Question();
        question12.setId(10);
        question12.setCurrPage(12);
        question12.setTitle("12.受测人父母婚姻状况");
        question12.setProgressVal(77);
        List<String> item12List = new ArrayList<>();
        item12List.add("在婚");
        item12List.add("离异");
        question12.setQuesList(item12List);
        mQuestionList.add(question12);

        Question question13 = new Question();
        question13.setId(11);
        question13.setCurrPage(13);
        question13.setTitle("13.受测人本人的教育程度");
        question13.setProgressVal(84);
        List<String> item13List = new ArrayList<>();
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
     * Builds the birthday page. Two option rows choose how the time is entered, and a framed label
     * below them opens the picker for that mode. Each option rebinds the frame's click, so the
     * frame opens the picker that matches the selected row.
     */
    private void createQuestion_1(ViewGroup root, Question question){
        root.removeAllViews();

        mTvQuestionTitle.setText(question.getTitle());

        currPage = question.getCurrPage();
        mTvProgressVal.setText(question.getProgressVal() + "%");
        mLoProgressbar.setProgress(question.getProgressVal());

        int margin35 = getResources().getDimensionPixelSize(R.dimen.margin35);
        int margin18 = getResources().getDimensionPixelSize(R.dimen.margin18);
        int margin40 = getResources().getDimensionPixelSize(R.dimen.margin40);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, margin35);
        params.setMargins(0, margin18, 0, margin40);

        int margin5 = getResources().getDimensionPixelSize(R.dimen.margin5);
        FrameLayout frameLayout = new FrameLayout(mIgsQuestionAllActivity);
        frameLayout.setPadding(0,margin5,0,margin5);
        frameLayout.setBackgroundResource(R.drawable.shape_gray_but_bg);
        FrameLayout.LayoutParams frameParams = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        frameParams.gravity = Gravity.CENTER;

        // The fixed id time_current lets the picker listeners and onClick find this label after
        // the page is built.
        TextView timeTv = new TextView(mIgsQuestionAllActivity);
        timeTv.setId(R.id.time_current);
        timeTv.setText("请选择出生时间");
        Drawable drawable= mContext.getResources().getDrawable(R.mipmap.ic_arrow_down_green_new);
        drawable.setBounds(0,0,drawable.getMinimumWidth(),drawable.getMinimumHeight());
        timeTv.setCompoundDrawables(null,null,drawable,null);
        timeTv.setCompoundDrawablePadding(margin5);
        timeTv.setGravity(Gravity.CENTER);
        frameLayout.addView(timeTv, frameParams);
        frameLayout.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mPvTime.show();
            }
        });

        List<String> quesList = question.getQuesList();
        // Choosing a mode drops any earlier value: the label goes back to its prompt, and both
        // buttons stay disabled until a picker reports a value.
        root.addView(createItemView(quesList.get(0), new QuestionItemRunnable() {
            @Override
            public void run(String data, boolean check, View line) {
                timeTv.setText("请选择出生时间");

                mTvNext.setEnabled(false);
                mTvEditData.setEnabled(false);

                frameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mPvTime.show();
                    }
                });
            }
        }));
        root.addView(createItemView(quesList.get(1), new QuestionItemRunnable() {
            @Override
            public void run(String data, boolean check, View line) {
                timeTv.setText("请选择出生时辰");

                mTvNext.setEnabled(false);
                mTvEditData.setEnabled(false);

                frameLayout.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        mSelPopWin.show();
                    }
                });
            }
        }));
        // The frame is added after the two option rows, so child indexes 0 and 1 below are those
        // rows.
        root.addView(frameLayout, params);

        // If a saved birthday matches an mQuestionDate_2 name, row 1 (the period mode) is
        // selected; any other saved value, or no value, selects row 0.
        boolean isClick_1 = false;
        if(mIgsQuestionAllActivity.getDetection() != null
                && !TextUtils.isEmpty(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){

            for(int i=0; i<mQuestionDate_2.length; i++){
                if(mQuestionDate_2[i].equals(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime())){
                    isClick_1 = true;
                    break;
                }
            }
            if(isClick_1){
                root.getChildAt(1).performClick();
            }else{
                root.getChildAt(0).performClick();
            }

            // Set after the click, because the option click resets the label to its prompt.
            timeTv.setText(mIgsQuestionAllActivity.getDetection().getDetectionBirthdayTime());
        }else{
            root.getChildAt(0).performClick();
        }
    }

    /**
     * Separator of the fourth twins option. It is kept across clicks so that 否 can hide it and the
     * other answers can show it again.
     */
    View line4 = null;
    /**
     * Builds the twins page: one row per answer, then an item_igs_question_4 block whose label
     * shows the birth rank and whose frame opens the rank picker.
     */
    private void createQuestion_4(ViewGroup root, Question question){
        root.removeAllViews();

        mTvQuestionTitle.setText(question.getTitle());

        currPage = question.getCurrPage();
        mTvProgressVal.setText(question.getProgressVal() + "%");
        mLoProgressbar.setProgress(question.getProgressVal());

        List<String> quesList = question.getQuesList();
        View view = View.inflate(mIgsQuestionAllActivity, R.layout.item_igs_question_4, null);

        int margin18 = getResources().getDimensionPixelSize(R.dimen.margin18);
        int margin40 = getResources().getDimensionPixelSize(R.dimen.margin40);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin18, 0, margin40);

        TextView tvTitleLevel = (TextView) view.findViewById(R.id.tv_title_level);

        // Counts from 1, so finalIndex 1 is the 否 row and 4 is the last row.
        int index = 0;
        for(String ques : quesList){
            index++;
            int finalIndex = index;
            View createItemView = createItemView(ques, new QuestionItemRunnable() {
                @Override
                public void run(String data, boolean check, View line) {
                    if(finalIndex == 4){
                        line4 = line;
                    }

                    mIgsQuestionAllActivity.getDetection().setDetectionTwins(data);

                    mLlDifference.setVisibility(View.GONE);
                    // 否 hides the rank block and clears the rank and interval in the detection, so
                    // no multiple-birth data stays behind.
                    if("否".equals(data)){
                        view.setVisibility(View.GONE);
                        mIgsQuestionAllActivity.getDetection().setReproductive(null);
                        mIgsQuestionAllActivity.getDetection().setIntervalTime(0);

                        if(finalIndex == 1 && line4 != null){
                            line4.setVisibility(View.INVISIBLE);
                        }
                    }else{
                        // Any multiple-birth answer resets the rank label to its prompt and passes
                        // the number of babies, 2 to 4, to the rank picker.
                        tvTitleLevel.setText("请选择出生排行");

                        if("是,为双胞胎".equals(data)){
                            mMultipleBirths.setType(2);
                        }else if("是,为三胞胎".equals(data)){
                            mMultipleBirths.setType(3);
                        }else if("是,为四胞胎".equals(data)){
                            mMultipleBirths.setType(4);
                        }

                        view.setVisibility(View.VISIBLE);

                        if(finalIndex != 1 && line4 != null){
                            line4.setVisibility(View.VISIBLE);
                        }
                    }
                }
            });
            // Captured at build time, so line4 is already set before any click, including the
            // restoring click below.
            if(finalIndex == 4){
                line4 = createItemView.findViewById(R.id.line);
            }
            root.addView(createItemView);
        }
        // The rank block goes after the four option rows, so child index i below is answer i.
        root.addView(view, params);

        FrameLayout llLevel = (FrameLayout) view.findViewById(R.id.ll_comment_info);
        llLevel.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mMultipleBirths.show();
            }
        });

        // With no saved answer, row 0 (否) is selected. Otherwise the matching row is clicked,
        // which resets the rank label, and then the saved rank and, for any rank but 老大, the saved
        // interval are put back.
        String detectionTwins = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
        if(null == mIgsQuestionAllActivity.getDetection()
                || TextUtils.isEmpty(detectionTwins)){
            root.getChildAt(0).performClick();
        }else{
            for(int i=0; i<quesList.size(); i++){
                if(quesList.get(i).equals(detectionTwins)){
                    root.getChildAt(i).performClick();

                    String reproductive = mIgsQuestionAllActivity.getDetection().getReproductive();
                    if(!TextUtils.isEmpty(reproductive)){
                        // Written after the click above, which set the label to the rank prompt.
                        tvTitleLevel.setText(reproductive);

                        if(!"老大".equals(reproductive)){
                            mLlDifference.setVisibility(View.VISIBLE);

                            int intervalTime = mIgsQuestionAllActivity.getDetection().getIntervalTime();
                            mTvNameDifference.setText(String.valueOf(intervalTime));
                        }
                    }
                    break;
                }
            }
        }
    }

    /**
     * Builds a birthplace page for the child (questionType 0), the father (1) or the mother (2).
     * Option rows store the mainland answer in the matching detection field, and the city block
     * below opens a city chooser.
     */
    private void createQuestion_5(ViewGroup root, Question question, final int questionType){
        root.removeAllViews();

        mTvQuestionTitle.setText(question.getTitle());

        currPage = question.getCurrPage();
        mTvProgressVal.setText(question.getProgressVal() + "%");
        mLoProgressbar.setProgress(question.getProgressVal());

        List<String> quesList = question.getQuesList();
        View view = View.inflate(mIgsQuestionAllActivity, R.layout.item_igs_question_4, null);

        int margin18 = getResources().getDimensionPixelSize(R.dimen.margin18);
        int margin40 = getResources().getDimensionPixelSize(R.dimen.margin40);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.setMargins(0, margin18, 0, margin40);

        TextView tvTitleLevel = (TextView) view.findViewById(R.id.tv_title_level);

        for(String ques : quesList){
            root.addView(createItemView(ques, new QuestionItemRunnable() {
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

                    // Changing the answer resets the city label to the prompt that
                    // isCityLabelReset tests, so a city picked for the other region has to be
                    // chosen again.
                    tvTitleLevel.setText("请选择城市");
                }
            }));
        }

        root.addView(view, params);

        FrameLayout llLevel = (FrameLayout) view.findViewById(R.id.ll_comment_info);
        llLevel.setOnClickListener(new OnClickListener() {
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
                // 是 comes from question 5's options and 国内 from the parents' options. Any other
                // value, including none, opens the abroad chooser.
                if("是".equals(mainland) || "国内".equals(mainland)){
                    mIgsQuestionAllActivity.openIgsMainlandCity(questionType);
                }else{
                    mIgsQuestionAllActivity.openIgsAbroadCity(questionType);
                }

            }
        });

        int cityId = 0;
        String detectionIsMainland = null;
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
        // Nothing saved: row 0 is clicked, which also stores its answer (是 or 国内) as the default.
        if(TextUtils.isEmpty(detectionIsMainland) && cityId <= 0){
            root.getChildAt(0).performClick();
        }else{

            for(int i=0; i<quesList.size(); i++){
                if(quesList.get(i).equals(detectionIsMainland)){
                    root.getChildAt(i).performClick();
                    break;
                }
            }

            // The click above reset the city label, so the saved city name is written back
            // afterwards, and only when both its id and its name are set.
            int oldCityID = 0;
            String oldCityName = null;
            switch (questionType){
                case 0:
                    oldCityID = mIgsQuestionAllActivity.getDetection().getCityId();
                    oldCityName = mIgsQuestionAllActivity.getDetection().getCityName();
                    break;
                case 1:
                    oldCityID = mIgsQuestionAllActivity.getDetection().getFatherCityId();
                    oldCityName = mIgsQuestionAllActivity.getDetection().getFatherCityName();
                    break;
                case 2:
                    oldCityID = mIgsQuestionAllActivity.getDetection().getMotherCityId();
                    oldCityName = mIgsQuestionAllActivity.getDetection().getMotherCityName();
                    break;
            }

            if(oldCityID > 0 && !TextUtils.isEmpty(oldCityName)){
                tvTitleLevel.setText(oldCityName);
            }


        }
    }

    /** The city label reads the prompt again once the birthplace answer changed after a pick. */
    private boolean isCityLabelReset() {
        return "请选择城市".equals(((TextView) mLlQuestion.findViewById(R.id.tv_title_level)).getText().toString());
    }

    /**
     * Builds the single-select questions and the id 5 multi-select question, matching the question
     * id to the detection field it reads and writes.
     */
    private void createQuestion(ViewGroup root, Question question){
        // While page 13 is on screen, this call leaves the page unchanged.
        if(currPage == 13){
            return;
        }
        root.removeAllViews();

        mTvQuestionTitle.setText(question.getTitle());

        currPage = question.getCurrPage();
        mTvProgressVal.setText(question.getProgressVal() + "%");
        mLoProgressbar.setProgress(question.getProgressVal());

        List<String> quesList = question.getQuesList();

        for(int i=0; i<quesList.size(); i++){
            QuestionItemRunnable runnable = new QuestionItemRunnable() {
                @Override
                public void run(String data, boolean check, View line) {
                    switch (question.getId()){
                        case 1:
                            mIgsQuestionAllActivity.getDetection().setDetectionBloodType(data);
                            break;
                        case 2:
                            mIgsQuestionAllActivity.getDetection().setDetectionTwins(data);
                            break;
                        case 3:
                            mIgsQuestionAllActivity.getDetection().setDetectionIsMainland(data);
                            break;
                        case 4:
                            mIgsQuestionAllActivity.getDetection().setDetectionIsDisease(data);
                            break;
                        case 5:
                            // Ticks and unticks for id 5 edit a slash-joined string. Example: with
                            // 自然产/催生, ticking 安胎 gives 自然产/催生/安胎, and unticking 催生 splits the
                            // string and rejoins the rest as 自然产/安胎. A tick whose text already
                            // occurs in the string is not added again.
                            String problem = mIgsQuestionAllActivity.getDetection().getDetectionChildbirthProblem();
                            if(TextUtils.isEmpty(problem)){
                                mIgsQuestionAllActivity.getDetection().setDetectionChildbirthProblem(data);
                            }else{
                                if(check){
                                    if(!problem.contains(data)){
                                        mIgsQuestionAllActivity.getDetection().setDetectionChildbirthProblem(problem+"/"+data);
                                    }
                                }else{
                                    String resultStr = "";
                                    String[] split = problem.split("/");
                                    for(String str : split){
                                        if(!str.equals(data)){
                                           if(TextUtils.isEmpty(resultStr)){
                                               resultStr = str;
                                           }else{
                                               resultStr = resultStr+"/"+str;
                                           }
                                        }
                                    }
                                    mIgsQuestionAllActivity.getDetection().setDetectionChildbirthProblem(resultStr);
                                }
                            }
                            break;
                        case 6:
                            mIgsQuestionAllActivity.getDetection().setDetectionOther(data);
                            break;
                        case 9:
                            mIgsQuestionAllActivity.getDetection().setGrowth(data);
                            break;
                        case 10:
                            mIgsQuestionAllActivity.getDetection().setMaritalStatus(data);
                            break;
                        case 11:
                            mIgsQuestionAllActivity.getDetection().setEducation(data);
                            break;
                    }
                }
            };
            // The last row hides its separator, and id 5 rows are created in check-box mode.
            if((i + 1) == quesList.size()){
                if(question.getId() == 5){
                    root.addView(createItemView(quesList.get(i), runnable, true, true));
                }else{
                    root.addView(createItemView(quesList.get(i), runnable, true, false));
                }
            }else{
                if(question.getId() == 5){
                    root.addView(createItemView(quesList.get(i), runnable, false, true));
                }else{
                    root.addView(createItemView(quesList.get(i), runnable));
                }
            }
        }

        String oldTitle = "";
        switch (question.getId()){
            case 1:
                oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionBloodType();
                break;
            case 2:
                oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionTwins();
                break;
            case 3:
                oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionIsMainland();
                break;
            case 4:
                oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionIsDisease();
                break;
            case 5:
                oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionChildbirthProblem();
                break;
            case 6:
                oldTitle = mIgsQuestionAllActivity.getDetection().getDetectionOther();
                break;
            case 9:
                oldTitle = mIgsQuestionAllActivity.getDetection().getGrowth();
                break;
            case 10:
                oldTitle = mIgsQuestionAllActivity.getDetection().getMaritalStatus();
                break;
            case 11:
                oldTitle = mIgsQuestionAllActivity.getDetection().getEducation();
                break;
        }

        // With no saved answer, row 0 is clicked, which selects the first option and also saves it
        // as the answer.
        if(TextUtils.isEmpty(oldTitle)){
            root.getChildAt(0).performClick();
        }else{
            if(question.getId() == 5){
                String problem = mIgsQuestionAllActivity.getDetection().getDetectionChildbirthProblem();
                for(int i=0; i<quesList.size(); i++){
                    // Every option whose text occurs in the saved string is ticked. The tick
                    // handler skips text already present, so restoring adds no duplicates.
                    if(problem.contains(quesList.get(i))){
                        root.getChildAt(i).performClick();
                    }
                }
            }else{
                for(int i=0; i<quesList.size(); i++){
                    if(quesList.get(i).equals(oldTitle)){
                        root.getChildAt(i).performClick();
                        break;
                    }
                }
            }
        }
    }

    /**
     * Indicator of the selected single-select row, shared by every page. Its enabled flag means
     * unselected, so a new selection disables the new indicator and enables this old one again.
     */
    private View mSelCheckBox;

    private View createItemView(String title, QuestionItemRunnable runnable){
        return createItemView(title, runnable,false, false);
    }

    /**
     * Inflates one option row. isLine hides the row's separator; isCheck makes the row toggle like
     * a check box instead of joining the single-select group tracked by mSelCheckBox.
     */
    private View createItemView(String title, QuestionItemRunnable runnable, boolean isLine, boolean isCheck){
        View view = View.inflate(mIgsQuestionAllActivity, R.layout.item_igs_question, null);

        TextView tvName = (TextView) view.findViewById(R.id.tv_name);
        tvName.setText(title);

        View line = view.findViewById(R.id.line);
        if(isLine){
            line.setVisibility(View.INVISIBLE);
        }

        View ivSelect = view.findViewById(R.id.iv_select);

        view.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Check-box mode: each click flips the indicator and reports the new state to the
                // runnable as check.
                if(isCheck){
                    if(ivSelect.isEnabled()){
                        ivSelect.setEnabled(false);
                        ivSelect.setBackgroundResource(R.mipmap.ic_selected);

                        if(runnable != null){
                            runnable.run(title, true, line);
                        }
                    }else{
                        ivSelect.setEnabled(true);
                        ivSelect.setBackgroundResource(R.mipmap.ic_unselect);

                        if(runnable != null){
                            runnable.run(title, false, line);
                        }
                    }
                }else{
                    // Single-select mode: clicking the row that is already selected does nothing.
                    // A new selection unselects the previous row and reports check as false.
                    if(ivSelect.isEnabled()){
                        ivSelect.setEnabled(false);
                        ivSelect.setBackgroundResource(R.mipmap.ic_selected);

                        if(mSelCheckBox != null){
                            mSelCheckBox.setBackgroundResource(R.mipmap.ic_unselect);
                            mSelCheckBox.setEnabled(true);
                        }
                        mSelCheckBox = ivSelect;

                        if(runnable != null){
                            runnable.run(title, false, line);
                        }
                    }
                }
            }
        });

        return view;
    }

    /**
     * Callback of an option row. data is the row text, check is the tick state in check-box mode,
     * and line is the row's separator view.
     */
    interface QuestionItemRunnable{
        public void run(String data , boolean check, View line);
    }

    /**
     * Shows a city name in the city label of the page on screen; pages without that label ignore
     * the call. The detection is not changed here.
     */
    public void setCityResult(String city){
        TextView tvNameLevel = mLlQuestion.findViewById(R.id.tv_title_level);
        if(tvNameLevel != null){
            tvNameLevel.setText(city);
        }
    }
}
