/*
 * Shows a list of cities to pick from and returns the picked city to the caller. The launch extras
 * choose the mainland or the abroad set. init takes a list from the static caches, and displayData
 * either shows it at once or reads and parses the bundled data file on a worker thread, then sets
 * the indexed SortAdapter on the UI thread. Typing swaps in a SortSearchAdapter over the matches,
 * and clearing the text swaps the indexed adapter back. The isSearch flag records which adapter is
 * on screen so that a click reads the right item.
 */
package com.obnelia.yuerdashi.igs;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.base.BaseStatu;
import com.obnelia.yuerdashi.common.utils.InternalConfigUtil;
import com.obnelia.yuerdashi.ui.sortlistview.CharacterParser;
import com.obnelia.yuerdashi.ui.sortlistview.LetterComparator;
import com.obnelia.yuerdashi.ui.sortlistview.PinyinComparator;
import com.obnelia.yuerdashi.ui.sortlistview.SideBar;
import com.obnelia.yuerdashi.ui.sortlistview.SortAdapter;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;
import com.obnelia.yuerdashi.ui.sortlistview.SortSearchAdapter;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class IgsAreaSearchActivity extends BaseFragmentActivity {
    /** 大陆城市数据 **/
    public static List<SortModel> mMainlandCityDateList;
    /** 国外城市数据 **/
    public static List<SortModel> mAboradCityDateList;

    private ListView sortListView;
    private EditText searchEditText;
    private SideBar sideBar;
    private TextView dialog;
    private SortAdapter adapter;
    private ImageView ivSearchClear;
    /**
     * True while the search text is non-empty and sortListView shows sortSearchAdapter. The item
     * click handler relies on it to read from the adapter actually shown, because the same
     * position means different rows in the two adapters.
     */
    private boolean isSearch = false;

    private TextView tv_left;
    private TextView tv_title;
    private ImageView iv_back;
    /**
     * The list used in index mode: one of the two static caches, or the list parsed by displayData
     * when the cache was empty. Filtering and searching both read from it, and the text watcher
     * does nothing while it is null or empty.
     */
    public List<SortModel> mSourceDateList;
    /** 根据拼音来排列ListView里面的数据类 */
    private PinyinComparator pinyinComparator;
    /** 根据26个字母排序用的Comparator */
    private LetterComparator letterComparator;
    
    private CharacterParser characterParser;
    /**
     * Reused result list for searchData. It is cleared and refilled on every text change, and a
     * new SortSearchAdapter is built over it each time.
     */
    private List<SortModel> mSourceList;
    /** 用来搜索的Adapter */
    private SortSearchAdapter sortSearchAdapter;
    private FrameLayout listLayout;
    private ProgressBar mProgressBar;
    /**
     * Shows the no-data hint when a search finds nothing; its retry click, set up in findViewById,
     * calls displayData again.
     */
    private HintViewManager mExceptionManager;
    /**
     * 字符
     */
    private String letterString = "";
    /**
     * 判断是否是大陆城市
     */
    private int mCityType = 0;
    
    /**
     * Passed back unchanged in the result intent, so the caller can tell which city field the pick
     * belongs to (0, 1 or 2 in IgsQuestionAllActivity).
     */
    private int mQuestionType = 0;
    String jsonContent = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void loadViewLayout() {
        setContentView(R.layout.activity_area_search);
    }


    @Override
    protected void findViewById() {
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        searchEditText = (EditText) findViewById(R.id.filter_edit);
        ivSearchClear = (ImageView) findViewById(R.id.iv_search_clear);
        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);
        listLayout = (FrameLayout) findViewById(R.id.list_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);
        mExceptionManager = new HintViewManager(this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                displayData();
            }
        });
    }

    @Override
    protected void setListener() {
        tv_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        
        // 设置右侧触摸监听
        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // 该字母首次出现的位置
                int position = adapter.getPositionForSection(s.charAt(0));
                // -1 means no row carries that letter, so the list is left where it is.
                if (position != -1) {
                    sortListView.setSelection(position);
                }
            }
        });

        // 根据输入框输入值的改变来过滤搜索
        searchEditText.addTextChangedListener(new TextWatcher() {

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Input is ignored until a list is loaded, because both branches iterate
                // mSourceDateList and index mode needs the adapter that loading creates.
                if (mSourceDateList != null && mSourceDateList.size() != 0) {
                    // Empty text returns to index mode: filterData with an empty string re-sorts
                    // the whole source list and puts the indexed adapter back on the list view.
                    if (TextUtils.isEmpty(s)) {
                        ivSearchClear.setVisibility(View.GONE);
                        isSearch = false;
                        // 显示侧边栏
                        sideBar.setVisibility(View.VISIBLE);
                        mExceptionManager.hide();
                        listLayout.setVisibility(View.VISIBLE);
                        filterData(s.toString());
                    } else {
                        // Any non-empty text, even a single character, switches to search mode and
                        // rebuilds the match list on each change.
                        ivSearchClear.setVisibility(View.VISIBLE);
                        isSearch = true;
                        searchData(s.toString());
                        sideBar.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        ivSearchClear.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged with empty input, which restores index
                // mode.
                searchEditText.setText("");
            }
        });
        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortModel sortModel;
                // Positions index into whichever adapter was set last, so this flag must match it.
                if (isSearch) {
                    sortModel = (SortModel) sortSearchAdapter.getItem(position);
                } else {
                    sortModel = (SortModel) adapter.getItem(position);
                }
                Intent intent = new Intent();
                // These keys are read by the caller's onActivityResult; questionType is the value
                // received at launch.
                intent.putExtra("cityId", sortModel.getcId());
                intent.putExtra("cityName", sortModel.getCityName());
                intent.putExtra("questionType", mQuestionType);
                setResult(RESULT_OK, intent);
                finish();
            }
        });
    }

    @Override
    protected void init() {
        Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            // cityType 0 selects the mainland list and any other value the abroad list; with no
            // extras both values stay 0.
            mCityType = bundle.getInt("cityType", 0);
            mQuestionType = bundle.getInt("questionType", 0);
        }
        if (mCityType == 0) {
            mSourceDateList = mMainlandCityDateList;
        } else {
            mSourceDateList = mAboradCityDateList;
        }

        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        letterComparator = new LetterComparator();

        iv_back.setVisibility(View.GONE);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText("关闭");
        tv_title.setText("选择城市");

        sideBar.setTextView(dialog);
        // Kept hidden until initAdapter has created the adapter that the side bar's letter lookups
        // use.
        sideBar.setVisibility(View.GONE);
        displayData();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }
    
    private void displayData() {
        // A cached non-empty list is shown directly; otherwise the matching data file is read and
        // parsed off the UI thread, with the progress bar shown meanwhile.
        if (mSourceDateList != null && mSourceDateList.size() > 0) {
            initAdapter();
        } else {
            mProgressBar.setVisibility(View.VISIBLE);
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String result = null;
                        if (mCityType == 0) {
                            result = InternalConfigUtil.getStringByFile(IgsAreaSearchActivity.this, "igs_mainland_city.data");
                        } else {
                            result = InternalConfigUtil.getStringByFile(IgsAreaSearchActivity.this, "igs_abroad_city.data");
                        }
                        BaseStatu status = BaseStatu.parseJson(result);
                        // Only a status of 1 goes on to parse and display the list.
                        if (1 == status.getStatus()) {
                            String cityList = status.getData().getJSONArray("cityList").toString();
                            final List<SortModel> parsedList = AutoParseJsonUtils.parseJson2List(cityList, SortModel.class);
                            
                            // Runs before createLetter, because it sets each city's sort letter
                            // and collects letterString, which createLetter then reads.
                            filledData(parsedList);

                            // 根据a-z进行排序源数据
                            Collections.sort(parsedList, new PinyinComparator());

                            // 创建字母
                            createLetter();
                            runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    // Assigned on the UI thread; the parsed list is kept only in
                                    // this instance, not in the static caches.
                                    mSourceDateList = parsedList;
                                    mProgressBar.setVisibility(View.GONE);
                                    initAdapter();
                                }
                            });
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    private void initAdapter() {
        // A new adapter over the full source list; the side bar becomes visible only at this
        // point.
        adapter = new SortAdapter(this, mSourceDateList);
        sortListView.setAdapter(adapter);
        sideBar.setVisibility(View.VISIBLE);
    }
    
    /**
     * Turns letterString into the side bar's letters. For example, "B,S,H," becomes "B,S,H,#",
     * splits into B, S, H and #, and is sorted with letterComparator before being stored in
     * SideBar.b. With no letters collected the array is empty and "#" is not added.
     */
    private void createLetter() {
        List<String> letterNames = new ArrayList<String>();
        if (!TextUtils.isEmpty(letterString)) {
            letterString = letterString + "#";
            List<String> datas = new ArrayList<String>();
            Collections.addAll(datas, letterString.split(","));
            Collections.sort(datas, letterComparator);
            letterNames.addAll(datas);
        }

        SideBar.b = letterNames.toArray(new String[letterNames.size()]);
        sideBar.invalidate();
    }

    /**
     * 为ListView填充数据
     * 
     * @param cityList
     */
    private void filledData(List<SortModel> cityList) {
        // Reset so that letters from an earlier load are not carried over; each distinct letter is
        // appended once, followed by a comma.
        letterString = "";
        for (SortModel topic : cityList) {
            if (!TextUtils.isEmpty(topic.getCityName())) {
                // 汉字转换成拼音
                String pinyin = CharacterParser.getInstance().getSelling(topic.getCityName());
                // Only the first character of the converted name counts: if getSelling returns
                // "beijing", sortString is "B". Cities whose name is null or empty are skipped and
                // keep whatever sort letter they already had.
                String sortString = pinyin.substring(0, 1).toUpperCase();

                // 正则表达式，判断首字母是否是英文字母
                if (sortString.matches("[A-Z]")) {
                    topic.setSortLetters(sortString.toUpperCase());
                    // contains works as a membership test here because each entry is a single
                    // letter.
                    if (!letterString.contains(sortString.toUpperCase())) {
                        letterString = letterString + sortString.toUpperCase() + ",";
                    }
                } else {
                    // A first character outside A-Z, such as a digit, files the city under "#".
                    // "#" is not added to letterString; createLetter appends it once.
                    topic.setSortLetters("#");
                }
            }
        }
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     * 
     * @param filterStr
     */
    private void filterData(String filterStr) {
        // In this class it is called only from the text watcher with empty text, so only the first
        // branch runs.
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        if (TextUtils.isEmpty(filterStr)) {
            // The source list itself is used, so the sort below reorders mSourceDateList in place.
            filterDateList = mSourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : mSourceDateList) {
                String name = sortModel.getCityName();
                if (!TextUtils.isEmpty(name)) {
                    // A city matches if the text appears anywhere in its name or if its converted
                    // name starts with the text.
                    if (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString())) {
                        filterDateList.add(sortModel);
                    }
                }
            }
        }

        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // Setting the adapter again replaces the search adapter that search mode put on the list
        // view.
        adapter.updateListView(filterDateList);
        sortListView.setAdapter(adapter);
    }

    private void searchData(String filterStr) {
        if (this.mSourceList == null) {
            this.mSourceList = new ArrayList<SortModel>();
        }
        this.mSourceList.clear();
        for (SortModel sortModel : mSourceDateList) {
            if (TextUtils.isEmpty(sortModel.getCityName())) {
                continue;
            }
            // Same matching rule as filterData, but the results keep source order and are not
            // sorted.
            if (sortModel.getCityName().contains(filterStr) || this.characterParser.getSelling(sortModel.getCityName()).startsWith(filterStr.toString())) {
                this.mSourceList.add(sortModel);
            }
        }
        sortSearchAdapter = new SortSearchAdapter(this, mSourceList);
        sortListView.setAdapter(sortSearchAdapter);

        // When nothing matches, the list is hidden and the no-data hint shown; clearing the text
        // hides the hint again through onTextChanged.
        if (mSourceList.size() < 1) {
            listLayout.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            listLayout.setVisibility(View.VISIBLE);
        }
    }
    
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after super so that closing plays the bottom fade-out animation. Leaving this way
        // sets no result, so the caller receives RESULT_CANCELED.
        overridePendingTransition(0, R.anim.bottom_fade_out);
    }
}
