/*
 * Shows a three-column drill-down of question categories, then opens an expert list for the chosen
 * disease. The first column lists the top-level entries that ConditionManager returns for
 * "question_menu.data". Tapping one refills the other two columns through the update helpers,
 * which all read the shared mDatas and the adapters' selected positions. isHasThreeLevel decides
 * whether the middle column is shown or whether the disease column sits directly beside the first.
 * Whenever a level turns out empty, mExceptionManager shows a no-data hint. init relies on the
 * views and mExceptionManager that findViewById has already created.
 */
package com.obnelia.yuerdashi.home;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.obnelia.yuerdashi.Manager.ConditionManager;
import com.obnelia.yuerdashi.Manager.HintViewManager;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.base.BaseFragment;
import com.obnelia.yuerdashi.common.adapter.ViewHolderHelper;
import com.obnelia.yuerdashi.common.utils.IntentUtils;
import com.obnelia.yuerdashi.home.adapter.ConditionAdapter;
import com.obnelia.yuerdashi.master.activity.MasterSimpleExpertListActivity;
import com.obnelia.yuerdashi.model2.QuestionType;

import java.util.List;

/**
 * 提问界面
 */
public class QuestionFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    // 控件
    private ListView mLvOneLevel;
    private ListView mLvTwoLevel;
    private ListView mLvThreeLevel;
    // 数据
    private List<QuestionType> mDatas;        // 问诊类型数据列表

    /**
     * The one-level adapter's selected position decides which category the other columns show, and
     * onItemClick reads it back when a disease is tapped.
     */
    private ConditionAdapter<QuestionType> mOneLevelAdapter;    // 一级标题适配器
    private ConditionAdapter<QuestionType.TwoLevel> mTwoLevelAdapter;            // 二级标题适配器
    private ConditionAdapter<QuestionType.ThreeLevel> mThreeLevelAdapter;        // 三级标题适配器
    /**
     * Shows the no-data hint inside mView; every path that fills a column with items hides it
     * again.
     */
    private HintViewManager mExceptionManager;

    @Override
    protected void loadViewLayout(LayoutInflater inflater, ViewGroup container) {
        mView = inflater.inflate(R.layout.fragment_question, container, false);
    }

    @Override
    protected void findViewById() {
        mLvOneLevel = (ListView) findViewById(R.id.lv_one_level);
        mLvTwoLevel = (ListView) findViewById(R.id.lv_two_level);
        mLvThreeLevel = (ListView) findViewById(R.id.lv_three_level);

        // Created here rather than in init because it needs mView, which loadViewLayout inflated.
        mExceptionManager = new HintViewManager(getActivity(), mView);
    }

    @Override
    protected void setListener() {
        // All three lists share one listener; onItemClick tells them apart by the parent's view
        // id.
        mLvOneLevel.setOnItemClickListener(this);
        mLvTwoLevel.setOnItemClickListener(this);
        mLvThreeLevel.setOnItemClickListener(this);
    }

    @Override
    protected void init() {
        // The result may be null or empty; the check below falls back to hiding all lists and
        // showing the no-data hint.
        mDatas = ConditionManager.getConditionData(getActivity(), "question_menu.data", "list", QuestionType.class);
        // 一级标题
        mOneLevelAdapter = new ConditionAdapter<QuestionType>(getActivity(), R.layout.listitem_question_one_level) {
            @Override
            protected void convert(ViewHolderHelper helper, QuestionType item, int position) {
                // A row's colours depend only on the selected position: the selected row gets
                // green text and the gray background, every other row gets gray text and the list
                // selector.
                helper.setText(R.id.tv_name, item.getDiseaseTypeName())
                        .setTextColor(R.id.tv_name, position == mOneLevelAdapter.getSelectedPosition() ? getResources().getColor(R.color.green_00b42d) : getResources().getColor(R.color.gray_303030))
                        .loadImage(R.id.iv_icon, item.getDiseaseTypeIcon(), R.mipmap.app_default_circular_icon)
                        .getConvertView().setBackgroundResource(position == getSelectedPosition() ? R.drawable.question_gray_bg : R.drawable.app_question_list_selector);
            }
        };
        mLvOneLevel.setAdapter(mOneLevelAdapter);
        // 二级标题
        mTwoLevelAdapter = new ConditionAdapter<QuestionType.TwoLevel>(getActivity(), R.layout.listitem_question_two_level) {
            @Override
            protected void convert(ViewHolderHelper helper, QuestionType.TwoLevel item, int position) {
                // Only the selected subject row gets the gray background; the others keep the
                // selector drawable.
                helper.setText(R.id.tv_name, item.getSubjectName())
                        .getConvertView().setBackgroundResource(position == getSelectedPosition() ? R.color.gray_eaebed : R.drawable.app_list_selector);
            }
        };
        mLvTwoLevel.setAdapter(mTwoLevelAdapter);
        // 三级标题
        mThreeLevelAdapter = new ConditionAdapter<QuestionType.ThreeLevel>(getActivity(), R.layout.listitem_question_three_level) {
            @Override
            protected void convert(ViewHolderHelper helper, QuestionType.ThreeLevel item, int position) {
                // The doctor count gets a fixed suffix appended, e.g. 12 becomes "12位专家".
                helper.setText(R.id.tv_name, item.getDiseaseName())
                        .setText(R.id.tv_doctor_num, item.getDoctorNum() + "位专家");
            }
        };
        mLvThreeLevel.setAdapter(mThreeLevelAdapter);

        // The selection is set before the data, so the first draw already highlights row 0.
        mOneLevelAdapter.setSelectedPosition(0);
        mOneLevelAdapter.setDatas(mDatas);
        if (mDatas != null && mDatas.size() > 0) {
            mExceptionManager.hide();
            mLvOneLevel.setVisibility(View.VISIBLE);
            // 默认显示最顶级标题下数据
            if (isHasThreeLevel(0)) {  // 如果有三级
                mLvTwoLevel.setVisibility(View.VISIBLE);
                // 显示三级数据
                mLvThreeLevel.setBackgroundResource(R.color.gray_eaebed);
                updateTwoAndThreeLevel(0);
            } else {            // 如果没有三级标题
                mLvTwoLevel.setVisibility(View.GONE);
                mLvThreeLevel.setBackgroundResource(R.color.white);
                // With no real second level, the subject at index 0 supplies the disease list on
                // its own.
                updateThreeLevel(0, 0);
            }
        } else {
            mLvOneLevel.setVisibility(View.GONE);
            mLvTwoLevel.setVisibility(View.GONE);
            mLvThreeLevel.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        }

    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        switch (parent.getId()) {
            case R.id.lv_one_level: // 一级标题
                // Unlike a no-op on re-click, tapping the already selected category still rebuilds
                // the columns, and resets the subject selection to 0.
                mOneLevelAdapter.setSelectedPosition(position);
                // 更新三级数据
                if (isHasThreeLevel(position)) {   // 如果有三级标题
                    mLvTwoLevel.setVisibility(View.VISIBLE);
                    mLvThreeLevel.setBackgroundResource(R.color.gray_eaebed);
                    updateTwoAndThreeLevel(position);
                } else {                // 如果没有三级标题
                    mLvTwoLevel.setVisibility(View.GONE);
                    mLvThreeLevel.setBackgroundResource(R.color.white);
                    updateThreeLevel(position, 0);
                }
                break;
            case R.id.lv_two_level: // 二级标题
                mTwoLevelAdapter.setSelectedPosition(position);
                // The adapter's current data is the subject list of the selected category, so
                // position indexes the same list the user sees.
                updateThreeLevel(mTwoLevelAdapter.getDatas(), position);
                break;
            case R.id.lv_three_level:   // 三级标题
                Bundle bundle = new Bundle();
                bundle.putString("title", mThreeLevelAdapter.getItem(position).getDiseaseName());
                // The bundle key "diseaseType" is filled from the category's getDiseaseId, while
                // "diseaseId" below comes from the disease's getDiseaseType.
                bundle.putInt("diseaseType", mOneLevelAdapter.getSelectedItem().getDiseaseId());     // 疾病类型 id
                // When the middle column is hidden, mTwoLevelAdapter may still hold an earlier
                // category's subjects. The department id is therefore read from the selected
                // category's subject at index 0.
                if (isHasThreeLevel(mOneLevelAdapter.getSelectedPosition())) {    // 如果有三级标题
                    bundle.putInt("departmentId", mTwoLevelAdapter.getSelectedItem().getDepartmentId());   // 科室 id
                } else {
                    bundle.putInt("departmentId", mOneLevelAdapter.getSelectedItem().getSubjectList().get(0).getDepartmentId());   // 科室 id
                }
                bundle.putInt("diseaseId", mThreeLevelAdapter.getItem(position).getDiseaseType());     // 疾病 id
                IntentUtils.startActivity(getActivity(), MasterSimpleExpertListActivity.class, bundle);
                break;
        }
    }

    /**
     * 更新二级和三级标题数据
     *
     * @param oneLevelPosition 一级标题位置
     */
    private void updateTwoAndThreeLevel(int oneLevelPosition) {
        // oneLevelPosition must be a valid index into a non-null mDatas.
        List<QuestionType.TwoLevel> twoLevelList = mDatas.get(oneLevelPosition).getSubjectList();
        if (twoLevelList != null && twoLevelList.size() > 0) {
            mExceptionManager.hide();
            mLvTwoLevel.setVisibility(View.VISIBLE);
            // The subject selection is reset to 0 before the data is set, matching the disease
            // list that is loaded from subject 0 just after.
            mTwoLevelAdapter.setSelectedPosition(0);
            mTwoLevelAdapter.setDatas(twoLevelList);
            updateThreeLevel(twoLevelList, 0);
        } else {
            mLvTwoLevel.setVisibility(View.GONE);
            mLvThreeLevel.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        }
    }

    /**
     * 更新三级标题数据
     *
     * @param twoLevelList     二级标题列表
     * @param twoLevelPosition 二级标题选中位置
     */
    private void updateThreeLevel(List<QuestionType.TwoLevel> twoLevelList, int twoLevelPosition) {
        // twoLevelList must be non-null and contain twoLevelPosition; the callers pass a list
        // already checked or shown by the adapter.
        List<QuestionType.ThreeLevel> threeLevelList = twoLevelList.get(twoLevelPosition).getDiseaseList();
        if (threeLevelList != null && threeLevelList.size() > 0) {
            mExceptionManager.hide();
            mLvThreeLevel.setVisibility(View.VISIBLE);
            mThreeLevelAdapter.setDatas(threeLevelList);
        } else {
            mLvThreeLevel.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        }
    }

    /**
     * 更新三级标题数据
     *
     * @param oneLevelPosition 一级标题选中位置
     * @param twoLevelPosition 二级标题选中位置
     */
    private void updateThreeLevel(int oneLevelPosition, int twoLevelPosition) {
        // Used when the middle column is hidden, so it checks the subject list itself before
        // indexing into it.
        List<QuestionType.TwoLevel> twoLevelList = mDatas.get(oneLevelPosition).getSubjectList();
        if (twoLevelList != null && twoLevelList.size() > 0) {
            List<QuestionType.ThreeLevel> threeLevelList = twoLevelList.get(twoLevelPosition).getDiseaseList();
            if (threeLevelList != null && threeLevelList.size() > 0) {
                mExceptionManager.hide();
                mLvThreeLevel.setVisibility(View.VISIBLE);
                mThreeLevelAdapter.setDatas(threeLevelList);
            } else {
                mLvThreeLevel.setVisibility(View.GONE);
                mExceptionManager.showNoData();
            }
        } else {
            mLvThreeLevel.setVisibility(View.GONE);
            mExceptionManager.showNoData();
        }

    }

    /**
     * 返回制定标题下是否显示三级菜单
     * <p>
     * 如果有三级标题 返回true 没有三级标题 返回false
     *
     * @param oneLevelPosition 一级标题位置
     */
    private boolean isHasThreeLevel(int oneLevelPosition) {
        // Starts as true and turns false in two cases: a null or empty subject list, or exactly
        // one subject whose name is the empty string. For example, [""] gives false, while ["A"]
        // and ["", "B"] give true.
        boolean isHasThree = true;
        List<QuestionType.TwoLevel> twoLevelList = mDatas.get(oneLevelPosition).getSubjectList();
        // 如果二级标题列表 大于0 且 大于1或者只有一个值但不为空 认为有三级标题 否则就没有
        if (twoLevelList != null && twoLevelList.size() > 0) {
            if (1 == twoLevelList.size() && "".equals(twoLevelList.get(0).getSubjectName())) {
                isHasThree = false;
            }
        } else
            isHasThree = false;
        return isHasThree;
    }
}
