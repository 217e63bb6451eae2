package com.obnelia.yuerdashi.wecourse;

/**
 * 课程目录：课程（大讲堂）的 H5 页面，参数与课程详情相同（id、url），课时的点击、购买由页面里的链接发起。
 */
public class CourseCatalogActivity extends CourseDetailsActivity {
}
