/*
 * Hosts the steps of a question flow as fragments in R.id.root, sharing one Detection that
 * getDetection exposes and openResult returns to the caller. init either reopens one step for
 * editing from the launch extras or builds a new Detection and opens the start step. It then
 * begins filling IgsAreaSearchActivity's two static city caches on worker threads. City picks go
 * out through openIgsMainlandCity or openIgsAbroadCity and come back in onActivityResult, which
 * stores each pick in the Detection by question type and passes the name on to the write step if
 * that step is current. Back presses never pop fragments: in edit mode they finish at once,
 * otherwise they ask for confirmation first.
 */
package com.obnelia.yuerdashi.igs;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentTransaction;
import android.text.TextUtils;

import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.baby.AddBabyActivity;
import com.obnelia.yuerdashi.baby.ModifyBabyActivity;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.common.utils.InternalConfigUtil;
import com.obnelia.yuerdashi.config.Constant;
import com.obnelia.yuerdashi.main.MainActivity;
import com.obnelia.yuerdashi.model2.Detection;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogBuilder;
import com.obnelia.yuerdashi.ui.niftyDialog.NiftyDialogUtil;
import com.obnelia.yuerdashi.ui.sortlistview.CharacterParser;
import com.obnelia.yuerdashi.ui.sortlistview.LetterComparator;
import com.obnelia.yuerdashi.ui.sortlistview.PinyinComparator;
import com.obnelia.yuerdashi.ui.sortlistview.SideBar;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgsQuestionAllActivity extends BaseFragmentActivity {
    
    /**
     * Values for mIOpenQuestionType, which arrives as the openQuestionType extra; they decide
     * where the confirmed exit in backPressed leads.
     */
    public static final int OPEN_IGS_WRITE_ORDER = 0;
    public static final int OPEN_IGS_WRITE_HOME = 1;
    public static final int OPEN_IGS_WRITE_NUWRITE_LISt = 2;
    
    /**
     * fragmentType values read in edit mode. The switch in init compares against the literals 1
     * and 2, which equal FRAGMENT_TYPE_BABY and FRAGMENT_TYPE_WRITE.
     */
    public static int FRAGMENT_TYPE_START = 0;
    public static int FRAGMENT_TYPE_BABY = 1;
    public static int FRAGMENT_TYPE_WRITE = 2;
    /**
     * State filled across the steps. It is created in init, or taken from the extras in edit mode,
     * and openResult sends it back whole.
     */
    private Detection mDetection;
    
    /**
     * The fragment this activity opened most recently; onActivityResult checks it to decide
     * whether to pass a picked city name to the write step.
     */
    private BaseFragment mCurrFragment;
    /**
     * Set from the isEdit extra; it chooses the launch path in init and what onBackPressed does.
     */
    private boolean isEdit = false;
    public int mIOpenQuestionType = OPEN_IGS_WRITE_HOME;

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_igs_question_all);
    }

    @Override
    protected void findViewById() {
    }

    @Override
    protected void setListener() {
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        // Edit mode needs the extras to be present with isEdit true. With no extras at all, no
        // fragment is opened and mDetection stays null.
        isEdit = bundle != null && bundle.getBoolean("isEdit", false);
        if (bundle != null) {
            if (isEdit) {
                this.mDetection = (Detection) bundle.getSerializable("mDetection");
                // fragmentType 1 reopens the member step in edit mode, and 2 reopens the write
                // step at questionId (1 when absent); 0 or any other value opens nothing.
                int type = bundle.getInt("fragmentType", FRAGMENT_TYPE_START);
                int questionId = bundle.getInt("questionId", 1);
                switch (type) {
                case 1:
                    openIGSAddBabyFragment(true);
                    break;
                case 2:
                    openIgsQuestionWriteFragmentEdit(questionId);
                    break;
                default:
                    break;
                }
            } else {
                mDetection = new Detection();
                // A new Detection is seeded from the order extras; getInt gives 0 for any that are
                // missing.
                mDetection.setDetectionIGSType(bundle.getInt("detectionIGSType"));
                mDetection.setIGSOrderId(bundle.getInt("IGSOrderId"));
                mDetection.setLevel(bundle.getInt("level"));
                mIOpenQuestionType = bundle.getInt("openQuestionType", OPEN_IGS_WRITE_HOME);
                openIGSQuestionStartFragment();
            }
        }
        // Starts loading both city lists so that IgsAreaSearchActivity can show them from its
        // caches; each load is skipped when its cache is already set.
        initMainlandCityData();
        initAbroadCityData();
    }
    
    public void openIGSQuestionStartFragment() {
        // Every step replaces the content of R.id.root and is added to the back stack. commit
        // throws if the activity state has already been saved.
        mCurrFragment =  new IgsQuestionStartFragment();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, mCurrFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    public void openIGSAddBabyFragment() {
        // This variant opens the member step for a new entry.
        openIGSAddBabyFragment(false);
    }
    
    public void openIGSAddBabyFragment(boolean isEdit) {
        // The isEdit argument tells the member fragment which mode to start in.
        mCurrFragment =  new IGSQuestionMemberFragment();
        Bundle data = new Bundle();
        data.putBoolean("isEdit", isEdit);
        mCurrFragment.setArguments(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, mCurrFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }
    
    public void openIgsQuestionWriteFragment() {
        mCurrFragment =  new IGSQuestionWriteFragment2();
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, mCurrFragment);
        transaction.addToBackStack(null);
        // Unlike the other steps, this commit is allowed even after the activity state has been
        // saved, at the cost of the transaction possibly being lost on restore.
        transaction.commitAllowingStateLoss();
    }
    
    public void openIgsQuestionWriteFragmentEdit(int questionId) {
        mCurrFragment =  new IGSQuestionWriteFragment2();
        Bundle data = new Bundle();
        // Opens the write step in edit mode at the given question.
        data.putBoolean("isEdit", true);
        data.putInt("questionId", questionId);
        mCurrFragment.setArguments(data);
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.replace(R.id.root, mCurrFragment);
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * 打开大陆城市筛选
     */
    public void openIgsMainlandCity(int type) {
        Bundle bundle = new Bundle();
        // cityType 0 selects the mainland list in IgsAreaSearchActivity, and type comes back
        // unchanged as questionType to choose the field the city is stored in.
        bundle.putInt("cityType", 0);
        bundle.putInt("questionType", type);
        IntentUtils.startActivityForResultBottomIn(this, IgsAreaSearchActivity.class, bundle, Constant.REQUEST_CODE_ORDER_CARD);
    }
    
    /**
     * 打开国外城市筛选
     */
    public void openIgsAbroadCity(int type) {
        Bundle bundle = new Bundle();
        bundle.putInt("cityType", 1);
        bundle.putInt("questionType", type);
        // Uses the same request code as the mainland picker. onActivityResult tells results apart
        // only by questionType, so mainland and abroad picks fill the same fields.
        IntentUtils.startActivityForResultBottomIn(this, IgsAreaSearchActivity.class, bundle, Constant.REQUEST_CODE_ORDER_CARD);
    }
    
    public void openBabyEdit() {
        Bundle bundle = new Bundle();
        bundle.putBoolean("isIgsOpen", true);
        // Results for this request code and for REQUEST_MODIFYBABY_ACTIVITY are not handled in
        // this class beyond the call to super.
        IntentUtils.startActivityForResult(this, ModifyBabyActivity.class, bundle, Constant.REQUEST_CODE_SELECT_BABY);
    }
    
    /**
     * 打开宝宝新增界面
     */
    public void openBabyAdd() {
        IntentUtils.startActivityForResult(this, AddBabyActivity.class, null, Constant.REQUEST_MODIFYBABY_ACTIVITY);
    }
    
    
    public Detection getDetection() {
        return mDetection;
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only successful returns are used. The picker sets RESULT_OK only when a city is clicked,
        // so closing the picker changes nothing here.
        if (resultCode == RESULT_OK) {
            if (requestCode == Constant.REQUEST_CODE_ORDER_CARD) {
                // questionType 0 stores the plain city fields, 1 the father's and 2 the mother's;
                // cityId falls back to -1 when absent.
                int questionType = data.getIntExtra("questionType", 0);
                switch (questionType) {
                case 0:
                    mDetection.setCityId(data.getIntExtra("cityId", -1));
                    mDetection.setCityName(data.getStringExtra("cityName"));
                    break;
                case 1:
                    mDetection.setFatherCityId(data.getIntExtra("cityId", -1));
                    mDetection.setFatherCityName(data.getStringExtra("cityName"));
                    break;
                case 2:
                    mDetection.setMotherCityId(data.getIntExtra("cityId", -1));
                    mDetection.setMotherCityName(data.getStringExtra("cityName"));
                    break;

                default:
                    break;
                }
                
                // The name just stored for the same questionType goes to the write step only when
                // it is the current fragment.
                if (mCurrFragment != null && mCurrFragment instanceof IGSQuestionWriteFragment2) {
                    IGSQuestionWriteFragment2 fragment = (IGSQuestionWriteFragment2) mCurrFragment;
                    switch (questionType) {
                    case 0:
                        fragment.setCityResult(this.mDetection.getCityName());
                        break;
                    case 1:
                        fragment.setCityResult(this.mDetection.getFatherCityName());
                        break;
                    case 2:
                        fragment.setCityResult(this.mDetection.getMotherCityName());
                        break;

                    default:
                        break;
                    }
                }
                
            }
        }
    }
    
    public void openResult() {
        /**
         * 保存数据
         */
        Intent data = new Intent();
        // Returned under the same mDetection key that init reads back in edit mode.
        data.putExtra("mDetection", this.mDetection);
        setResult(RESULT_OK, data);
        finish();
    }
    
    /**
     * 退出操作
     */
    private void backPressed() {

        // Only the left button acts; the right one has an empty handler.
        NiftyDialogUtil.showConfirmNiftyDialogOrSo(this, "天赋检测问题还没填写完毕,是否要离开此页面", "依然退出", "继续填写", new NiftyDialogUtil.OnConfirmDismissListener() {
            @Override
            public void onLeftBtnClick(NiftyDialogBuilder dialogBuilder) {
                
                switch (mIOpenQuestionType) {
                case OPEN_IGS_WRITE_ORDER:
                case OPEN_IGS_WRITE_NUWRITE_LISt:
                    // Closes the screen: every step sits on the fragment back stack, so the
                    // superclass's back would only return to the previous step.
                    finish();
                    break;
                // HOME and any other value rebuild the home path: MainActivity is started in a new
                // task, then IGSHomeActivity is started, and this activity finishes.
                default:
                    Intent intent = new Intent(IgsQuestionAllActivity.this, MainActivity.class);
                    intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(intent);
                    IntentUtils.startActivity(IgsQuestionAllActivity.this, IGSHomeActivity.class, null);
                    finish();
                    break;
                }
            }
            
            @Override
            public void onRightBtnClick(NiftyDialogBuilder dialogBuilder) {
            }
        });
    }
    
    @Override
    public void onBackPressed() {
        if (isEdit) {
            // The single edit step is on the back stack; popping it would leave an empty screen.
            finish();
        } else {
            // Outside edit mode every back press goes through the confirmation dialog.
            backPressed();
        }
    }

    /**
     * 初始化大陆城市数据
     */
    private void initMainlandCityData() {
        // The load runs only while the static cache is still null.
        if (IgsAreaSearchActivity.mMainlandCityDateList == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = InternalConfigUtil.getStringByFile(IgsQuestionAllActivity.this, "igs_mainland_city.data");
                        
                        BaseStatu status = BaseStatu.parseJson(result);
                        // A status other than 1, or any exception, leaves the cache null, so the
                        // next init or the picker's own displayData loads the file again.
                        if (1 == status.getStatus()) {
                            String cityList = status.getData().getJSONArray("cityList").toString();
                            // The list is published only after it is filled and sorted.
                            List<SortModel> cities = AutoParseJsonUtils.parseJson2List(cityList, SortModel.class);
                            filledData(cities);
                            // 根据a-z进行排序源数据
                            Collections.sort(cities, new PinyinComparator());
                            IgsAreaSearchActivity.mMainlandCityDateList = cities;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    /**
     * 初始化国外城市数据
     */
    private void initAbroadCityData() {
        if (IgsAreaSearchActivity.mAboradCityDateList == null) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = InternalConfigUtil.getStringByFile(IgsQuestionAllActivity.this, "igs_abroad_city.data");
                        
                        BaseStatu status = BaseStatu.parseJson(result);
                        if (1 == status.getStatus()) {
                            String cityList = status.getData().getJSONArray("cityList").toString();
                            List<SortModel> cities = AutoParseJsonUtils.parseJson2List(cityList, SortModel.class);
                            filledData(cities);
                            // 根据a-z进行排序源数据
                            Collections.sort(cities, new PinyinComparator());
                            // Assigned last, after filling and sorting, as in the mainland load.
                            IgsAreaSearchActivity.mAboradCityDateList = cities;
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }
    
    /**
     * 为ListView填充数据
     * 
     * @param cityList
     */
    private void filledData(List<SortModel> cityList) {
        // Tags each city with a sort letter as IgsAreaSearchActivity.filledData does, but collects
        // the letters in a local string and stores the result straight into SideBar.b without
        // redrawing any view.
        String letter = "";
        for (SortModel topic : cityList) {
            if (!TextUtils.isEmpty(topic.getCityName())) {
                // 汉字转换成拼音
                String pinyin = CharacterParser.getInstance().getSelling(topic.getCityName());
                // If getSelling returns "shanghai", sortString is "S"; names that are null or
                // empty are skipped.
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    topic.setSortLetters(sortString.toUpperCase());
                    if (!letter.contains(sortString.toUpperCase())) {
                        letter = letter + sortString.toUpperCase() + ",";
                    }
                } else {
                    topic.setSortLetters("#");
                }
            }
        }
        LetterComparator letterComparator = new LetterComparator();
        List<String> letterNames = new ArrayList<String>();
        if (!TextUtils.isEmpty(letter)) {
            // With letters B and S collected, "B,S," becomes "B,S,#" and splits into B, S and #,
            // which are then sorted with letterComparator.
            letter = letter + "#";
            List<String> datas = new ArrayList<String>();
            Collections.addAll(datas, letter.split(","));
            Collections.sort(datas, letterComparator);
            letterNames.addAll(datas);
        }
        
        // Each of the two loads overwrites this static array with the letters from its own list.
        SideBar.b = letterNames.toArray(new String[letterNames.size()]);
    }
}
