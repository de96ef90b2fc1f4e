/*
 * Checks how SmReport and ApiUtils send reports to LoveServer: the report sent on opening the
 * diary list, the caching of failed reports in the MMKV store logCache and their later resend, the
 * privacy-consent gate on snmiReport, and the throttling of the network-error toast. Tests that
 * take LoveServer down with stop() restart it in a finally block, because later steps and later
 * tests need it. The tests set the static SmReport.netWorkRun hook, and the waits show it is null
 * again after a successful send. sent() reads one field from every recorded report on one path.
 */
package com.jalbedor.baselibrary.utils;

import android.os.Looper;

import com.blankj.utilcode.util.SPStaticUtils;
import com.tencent.mmkv.MMKV;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.stream.Collectors;

import projectdemo.smsf.com.projecttemplate.AppTest;
import projectdemo.smsf.com.projecttemplate.ui.activity.DiaryListActivity;
import standin.LoveServer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class SmReportTest extends AppTest {
    @Test
    public void openingTheDiaryReportsIt() {
        Robolectric.buildActivity(DiaryListActivity.class).setup();
        // The report is sent in the background, so the test polls what the server recorded instead
        // of asserting right after setup.
        waitFor("report", () -> sent("report", "msg").contains("DIARY_CLICK"));
        Map<String, String> r = LoveServer.reports().stream().filter(m -> "DIARY_CLICK".equals(m.get("msg"))).findFirst().get();
        assertEquals(RuntimeEnvironment.getApplication().getPackageName(), r.get("packageName"));
        assertEquals(CommonUtils.getAndroidID(), r.get("androidId"));
    }

    @Test
    public void aFailedReportIsCachedAndResentOnlyAfterASuccessWithRetry() {
        MMKV cache = MMKV.mmkvWithID("logCache");
        String cached;
        LoveServer.stop();
        try {
            ApiUtils.report("A");
            // allKeys() is null while the store is empty, so a non-null result means the first
            // failed report was written.
            waitFor("cached", () -> cache.allKeys() != null);
            cached = cache.getString(cache.allKeys()[0], null);
            // Resending the cached text while the server is still down caches it a second time,
            // giving two keys with the same value, which the loop below checks.
            new SmReport().report(cached);
            waitFor("cached again", () -> cache.allKeys().length == 2);
        } finally {
            LoveServer.start();
        }
        // The cached entry is the report name, an equals sign, and JSON whose api_timeout value
        // has four digits followed by five underscore-joined two-digit parts.
        assertTrue(cached, cached.matches("A=\\{\"api_timeout\":\"\\d{4}(_\\d\\d){5}\"}"));
        for (String key : cache.allKeys()) assertEquals(cached, cache.getString(key, null));
        // With a non-null hook set, B's success is seen when the hook reads null again.
        SmReport.netWorkRun = () -> { };
        new SmReport().report("B");
        waitFor("B answered", () -> SmReport.netWorkRun == null);
        // B's success alone does not flush the cache; C's does, and both cached copies follow it,
        // giving four reports in the order B, C, cached, cached.
        assertNotNull(cache.allKeys());
        ApiUtils.report("C");
        waitFor("both resent", () -> sent("report", "msg").size() == 4);
        waitFor("cache emptied", () -> cache.allKeys() == null);
        assertEquals(List.of("B", "C", cached, cached), sent("report", "msg"));
    }

    @Test
    public void snmiReportWaitsForThePrivacyConsent() throws InterruptedException {
        new SmReport().snmiReport("early", "x");
        SPStaticUtils.put("KEY_IS_SHOW_PRIVACYDIALOG", true);
        new SmReport().snmiReport("late", "y");
        waitFor("snmiReport", () -> !sent("snmiReport", "title").isEmpty());
        // The extra pause gives any report from the first call time to arrive, so that the
        // single-element check below means something.
        Thread.sleep(300);
        assertEquals(List.of("late"), sent("snmiReport", "title"));
        assertEquals("y", LoveServer.reports().get(0).get("content"));
    }

    @Test
    public void networkErrorToastsAtMostEveryTenSecondsWhileTheNetworkIsDown() {
        AtomicInteger runs = new AtomicInteger();
        // Counting the hook's runs shows that it runs once while the server is down.
        SmReport.netWorkRun = runs::incrementAndGet;
        LoveServer.stop();
        try {
            new SmReport().report("x");
            waitFor("network down", () -> runs.get() == 1);
        } finally {
            LoveServer.start();
        }
        SmReport.showNetWorkErr();
        assertEquals("网络连接异常，避免数据丢失请检查网络设置", toast());
        int shown = ShadowToast.shownToastCount();
        // Nine seconds after the first toast, another call shows nothing. One more second reaches
        // the ten-second interval, and the next call shows it again.
        idle(9);
        SmReport.showNetWorkErr();
        assertEquals(shown, toasts());
        idle(1);
        SmReport.showNetWorkErr();
        assertEquals(shown + 1, toasts());
        SmReport.netWorkRun = () -> { };
        new SmReport().report("y");
        waitFor("network up", () -> SmReport.netWorkRun == null);
        // After a successful send, showNetWorkErr stays silent even once ten more seconds have
        // passed, and the counting hook never ran again.
        idle(10);
        SmReport.showNetWorkErr();
        assertEquals(shown + 1, toasts());
        assertEquals(1, runs.get());
    }

    private static void idle(int seconds) {
        // Moves the main looper's clock forward, so work posted with a delay inside that span
        // runs.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int toasts() {
        // Toasts are shown through the main looper, so it is idled before the count is read.
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowToast.shownToastCount();
    }

    private static List<String> sent(String path, String field) {
        return LoveServer.reports().stream().filter(m -> path.equals(m.get("path"))).map(m -> m.get(field)).collect(Collectors.toList());
    }
}
