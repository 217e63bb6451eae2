/*
 * Robolectric tests for the talent-test reports: the list whose row button depends on each order's
 * reportStatus and type, a free report read in a WebView, and a paid report fetched as a PDF on
 * ReportDownloadActivity. The @Before method logs in and registers the home page and a four-row
 * report list. Each test then registers the REPORT answer, and the PDF body where one is needed,
 * just before the click that fetches it. Assertions cover both what is shown and the IGSOrderId
 * and detectionIGSType each REPORT request carried. The helpers build one-row report pages and
 * reach a row's button or a WebView's last loaded URL.
 */
package com.obnelia.yuerdashi.igs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.obnelia.yuerdashi.AppTest;
import com.obnelia.yuerdashi.R;
import com.obnelia.yuerdashi.common.widget.refreshlist.PullToRefreshListView;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The talent-test reports: the list, a free report read in the app, a paid report downloaded as a PDF. */
public class IGSReportListActivityTest extends AppTest {

    private static final String REPORTS = "/v3/ChildCareUser/GetTalentList";
    private static final String REPORT = "/v3/ChildCareUser/GetTalentReport";
    private static final String PDF = "/files/report601.pdf";

    @Before
    public void answers() {
        logIn(7);
        server.answer(IGSHomeActivityTest.HOME, IGSHomeActivityTest.HOME_DATA);
        // The four rows cover each button the assertions check: status 1 → "继续填写资料", status 2 with
        // type 1 → "查看完整报告" read in the app, status 2 with type 3 → download, status 3 → "等待生成报告",
        // disabled.
        server.answer(REPORTS, "{\"status\":1,\"message\":\"\",\"data\":{\"page\":0,\"totalPage\":1,\"reportNum\":4,"
                + "\"isPrompt\":true,\"promptContent\":\"您有1个检测未完成\",\"reportList\":["
                + "{\"orderId\":501,\"type\":1,\"level\":1,\"consultType\":9,\"reportStatus\":1,\"name\":\"小明\"},"
                + "{\"orderId\":502,\"type\":1,\"level\":1,\"consultType\":9,\"reportStatus\":2,\"name\":\"小红\"},"
                + "{\"orderId\":601,\"type\":3,\"level\":2,\"consultType\":7,\"reportStatus\":2,\"name\":\"妈妈\"},"
                + "{\"orderId\":602,\"type\":3,\"level\":2,\"consultType\":7,\"reportStatus\":3,\"name\":\"爸爸\"}]}}");
    }

    @Test
    public void reportsAreContinuedReadOrDownloaded() {
        IGSHomeActivity home = IGSHomeActivityTest.openHome();
        click(home, R.id.ll_report);
        IGSReportListActivity reports = next(home, IGSReportListActivity.class);
        idleUntil(() -> reports.findViewById(R.id.listview).getVisibility() == View.VISIBLE);
        assertEquals("0", lastParams(REPORTS).get("page"));
        // reportNum 4 fills the header count, and with isPrompt true the promptContent is shown as
        // a toast.
        assertEquals("共有4份报告", text(reports, R.id.tv_report_num));
        assertEquals("您有1个检测未完成", ShadowToast.getTextOfLatestToast());
        assertEquals("小明", text(adapterRow(reports, 0), R.id.tv_username));
        assertEquals("继续填写资料", button(reports, 0).getText().toString());
        assertEquals("等待生成报告", button(reports, 3).getText().toString());
        assertFalse(button(reports, 3).isEnabled());

        // Continuing row 0 reopens the questionnaire for order 501 with open type 2, the value the
        // questionnaire tests use for "opened from the report list".
        button(reports, 0).performClick();
        IgsQuestionAllActivity questions = next(reports, IgsQuestionAllActivity.class);
        assertEquals(501, questions.getDetection().getIGSOrderId());
        assertEquals(2, questions.mIOpenQuestionType);

        // A free report is read in the app.
        server.answer(REPORT, "{\"status\":1,\"message\":\"\",\"data\":{\"IGSReportUrl\":\"http://m.parenting.example/report/502\","
                + "\"IGSReportShareUrl\":\"http://share.example/report/502\"}}");
        assertEquals("查看完整报告", button(reports, 1).getText().toString());
        button(reports, 1).performClick();
        IGSReportActivity free = next(reports, IGSReportActivity.class);
        // The wait ends once the WebView has loaded IGSReportUrl, so the REPORT request has been
        // answered.
        idleUntil(() -> "http://m.parenting.example/report/502".equals(loaded(free)));
        assertEquals("502", lastParams(REPORT).get("IGSOrderId"));
        assertEquals("1", lastParams(REPORT).get("detectionIGSType"));
        assertEquals("天赋检测报告", text(free, R.id.tv_title));

        // A paid one is downloaded, then opened by a PDF reader.
        server.answer(REPORT, "{\"status\":1,\"message\":\"\",\"data\":{\"IGSReportPDF\":\"http://api.parenting.example" + PDF + "\","
                + "\"onlinePDFUrl\":\"http://m.parenting.example/pdf/601\",\"IGSReportSizel\":2048,\"phone\":\"400-800-1234\","
                + "\"username\":\"妈妈\"}}");
        // Registered under the path part of the IGSReportPDF URL, which is where the download is
        // fetched.
        server.answer(PDF, "%PDF-1.4 talent report");
        button(reports, 2).performClick();
        ReportDownloadActivity download = next(reports, ReportDownloadActivity.class);
        idleUntil(() -> download.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE);
        assertEquals("601", lastParams(REPORT).get("IGSOrderId"));
        assertEquals("3", lastParams(REPORT).get("detectionIGSType"));
        // The report name joins username with a title chosen by type: type 3 gives "48项天赋智能测评报告",
        // and type 2 in the next test gives "八大原智测评报告".
        assertEquals("妈妈的48项天赋智能测评报告", text(download, R.id.tv_report_name));
        // IGSReportSizel 2048 bytes is shown in KB with two decimals: 2048 / 1024 = 2.00.
        assertEquals("2.00KB", text(download, R.id.tv_file_size));

        click(download, R.id.btn_download);
        idleUntil(() -> "下载成功".equals(ShadowToast.getTextOfLatestToast()));
        // After a download the same button turns into "open in another app" and starts an
        // ACTION_VIEW of the saved file as application/pdf, named after the report name plus the
        // order id, 601.
        assertEquals("第三方应用打开", text(download, R.id.btn_download));
        click(download, R.id.btn_download);
        Intent reader = shadowOf(download).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, reader.getAction());
        assertEquals("application/pdf", reader.getType());
        assertTrue(reader.getData().getPath().endsWith("妈妈的48项天赋智能测评报告601.pdf"));

        // The online preview loads onlinePDFUrl in IGSReportActivity with the title bar hidden.
        click(download, R.id.tv_online_preview);
        IGSReportActivity online = next(download, IGSReportActivity.class);
        assertEquals("http://m.parenting.example/pdf/601", loaded(online));
        assertEquals(View.GONE, online.findViewById(R.id.ll_titlebar).getVisibility());

        // With no PDF reader on the phone, the button says so.
        shadowOf(download.getApplication()).checkActivities(true);
        click(download, R.id.btn_download);
        assertEquals("无法打开报告", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aFailedDownloadCanBeRetriedAndTheLinkCopied() {
        // No answer is registered for gone.pdf, so the download fails and the button offers a
        // retry.
        server.answer(REPORT, "{\"status\":1,\"message\":\"\",\"data\":{\"IGSReportPDF\":\"http://api.parenting.example/files/gone.pdf\","
                + "\"IGSReportSizel\":2048,\"phone\":\"400-800-1234\",\"username\":\"妈妈\"}}");
        ReportDownloadActivity download = start(ReportDownloadActivity.class,
                new Intent().putExtra("orderId", 603).putExtra("detectionIGSType", 2));
        idleUntil(() -> download.findViewById(R.id.btn_download).getVisibility() == View.VISIBLE);
        assertEquals("妈妈的八大原智测评报告", text(download, R.id.tv_report_name));
        click(download, R.id.btn_download);
        idleUntil(() -> "下载失败，请重试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("重新下载", text(download, R.id.btn_download));

        // Saving asks for confirmation first; the positive button copies the IGSReportPDF link to
        // the clipboard and confirms with a toast.
        click(download, R.id.tv_save);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        ClipboardManager clipboard = (ClipboardManager) download.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("http://api.parenting.example/files/gone.pdf", clipboard.getText().toString());
        assertEquals("复制连接成功，您可以通过电脑打开下载结果了", ShadowToast.getTextOfLatestToast());

        click(download, R.id.tv_phone);
        // The phone link starts a dial intent with a tel: URI built from the answer's phone.
        assertEquals("tel:400-800-1234", shadowOf(download).getNextStartedActivity().getDataString());

        // A report the server can't give shows the no-network hint.
        server.answer(REPORT, "{\"status\":0,\"message\":\"报告生成中\"}");
        // Started with an orderId but no detectionIGSType extra; the wait on the progress bar
        // marks the failed answer as handled.
        ReportDownloadActivity notYet = start(ReportDownloadActivity.class, new Intent().putExtra("orderId", 604));
        idleUntil(() -> notYet.findViewById(R.id.progressbar).getVisibility() == View.GONE);
        assertEquals(View.GONE, notYet.findViewById(R.id.btn_download).getVisibility());
        assertEquals(notYet.getString(R.string.no_network2), text(notYet, R.id.tv_hint));
    }

    @Test
    public void aFailedRefreshKeepsLoadingAfterTheRowsStillShown() {
        server.answer(REPORTS, reportPage(0, 501));
        IGSReportListActivity reports = start(IGSReportListActivity.class, new Intent());
        PullToRefreshListView list = (PullToRefreshListView) reports.findViewById(R.id.listview);
        idleUntil(() -> list.getVisibility() == View.VISIBLE);
        server.answer(REPORTS, reportPage(1, 502));
        loadMore(list);
        assertEquals("1", lastParams(REPORTS).get("page"));

        failedRefresh(list);
        // The page-1 row ("小红") must survive the failed refresh at index 1.
        assertEquals("小红", text(adapterRow(reports, 1), R.id.tv_username));
        server.answer(REPORTS, reportPage(2, 503));
        loadMore(list);
        assertEquals("2", lastParams(REPORTS).get("page"));
    }

    private static String reportPage(int page, int orderId) {
        // Each row has reportStatus 3 and the name "小红"; only the orderId changes from page to
        // page.
        return "{\"status\":1,\"message\":\"\",\"data\":{\"page\":" + page + ",\"totalPage\":3,\"reportNum\":3,\"reportList\":["
                + "{\"orderId\":" + orderId + ",\"type\":1,\"level\":1,\"consultType\":9,\"reportStatus\":3,\"name\":\"小红\"}]}}";
    }

    private static Button button(IGSReportListActivity reports, int index) {
        return (Button) adapterRow(reports, index).findViewById(R.id.btn_report);
    }

    private static String loaded(IGSReportActivity report) {
        return shadowOf((WebView) report.findViewById(R.id.webView)).getLastLoadedUrl();
    }
}
