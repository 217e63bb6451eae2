/*
 * Drives the expert profile screen and the two list screens it opens, the reviews list and the
 * works list, against JSON replies stubbed per request path on the test server. Each test stubs a
 * path, starts or follows an activity, waits until a view turns visible, then checks both the
 * parameters the screen sent and the text it rendered. Paging is checked by stubbing the next page
 * before each load, so the sent page parameter and the appended rows can be compared. The last two
 * tests share one shape: load page 1, fail a refresh, then load again and expect page 2.
 */
package com.obnelia.yuerdashi.home;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.book.EvaluationActivity;
import com.obnelia.yuerdashi.book.ProductionActivity;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;
import com.obnelia.yuerdashi.wecourse.WeCourseDetailActivity;

import java.util.Map;

import org.junit.Test;

/** All the reviews and all the works of an expert, opened from the expert's profile. */
public class ExpertDetailReviewsAndWorksTest extends AppTest {

    /**
     * Paths the stubs are keyed on; lastParams reads the parameters of the latest request to the
     * same path, so each constant has to match the path the screen requests, spelling included.
     */
    private static final String DETAIL = "/v3/childcareuser/getexpertdetail";
    private static final String REVIEWS = "/v3/ChildCareUser/GetExpertEvaluateList";
    private static final String WORKS = "/v3/ChildCareUser/GetExpertWorksLsit";

    @Test
    public void theProfileOpensAllReviewsPageByPageAndAllWorks() {
        // The profile reply carries counts, six reviews and five works, but empty inline lists, so
        // every row checked later can only come from the reviews or works endpoint.
        server.answer(DETAIL, "{\"status\":1,\"message\":\"\",\"data\":{\"expertId\":11,\"expertName\":\"王医生\","
                + "\"position\":\"主任医师\",\"isExpert\":true,\"userEvaluateNum\":6,\"userEvaluate\":[],"
                + "\"expertWorksNum\":5,\"expertWorks\":[]}}");
        // Page 0 of two pages, so the reviews screen has a next page to load later.
        server.answer(REVIEWS, reviews(0, "很耐心"));
        server.answer(WORKS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"list\":["
                + "{\"videoId\":51,\"title\":\"宝宝发热怎么办\",\"readingCount\":12000,\"praiseCount\":30}]}}");
        Intent intent = new Intent();
        intent.putExtra("id", 11);
        ExpertDetailActivity detail = start(ExpertDetailActivity.class, intent);
        // ll_content turning visible marks the profile reply as applied; the all-reviews and
        // all-works entries are clicked only after that.
        idleUntil(() -> detail.findViewById(R.id.ll_content).getVisibility() == View.VISIBLE);

        click(detail, R.id.ll_all_evaluation);
        EvaluationActivity reviews = next(detail, EvaluationActivity.class);
        ListView reviewList = (ListView) reviews.findViewById(R.id.listview);
        idleUntil(() -> reviewList.getVisibility() == View.VISIBLE);
        assertEquals("全部评价", text(reviews.findViewById(R.id.tv_title)));
        // The reviews screen starts at page 0 for the expert id 11 it was opened with.
        Map<String, String> sent = lastParams(REVIEWS);
        assertEquals("11", sent.get("expertId"));
        assertEquals("0", sent.get("page"));
        // The rating comes from userStarLevel 5, shown with one decimal and a unit, and the reply
        // text is prefixed with the expert label.
        assertEquals("很耐心", rowText(reviewList, 0, R.id.tv_content));
        assertEquals("5.0分", rowText(reviewList, 0, R.id.tv_evaluation));
        assertEquals("专家：谢谢", rowText(reviewList, 0, R.id.tv_reply_content));

        // the next page is added below
        server.answer(REVIEWS, reviews(1, "讲得清楚"));
        // The footer tap requests the next page; the wait counts headers plus two data rows plus
        // footers, so it passes only once page 1's review has been appended after page 0's instead
        // of replacing it.
        click(reviews, R.id.refresh_footer_content);
        idleUntil(() -> reviewList.getAdapter().getCount() == reviewList.getHeaderViewsCount() + 2 + reviewList.getFooterViewsCount());
        assertEquals("1", lastParams(REVIEWS).get("page"));
        assertEquals("讲得清楚", rowText(reviewList, 1, R.id.tv_content));

        // The profile activity is still the one that started both list screens, so its all-works
        // entry can be clicked after the reviews screen opened.
        click(detail, R.id.ll_all_works);
        ProductionActivity works = next(detail, ProductionActivity.class);
        ListView workList = (ListView) works.findViewById(R.id.lv_production);
        idleUntil(() -> workList.getVisibility() == View.VISIBLE);
        assertEquals("11", lastParams(WORKS).get("expertId"));
        assertEquals("宝宝发热怎么办", rowText(workList, 0, R.id.tv_title));
        // readingCount 12000 is shown in units of ten thousand: 12000 / 10000 = 1.2.
        assertEquals("1.2万", rowText(workList, 0, R.id.tv_page_view));
        // The first data row sits after any header views, so its position is the header count.
        workList.performItemClick(null, workList.getHeaderViewsCount(), 0);
        // The tapped work opens the course detail screen with the work's videoId as the id extra
        // and its title as the title extra.
        Intent open = shadowOf(works).getNextStartedActivity();
        assertEquals(WeCourseDetailActivity.class.getName(), open.getComponent().getClassName());
        assertEquals(51, open.getIntExtra("id", 0));
        assertEquals("宝宝发热怎么办", open.getStringExtra("title"));
    }

    @Test
    public void noReviewsOrNoNetworkShowAHint() {
        // totalPage 0 with an empty list is the no-data case: the list is hidden and the hint
        // shows the no-data text.
        server.answer(REVIEWS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":0,\"list\":[]}}");
        EvaluationActivity reviews = start(EvaluationActivity.class, new Intent().putExtra("id", 11));
        idleUntil(() -> "暂无数据".equals(text(reviews.findViewById(R.id.tv_hint))));
        assertEquals(View.GONE, reviews.findViewById(R.id.listview).getVisibility());

        // With the network off, the works screen shows the tap-to-reload hint and hides its list.
        offline(true);
        ProductionActivity works = start(ProductionActivity.class, new Intent().putExtra("id", 11));
        idleUntil(() -> "网络不给力，点击重新加载".equals(text(works.findViewById(R.id.tv_hint))));
        assertEquals(View.GONE, works.findViewById(R.id.lv_production).getVisibility());
    }

    @Test
    public void aFailedRefreshOfTheReviewsKeepsLoadingAfterTheRowsStillShown() {
        // Three pages in total, so the screen can still load more after the first two.
        server.answer(REVIEWS, reviews(0, 3, "很耐心"));
        EvaluationActivity reviews = start(EvaluationActivity.class, new Intent().putExtra("id", 11));
        PullToRefreshListView list = (PullToRefreshListView) reviews.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(REVIEWS, reviews(1, 3, "讲得清楚"));
        loadMore(list);
        assertEquals("1", lastParams(REVIEWS).get("page"));

        // After the failed refresh, page 1's review is still at adapter row 1 and the next load
        // asks for page 2, so the failure reset neither the rows nor the page counter.
        failedRefresh(list);
        assertEquals("讲得清楚", text(adapterRow(list, 1), R.id.tv_content));
        server.answer(REVIEWS, reviews(2, 3, "很专业"));
        loadMore(list);
        assertEquals("2", lastParams(REVIEWS).get("page"));
    }

    @Test
    public void aFailedRefreshOfTheWorksKeepsLoadingAfterTheRowsStillShown() {
        // Works replies also count three pages, with each page's row titled from its page number.
        server.answer(WORKS, works(0));
        ProductionActivity works = start(ProductionActivity.class, new Intent().putExtra("id", 11));
        PullToRefreshListView list = (PullToRefreshListView) works.findViewById(R.id.lv_production);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(WORKS, works(1));
        loadMore(list);
        assertEquals("1", lastParams(WORKS).get("page"));

        failedRefresh(list);
        // Row 1 holding page 1's title shows the row survived the failed refresh.
        assertEquals("第1讲", text(adapterRow(list, 1), R.id.tv_title));
        server.answer(WORKS, works(2));
        loadMore(list);
        assertEquals("2", lastParams(WORKS).get("page"));
    }

    /**
     * Defaults to two pages, so page 0 always leaves a next page to load.
     */
    private static String reviews(int page, String content) {
        return reviews(page, 2, content);
    }

    /**
     * One five-star review per page from a fixed user, with a reply; only the review text and the
     * page numbers vary.
     */
    private static String reviews(int page, int totalPage, String content) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":" + totalPage + ",\"list\":["
                + "{\"userName\":\"小明妈妈\",\"userStarLevel\":5,\"evaluateInfo\":\"" + content + "\","
                + "\"evaluateTime\":\"2024-05-01 10:00\",\"isReply\":true,\"replyInfo\":\"谢谢\"}]}}";
    }

    /**
     * videoId is 51 plus the page and the title embeds the page, so page 2 yields id 53; totalPage
     * 3 allows pages 0 to 2.
     */
    private static String works(int page) {
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"list\":["
                + "{\"videoId\":" + (51 + page) + ",\"title\":\"第" + page + "讲\"}]}}";
    }
}
