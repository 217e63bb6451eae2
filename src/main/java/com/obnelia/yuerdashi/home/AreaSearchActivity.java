/*
 * Shows a city picker built from the static list mSourceStatic, which is filled outside this
 * class; when that list is null or empty only the no-data hint appears. init calls loadData, which
 * copies the list, attaches the recently visited cities saved in preferences to the second group,
 * then asks LocationService for the current city. The location callback fills the first group,
 * builds the side-bar letters and only then creates the SortAdapter. Typing switches between that
 * grouped list and a flat SortSearchAdapter of matches, with isSearch recording which one is
 * shown. Picking a real city posts its SortModel on the default EventBus and closes the screen.
 */
package com.obnelia.yuerdashi.home;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragmentActivity;
import com.obnelia.yuerdashi.common.utils.PreferencesUtils;
import com.obnelia.yuerdashi.common.utils.SoftKeyboardUtils;
import com.obnelia.yuerdashi.service.LocationService;
import com.obnelia.yuerdashi.ui.sortlistview.CharacterParser;
import com.obnelia.yuerdashi.ui.sortlistview.LetterComparator;
import com.obnelia.yuerdashi.ui.sortlistview.PinyinComparator;
import com.obnelia.yuerdashi.ui.sortlistview.SideBar;
import com.obnelia.yuerdashi.ui.sortlistview.SortAdapter;
import com.obnelia.yuerdashi.ui.sortlistview.SortModel;
import com.obnelia.yuerdashi.ui.sortlistview.SortSearchAdapter;
import com.obnelia.yuerdashi.utils.AutoParseJsonUtils;

import de.greenrobot.event.EventBus;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * 选择城市界面
 */
public class AreaSearchActivity extends BaseFragmentActivity {
    /**
     * Comma-separated first letters that createLetter turns into the side bar; it is static and
     * set outside this class, and filledData builds the same format in letterString but never
     * writes it here.
     */
    public static String citypinyinString;
    private TextView dialog;
    private SortAdapter adapter;
    private ListView sortListView;
    private List<SortModel> mSourceDateList;
    private CharacterParser characterParser;
    private PinyinComparator pinyinComparator;
    private LetterComparator letterComparator;
    private SideBar sideBar;
    /**
     * These negative ids mark group header rows; onItemClick ignores rows carrying any of the
     * three, so only real cities are posted.
     */
    public static String LOCATION_CITY = "当前定位城市";
    public static int LOCATION_CITY_ID = -101;

    public static String LATELY_CITY = "最近访问城市";
    public static int LATELY_CITY_ID = -102;

    public static String HOT_CITY = "热门城市";
    public static int HOT_CITY_ID = -103;

    /**
     * Scratch text for side-bar letters: filledData accumulates entries like "S," in it, and
     * createLetter overwrites it with citypinyinString.
     */
    private String letterString = "";
    private EditText searchEditText;


    public static String LATELY_CITY_FILE_NAME = "LatelyCityList";        //保存最近访问城市信息的文件
    public static String LATELY_CITY_FILE_NAME_KEY = "latelyListKey";    //最近访问城市信息保存到sp的key

    /**
     * Set to -1 when location fails and used as the cId of the placeholder row.
     */
    private int mPositionCid = -1;

    private TextView tv_title, tv_left;
    private ImageView iv_back;

    /**
     * True while the search box has text; onItemClick uses it to pick which adapter the tapped row
     * comes from, since the ListView may hold either.
     */
    private boolean isSearch = false;
    private List<SortModel> mSourceList;
    private SortSearchAdapter sortSearchAdapter;

    /**
     * Shared source list; its elements are added to mSourceDateList by reference, so setItemList
     * calls made through mSourceDateList also change the objects held here.
     */
    public static List<SortModel> mSourceStatic;

    private FrameLayout listLayout;
    private HintViewManager mExceptionManager;

    private ProgressBar mProgressBar;

    private RelativeLayout mRlTitlebar;

    private TextView mTvCancel;

    private ImageView ivSearchClear;

    /**
     * Static, reused list of recently visited cities; both loaders clear and refill it from the
     * preference JSON, so any group already holding it sees the new content.
     */
    public static List<SortModel> latelyCityList = new ArrayList<SortModel>();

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
        mRlTitlebar = (RelativeLayout) findViewById(R.id.rl_titlebar);
        sideBar = (SideBar) findViewById(R.id.sidrbar);
        dialog = (TextView) findViewById(R.id.dialog);
        mTvCancel = (TextView) findViewById(R.id.tv_cancel);
        searchEditText = (EditText) findViewById(R.id.filter_edit);
        // Returning true consumes the Enter key event so it does nothing further; editor actions
        // without a key event fall through with false.
        searchEditText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                if (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER) {
                    return true;
                }
                return false;
            }
        });
        ivSearchClear = (ImageView) findViewById(R.id.iv_search_clear);

        iv_back = (ImageView) findViewById(R.id.iv_back);
        tv_left = (TextView) findViewById(R.id.tv_left);
        tv_title = (TextView) findViewById(R.id.tv_title);

        listLayout = (FrameLayout) findViewById(R.id.list_layout);
        mProgressBar = (ProgressBar) findViewById(R.id.progressbar);
        sortListView = (ListView) findViewById(R.id.country_lvcountry);

        // The hint view's retry click runs loadData again.
        mExceptionManager = new HintViewManager(AreaSearchActivity.this, null);
        mExceptionManager.setListener(new HintViewManager.OnExceptionListener() {
            @Override
            public void onClick() {
                loadData();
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

        sideBar.setOnTouchingLetterChangedListener(new SideBar.OnTouchingLetterChangedListener() {

            @Override
            public void onTouchingLetterChanged(String s) {
                // The adapter maps the touched letter to the first row of that section; -1 means
                // no section starts with it, so the list is left where it is.
                int position = adapter.getPositionForSection(s.charAt(0));
                if (position != -1) {
                    sortListView.setSelection(position);
                }

            }
        });

        sortListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                SortModel item;
                if (isSearch) {
                    item = (SortModel) sortSearchAdapter.getItem(position);
                } else {
                    item = (SortModel) adapter.getItem(position);
                }
                // Header rows carry one of the three negative ids and are ignored; anything else
                // is handed to EventBus subscribers as the picked city and the activity finishes.
                int cId = item.getcId();
                if (LOCATION_CITY_ID == cId || LATELY_CITY_ID == cId || HOT_CITY_ID == cId) {

                } else {
                    EventBus.getDefault().post(item);
                    finish();
                }
            }
        });

        searchEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Typing is ignored until the city list exists. Clearing the box restores the
                // grouped list, with the side bar only if the location callback has already built
                // the adapter; any text shows the flat search results and hides the side bar.
                if (mSourceStatic != null && mSourceStatic.size() != 0) {
                    if (TextUtils.isEmpty(s)) {
                        ivSearchClear.setVisibility(View.GONE);
                        isSearch = false;
                        sideBar.setVisibility(adapter == null ? View.GONE : View.VISIBLE);
                        filterData(s.toString());
                    } else {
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
        // Tapping the box only changes the chrome: title bar hidden, cancel shown; cancel reverses
        // this and hides the keyboard but keeps the typed text and current results.
        searchEditText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvCancel.setVisibility(View.VISIBLE);
                mRlTitlebar.setVisibility(View.GONE);
            }
        });
        mTvCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mTvCancel.setVisibility(View.GONE);
                mRlTitlebar.setVisibility(View.VISIBLE);
                SoftKeyboardUtils.hideSoftKeyboard(AreaSearchActivity.this, searchEditText);
            }
        });
        ivSearchClear.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Setting empty text fires onTextChanged, which performs the switch back to the
                // grouped list.
                searchEditText.setText("");
            }
        });
    }

    @Override
    protected void init() {
        // Uses views bound in findViewById, so those must be bound first; the side bar stays
        // hidden until matchingPositionCity builds the adapter.
        mSourceDateList = new ArrayList<SortModel>();
        characterParser = CharacterParser.getInstance();
        pinyinComparator = new PinyinComparator();
        letterComparator = new LetterComparator();

        iv_back.setVisibility(View.GONE);
        tv_left.setVisibility(View.VISIBLE);
        tv_left.setText("关闭");
        tv_title.setText("选择城市");
        sideBar.setTextView(dialog);
        sideBar.setVisibility(View.GONE);
        loadData();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }


    private void loadData() {
        displayData();
    }

    private void displayData() {
        if (mSourceStatic != null && mSourceStatic.size() != 0) {
            mExceptionManager.hide();
            listLayout.setVisibility(View.VISIBLE);
            mSourceDateList.addAll(mSourceStatic);
            // Index 1 is taken to be the recently visited group; it is only replaced when saved
            // JSON exists, otherwise it keeps whatever item list it already had.
            String latelyJson = PreferencesUtils.getPreference(AreaSearchActivity.this, LATELY_CITY_FILE_NAME, LATELY_CITY_FILE_NAME_KEY, "");
            if (!TextUtils.isEmpty(latelyJson)) {
                //获取文件里保存的数据
                latelyCityList.clear();
                latelyCityList.addAll(AutoParseJsonUtils.parseJson2List(latelyJson, SortModel.class));
                //最近访问城市历史记录
                mSourceDateList.get(1).setItemList(latelyCityList);
            }
            // No adapter is set here; the location callback creates it, so the list stays empty
            // until location reports back.
            startLocationPositionCity();
        } else {
            listLayout.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        }
    }

    /**
     * 初始化定位城市和最近访问城市的分组
     *
     * @param data
     */

    private void initPositionCity(List<SortModel> data) {
        // Appends a location header whose empty item list matchingPositionCity fills later, and,
        // only when saved JSON exists, a recent-city header sharing latelyCityList; with no
        // history only the first header is added.
        SortModel sortModel1 = new SortModel();
        sortModel1.setSortLetters(LOCATION_CITY);
        sortModel1.setcId(LOCATION_CITY_ID);
        List<SortModel> itemList1 = new ArrayList<SortModel>();
        sortModel1.setItemList(itemList1);
        mSourceDateList.add(sortModel1);

        SortModel sortModel2 = new SortModel();
        sortModel2.setSortLetters(LATELY_CITY);
        sortModel2.setcId(LATELY_CITY_ID);

        String latelyJson = PreferencesUtils.getPreference(AreaSearchActivity.this, LATELY_CITY_FILE_NAME, LATELY_CITY_FILE_NAME_KEY, "");
        if (!TextUtils.isEmpty(latelyJson)) {
            //获取文件里保存的数据
            latelyCityList.clear();
            latelyCityList.addAll(AutoParseJsonUtils.parseJson2List(latelyJson, SortModel.class));
            sortModel2.setItemList(latelyCityList);
            mSourceDateList.add(sortModel2);
        }
    }

    /**
     * 开始定位当前所在城市，只定位所在城市
     */
    private void startLocationPositionCity() {
        LocationService.startLocation(this, new LocationService.LocationListener() {
            @Override
            public void onSuccess(LocationService.LocationResult result) {

                // Every outcome other than an exact name match ends in matchingPositionCity(null):
                // failed status, empty city name, or no matching entry; header rows have no city
                // name, so they never match.
                if (result.getStatus() == true) {
                    SortModel positionModel = null;
                    for (SortModel sortModel : mSourceDateList) {
                        if (TextUtils.isEmpty(result.getCity())) {
                            matchingPositionCity(null);
                            return;
                        }
                        if (result.getCity().equals(sortModel.getCityName())) {
                            positionModel = sortModel;
                            break;
                        }
                    }
                    if (positionModel == null) {
                        matchingPositionCity(null);
                    } else {
                        matchingPositionCity(positionModel);
                    }
                } else {
                    matchingPositionCity(null);

                }
            }
        });
    }

    /**
     * 定位到当前所在城市
     *
     * @param item
     */
    private void matchingPositionCity(SortModel item) {

        // A failed lookup becomes a placeholder row labelled 重新定位 with cId -1, so the location
        // group always receives exactly one row.
        if (item == null) {
            item = new SortModel();
            mPositionCid = -1;
            item.setcId(mPositionCid);
            item.setCityName("重新定位");
        }
        // Index 0 is only written when it really is the location header; after that the letters
        // and a fresh adapter are rebuilt on every call.
        SortModel sortModel1 = mSourceDateList.get(0);
        if (sortModel1.getcId() == LOCATION_CITY_ID) {
            sortModel1.getItemList().clear();
            sortModel1.getItemList().add(item);
        }
        createLetter();
        adapter = new SortAdapter(this, mSourceDateList);
        sortListView.setAdapter(adapter);
        sideBar.setVisibility(View.VISIBLE);
        showOrHideExceptionView();

    }

    /**
     * 为城市设置拼音首字母
     *
     * @param sortModelList
     */
    private void filledData(List<SortModel> sortModelList) {
        // Relies on the pinyin from CharacterParser: a name whose pinyin starts with "s" gets sort
        // letter "S" and adds "S," to letterString once; a pinyin starting with anything outside
        // A–Z gives "#" and adds nothing.
        letterString = "";

        for (SortModel sortModel : sortModelList) {
            if (TextUtils.isEmpty(sortModel.getCityName()))
                continue;
            // 汉字转换成拼音
            String pinyin = characterParser.getSelling(sortModel.getCityName());
            String sortString = pinyin.substring(0, 1).toUpperCase();
            // 正则表达式，判断首字母是否是英文字母
            if (sortString.matches("[A-Z]")) {
                sortModel.setSortLetters(sortString.toUpperCase());
                if (!letterString.contains(sortString.toUpperCase())) {
                    letterString = letterString + sortString.toUpperCase() + ",";
                }
            } else {
                sortModel.setSortLetters("#");
            }

        }

    }

    /**
     * 创建字母导航：↑ 加上城市拼音首字母和 #
     */
    private void createLetter() {
        // The side bar always starts with ↑. With citypinyinString "B,S," the text becomes
        // "B,S,#", splits into B, S and #, and is ordered by letterComparator; null or empty input
        // leaves only ↑.
        List<String> letterList = new ArrayList<String>();
        letterList.add("↑");

        letterString = citypinyinString;

        if (!TextUtils.isEmpty(letterString)) {
            letterString = letterString + "#";
            List<String> letterString2 = new ArrayList<String>();
            Collections.addAll(letterString2, letterString.split(","));
            Collections.sort(letterString2, letterComparator);
            letterList.addAll(letterString2);
        }

        // SideBar.b is a static array shared by all instances, so it is replaced before this view
        // is redrawn.
        SideBar.b = letterList.toArray(new String[letterList.size()]);
        //重绘字母导航
        sideBar.invalidate();
    }

    /**
     * 根据输入框中的值来过滤数据并更新ListView
     *
     * @param filterStr
     */
    private void filterData(String filterStr) {
        List<SortModel> filterDateList = new ArrayList<SortModel>();

        // An empty filter reuses mSourceDateList itself, so the sort below reorders that list in
        // place; otherwise a row matches when its name contains the text or its pinyin starts with
        // it.
        if (TextUtils.isEmpty(filterStr)) {
            filterDateList = mSourceDateList;
        } else {
            filterDateList.clear();
            for (SortModel sortModel : mSourceDateList) {
                String name = sortModel.getCityName();
                if (!TextUtils.isEmpty(name) && (name.indexOf(filterStr.toString()) != -1 || characterParser.getSelling(name).startsWith(filterStr.toString()))) {
                    filterDateList.add(sortModel);
                }
            }
        }
        // 根据a-z进行排序
        Collections.sort(filterDateList, pinyinComparator);
        // The existing adapter is updated rather than replaced, then reattached because the search
        // adapter may currently be on the ListView.
        if (adapter != null) {
            adapter.updateListView(filterDateList);
        }
        sortListView.setAdapter(adapter);
        mExceptionManager.hide();
        listLayout.setVisibility(View.VISIBLE);
    }

    /**
     * 根据输入框中的值搜索城市并显示搜索结果
     *
     * @param filterStr
     */
    private void searchData(String filterStr) {

        // mSourceList is reused and cleared on each keystroke; entries without a city name, such
        // as group headers, are skipped. Typing "sh" keeps cities whose name contains "sh" or
        // whose pinyin begins with "sh". A new SortSearchAdapter is built on every call.
        if (mSourceList == null) {
            mSourceList = new ArrayList<SortModel>();
        }
        mSourceList.clear();
        for (SortModel sortModel : mSourceDateList) {
            if (TextUtils.isEmpty(sortModel.getCityName())) {
                continue;
            }
            if (sortModel.getCityName().contains(filterStr) || characterParser.getSelling(sortModel.getCityName()).startsWith(filterStr.toString())) {
                mSourceList.add(sortModel);
            }
        }

        sortSearchAdapter = new SortSearchAdapter(this, mSourceList);
        sortListView.setAdapter(sortSearchAdapter);
        // With no matches the list is swapped for the no-data hint.
        if (mSourceList.size() < 1) {
            listLayout.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            listLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Replaces the app-private file's content with the message bytes in the platform default
     * charset; any exception is printed and otherwise ignored, so the caller cannot tell whether
     * the write happened.
     */
    public void writeFileData(String fileName, String message) {
        try {
            FileOutputStream fout = openFileOutput(fileName, MODE_PRIVATE);
            byte[] bytes = message.getBytes();
            fout.write(bytes);
            fout.close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private File createFile(String fileName) {
        // Only builds the path under the app's files directory; new File creates nothing on disk.
        return new File(getFilesDir().getPath().toString() + File.separator + fileName);
    }

    /**
     * Hides the progress bar, then shows the no-network hint for a null list, the no-data hint for
     * an empty one, or the list itself.
     */
    private void showOrHideExceptionView() {
        mProgressBar.setVisibility(View.GONE);
        if (mSourceDateList == null) {
            listLayout.setVisibility(View.GONE);
            mExceptionManager.showNoNetwork();
        } else if (mSourceDateList.size() <= 0) {
            listLayout.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        } else {
            mExceptionManager.hide();
            listLayout.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Re-runs location without rebuilding the list: an exactly matching city replaces the single
     * row in the location group, and the SortAdapter is refreshed only if it is the adapter
     * attached; while search results show, the change appears once the grouped list returns. An
     * empty city or no match leaves the old row.
     */
    public void afreshPosition() {
        mProgressBar.setVisibility(View.VISIBLE);
        LocationService.startLocation(this, new LocationService.LocationListener() {
            @Override
            public void onSuccess(LocationService.LocationResult result) {
                if (result.getStatus() == true) {
                    mProgressBar.setVisibility(View.GONE);
                    SortModel positionModel = null;
                    for (SortModel sortModel : mSourceDateList) {
                        if (TextUtils.isEmpty(result.getCity())) {
                            return;
                        }
                        if (result.getCity().equals(sortModel.getCityName())) {
                            positionModel = sortModel;
                            break;
                        }
                    }

                    if (positionModel != null) {
                        SortModel sortModel1 = mSourceDateList.get(0);
                        if (sortModel1.getcId() == LOCATION_CITY_ID) {
                            sortModel1.getItemList().clear();
                            sortModel1.getItemList().add(positionModel);
                        }
                        ListAdapter listAdapter = sortListView.getAdapter();
                        if (listAdapter != null) {
                            if (listAdapter instanceof SortAdapter) {
                                SortAdapter sortAdapter = (SortAdapter) listAdapter;
                                sortAdapter.notifyDataSetChanged();
                            }
                        }

                    }


                }


            }
        });


    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // No enter animation (0) and the bottom fade-out for the closing screen.
        overridePendingTransition(0, R.anim.bottom_fade_out);
    }

}
