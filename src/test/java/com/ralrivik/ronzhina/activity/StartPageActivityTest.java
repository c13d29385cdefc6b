/*
 * Robolectric tests of how StartPageActivity decides where to go on launch. It may show a consent
 * dialog, fetch the config from a MockWebServer, store the result and forward to WebViewActivity.
 * Every test builds the screen through launch(), which sets the channel and config address before
 * the lifecycle runs. The config body comes from config(). Tests that skip the dialog or the fetch
 * first seed the consent, web and url keys through SPUtils, and the results are read back through
 * SPUtils and SingletonDCL.
 */
package com.ralrivik.ronzhina.activity;

import static com.ralrivik.ronzhina.TestSupport.awaitStartedActivity;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.Button;
import android.widget.TextView;

import com.ralrivik.ronzhina.R;
import com.ralrivik.ronzhina.utils.SPUtils;
import com.ralrivik.ronzhina.utils.SingletonDCL;

import org.json.JSONObject;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;

@RunWith(RobolectricTestRunner.class)
public class StartPageActivityTest {
    /**
     * The local asset page the activity forwards to whenever it does not reuse a stored url; a
     * fetch that succeeds, fails or returns an unusable body all end here.
     */
    private static final String HOME = "file:///android_asset/huawei/index.html";
    private static final String[][] CHANNELS = {{"360", "S"}, {"xiaomi", "M"}, {"huawei", "H"}, {"baidu", "B"},
            {"oppo", "O"}, {"vivo", "V"}, {"yingyongbao", "Y"}, {"rongyao", "R"}};

    /**
     * As a JUnit rule the server is started before each test and shut down after it, so queued
     * responses never carry over between tests.
     */
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final Application app = RuntimeEnvironment.getApplication();

    private static String config() {
        StringBuilder names = new StringBuilder();
        for (String[] channel : CHANNELS) {
            names.append(names.length() == 0 ? "" : ",").append("\"index").append(channel[1])
                    .append("\":\"https://").append(channel[0]).append(".example/\"");
        }
        return "{\"record\":{\"TitleName\":{" + names + "},\"topBar\":{\"appTitle\":\"星帆\"}},"
                + "\"metadata\":{\"id\":\"bin\",\"private\":true}}";
    }

    /**
     * The fields are written on the unstarted instance because setup() runs onCreate, which must
     * already see the channel and the server address of the bin "bin".
     */
    private StartPageActivity launch(String channel) {
        ActivityController<StartPageActivity> controller = Robolectric.buildActivity(StartPageActivity.class);
        controller.get().channel = channel;
        controller.get().configUrl = server.url("/v3/b/bin/latest").toString();
        return controller.setup().get();
    }

    @Test
    public void firstLaunchShowsTheConsentDialogThatOnlyItsButtonsClose() {
        // No consent is stored yet, so the activity opens the consent dialog instead of fetching
        // anything.
        launch("360");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals("星帆智能助手服务协议与隐私政策",
                ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        Spanned text = (Spanned) ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText();
        // The test expects the content to carry two clickable spans, the first over the user
        // agreement title and the second over the privacy policy title.
        ClickableSpan[] links = text.getSpans(0, text.length(), ClickableSpan.class);
        assertEquals("《用户协议》", text.subSequence(text.getSpanStart(links[0]), text.getSpanEnd(links[0])).toString());
        assertEquals("《隐私政策》", text.subSequence(text.getSpanStart(links[1]), text.getSpanEnd(links[1])).toString());
        assertEquals("退出", ((Button) dialog.findViewById(R.id.btn_exit)).getText().toString());
        assertEquals("同意", ((Button) dialog.findViewById(R.id.btn_agree)).getText().toString());
        // A back press must leave the dialog open and store no consent; only its two buttons may
        // close it.
        dialog.onBackPressed();
        assertTrue(dialog.isShowing());
        assertFalse(SPUtils.getKeyPrivacy(app));
    }

    @Test
    public void agreeStoresConsentLoadsTheConfigAndOpensTheLocalHomePage() throws Exception {
        // The response is queued before launch because tapping agree starts the fetch straight
        // away, and the server answers queued responses in order.
        server.enqueue(new MockResponse().setBody(config()));
        StartPageActivity activity = launch("360");
        ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree).performClick();
        assertTrue(SPUtils.getKeyPrivacy(app));
        // After agreeing, the latest dialog is the loading dialog, not the consent dialog.
        Dialog loading = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在加载...", ((TextView) loading.findViewById(R.id.tv_loading_text)).getText().toString());

        // The forward happens only after the asynchronous config request answers, so the test
        // waits for the started intent instead of reading it at once.
        Intent next = awaitStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(HOME, next.getStringExtra("url"));
        // By the time of the forward the loading dialog is closed and the start screen is
        // finishing.
        assertFalse(loading.isShowing());
        assertTrue(activity.isFinishing());
        RecordedRequest request = server.takeRequest();
        assertEquals("/v3/b/bin/latest", request.getPath());
        assertEquals("YOUR_MASTER_KEY", request.getHeader("X-Master-Key"));
        assertEquals("YOUR_ACCESS_KEY", request.getHeader("X-Access-Key"));
        // The stored url is the TitleName entry for channel "360", i.e. indexS.
        assertEquals("https://360.example/", SPUtils.getKeyUrl(app));
        // The stored JSON must equal the record object pretty-printed with an indent of 4, so key
        // order and spacing both have to match.
        assertEquals(new JSONObject(config()).getJSONObject("record").toString(4), SPUtils.getKeyJson(app));
        assertEquals("360", SingletonDCL.getInstance().getChannel());
        // The singleton keeps the whole parsed TitleName, not only the entry of the current
        // channel, so the M entry is readable too.
        assertEquals("https://xiaomi.example/", SingletonDCL.getInstance().getRecordBean().getIndexM());
    }

    @Test
    public void laterLaunchLoadsTheConfigAgainAndKeepsTheUrlOfItsChannel() throws Exception {
        // Consent is already stored, so no consent dialog appears, but each launch still fetches
        // the config.
        SPUtils.setKeyPrivacy(app, true);
        for (String[] channel : CHANNELS) {
            server.enqueue(new MockResponse().setBody(config()));
            launch(channel[0]);
            // The latest dialog is the loading dialog, which has no agree button, so the lookup
            // returns null.
            assertNull(ShadowDialog.getLatestDialog().findViewById(R.id.btn_agree));
            assertEquals(HOME, awaitStartedActivity().getStringExtra("url"));
            assertEquals("https://" + channel[0] + ".example/", SPUtils.getKeyUrl(app));
        }
        // One request per launch, eight in all, shows that the config is fetched again every time.
        assertEquals(CHANNELS.length, server.getRequestCount());
    }

    @Test
    public void failedConfigOrOneWithoutItsRecordOpensTheLocalHomePageAndStoresNothing() throws Exception {
        SPUtils.setKeyPrivacy(app, true);
        // Five responses are queued: a 401, then an empty body, a body without record, an empty
        // record and non-JSON text. The five launches below use them in this order.
        server.enqueue(new MockResponse().setResponseCode(401).setBody("{\"message\":\"no\"}"));
        for (String body : new String[] {"", "{\"message\":\"no\"}", "{\"record\":{}}", "<html>"}) {
            server.enqueue(new MockResponse().setBody(body));
        }
        for (int i = 0; i < 5; i++) {
            StartPageActivity activity = launch("360");
            Intent next = awaitStartedActivity();
            assertEquals(HOME, next.getStringExtra("url"));
            assertTrue(activity.isFinishing());
            assertFalse(activity.loadingDialog.isShowing());
            // Nothing was stored for any of the five, so both getters give back an empty string.
            assertEquals("", SPUtils.getKeyUrl(app));
            assertEquals("", SPUtils.getKeyJson(app));
        }
    }

    /**
     * With the web key and a stored url, the activity forwards at once, synchronously, so the
     * intent can be read without waiting and the server sees no request.
     */
    @Test
    public void laterLaunchWithTheWebKeyOpensTheStoredUrlWithoutLoading() {
        SPUtils.setKeyPrivacy(app, true);
        SPUtils.setKeyWeb(app, true);
        SPUtils.setKeyUrl(app, "https://360.example/");
        StartPageActivity activity = launch("360");
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(WebViewActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("https://360.example/", next.getStringExtra("url"));
        assertTrue(activity.isFinishing());
        assertEquals(0, server.getRequestCount());
    }
}
