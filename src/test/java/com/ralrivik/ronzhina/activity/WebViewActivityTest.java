/*
 * Robolectric tests of WebViewActivity and the CustomWebView it hosts. They cover the JavaScript
 * bridge named "Android", the routing of download links to the browser, alerts and load errors
 * shown as toasts, the image file chooser with its permission steps, and the back key. Tests reach
 * the web view through the activity's webView field and its shadow. From there they call the
 * registered bridge and clients directly instead of running page scripts. The chosen list collects
 * what the file chooser's callback hands to the page.
 */
package com.ralrivik.ronzhina.activity;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.provider.Settings;
import android.view.KeyEvent;
import android.webkit.JsResult;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.google.gson.Gson;
import com.ralrivik.ronzhina.R;
import com.ralrivik.ronzhina.httpbean.DataBean;
import com.ralrivik.ronzhina.utils.SPUtils;
import com.ralrivik.ronzhina.utils.SingletonDCL;
import com.ralrivik.ronzhina.view.CustomWebView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class WebViewActivityTest {
    private static final String HOME = "file:///android_asset/huawei/index.html";
    private final Application app = RuntimeEnvironment.getApplication();
    /** What the page's file input received: one entry a call, null when it got no file. */
    private final List<Uri[]> chosen = new ArrayList<>();

    /**
     * The url travels as the "url" extra, and setup() runs the lifecycle so that webView exists
     * and has loaded it.
     */
    private WebViewActivity open(String url) {
        return Robolectric.buildActivity(WebViewActivity.class,
                new Intent(app, WebViewActivity.class).putExtra("url", url)).setup().get();
    }

    /**
     * The interface is looked up under "Android", the same name the asset page calls, e.g.
     * Android.getHomeConfig().
     */
    private static CustomWebView.MyJavascriptInterface bridge(WebViewActivity activity) {
        return (CustomWebView.MyJavascriptInterface) shadowOf(activity.webView).getJavascriptInterface("Android");
    }

    private void chooseFile(WebViewActivity activity) {
        // chosen::add serves as the page's ValueCallback, so each answer the activity gives the
        // page becomes one entry.
        shadowOf(activity.webView).getWebChromeClient().onShowFileChooser(activity.webView, chosen::add, null);
    }

    @Test
    public void homePageShowsTheStoredConfigThroughTheBridge() throws Exception {
        // The stored JSON is returned by the bridge unchanged, and the asset page is checked to
        // call getHomeConfig through the bridge.
        SPUtils.setKeyJson(app, "{\n    \"topBar\": {\"appTitle\": \"星帆\"}\n}");
        WebViewActivity activity = open(HOME);
        assertEquals(HOME, shadowOf(activity.webView).getLastLoadedUrl());
        assertEquals(SPUtils.getKeyJson(app), bridge(activity).getHomeConfig());
        try (InputStream in = activity.getAssets().open("huawei/index.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Android.getHomeConfig()"));
        }
    }

    @Test
    public void disabledSlotReopensAtTheChannelUrlOnlyWhenItIsHttp() {
        String[][] channels = {{"360", "S"}, {"xiaomi", "M"}, {"huawei", "H"}, {"baidu", "B"},
                {"oppo", "O"}, {"vivo", "V"}, {"yingyongbao", "Y"}, {"rongyao", "R"}};
        // The stored url differs from every channel entry, which shows that the reopen uses the
        // stored url and not the channel's http entry.
        SPUtils.setKeyUrl(app, "https://360.example/");
        for (String[] channel : channels) {
            SingletonDCL.getInstance().setChannel(channel[0]);
            SingletonDCL.getInstance().setRecordBean(new Gson().fromJson("{\"index" + channel[1]
                    + "\":\"http://" + channel[0] + ".example/\"}", DataBean.RecordBean.TitleNameBean.class));
            SPUtils.setKeyWeb(app, false);
            WebViewActivity activity = open(HOME);
            // Any slot name other than "handleDisbale" leaves the web key unset.
            bridge(activity).handleCarouselSlot("other");
            assertFalse(SPUtils.getKeyWeb(app));
            bridge(activity).handleCarouselSlot("handleDisbale");
            assertTrue(channel[0], SPUtils.getKeyWeb(app));
            Intent next = shadowOf(activity).getNextStartedActivity();
            assertEquals("https://360.example/", next.getStringExtra("url"));
            assertTrue(activity.isFinishing());
        }

        // The channel is still the last one of the loop, "rongyao" with letter R, so this indexR
        // entry is the one checked. A file: url is not http, so the key stays false and nothing
        // starts.
        SingletonDCL.getInstance().setRecordBean(new Gson().fromJson("{\"indexR\":\"file:///x\"}",
                DataBean.RecordBean.TitleNameBean.class));
        SPUtils.setKeyWeb(app, false);
        WebViewActivity activity = open(HOME);
        bridge(activity).handleCarouselSlot("handleDisbale");
        assertFalse(SPUtils.getKeyWeb(app));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // privacyDialog opens PrivacyActivity and passes the text through as the "title" extra.
        bridge(activity).privacyDialog("隐私政策");
        Intent privacy = shadowOf(activity).getNextStartedActivity();
        assertEquals(PrivacyActivity.class.getName(), privacy.getComponent().getClassName());
        assertEquals("隐私政策", privacy.getStringExtra("title"));
    }

    @Test
    public void downloadLinksGoToTheBrowserAlertsToastAndErrorsToast() {
        WebViewActivity activity = open(HOME);
        WebViewClient client = shadowOf(activity.webView).getWebViewClient();
        // Each url matches one download rule: an APK ending in upper case, a .pdf, a /download/
        // path, an /attachment/ path and a file query. Each is handed to an ACTION_VIEW intent and
        // kept out of the web view.
        for (String url : new String[] {"https://e.example/app.APK", "https://e.example/a.pdf",
                "https://e.example/download/1", "https://e.example/attachment/1", "https://e.example/get?file=1"}) {
            assertTrue(url, client.shouldOverrideUrlLoading(activity.webView, url));
            Intent browser = shadowOf(activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, browser.getAction());
            assertEquals(url, browser.getDataString());
        }
        // An ordinary page is not overridden and starts nothing.
        assertFalse(client.shouldOverrideUrlLoading(activity.webView, "https://e.example/page.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
        // From here startActivity fails when no activity resolves the intent. The unknown scheme
        // is still reported as handled, with nothing started.
        shadowOf(app).checkActivities(true);
        assertTrue(client.shouldOverrideUrlLoading(activity.webView, "nohandler://e.example/a.pdf"));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // The alert is answered by returning true and showing its message as a toast; the JsResult
        // receiver does nothing.
        JsResult result = new JsResult(answered -> { });
        assertTrue(shadowOf(activity.webView).getWebChromeClient().onJsAlert(activity.webView, HOME, "你好", result));
        assertEquals("你好", ShadowToast.getTextOfLatestToast());
        // Load errors are shown as a toast with a fixed prefix before the description.
        client.onReceivedError(activity.webView, WebViewClient.ERROR_HOST_LOOKUP, "net::ERR_NAME_NOT_RESOLVED", HOME);
        assertEquals("加载失败：net::ERR_NAME_NOT_RESOLVED", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void grantedPermissionOpensThePickerAndThePickedImageReachesThePage() {
        // With the image permission already granted, the chooser opens the system picker directly,
        // with no dialog.
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);
        WebViewActivity activity = open(HOME);
        chooseFile(activity);
        Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("image/*", pick.getType());
        Uri image = Uri.parse("content://media/external/images/media/7");
        // A picked image reaches the page as a one-element array.
        shadowOf(activity).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(image));
        assertArrayEquals(new Uri[] {image}, chosen.get(0));

        chooseFile(activity);
        // A cancelled pick still answers the page, with null, so the page's file input is not left
        // waiting.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent,
                Activity.RESULT_CANCELED, null);
        assertNull(chosen.get(1));
    }

    /** Taps 同意 in a new screen's permission dialog and answers the system's request. */
    private WebViewActivity answerThePermissionRequest(int answer) {
        // Each call opens a new screen, so earlier started activities and dialogs do not mix with
        // this request.
        WebViewActivity activity = open(HOME);
        chooseFile(activity);
        ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_confirm).performClick();
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertArrayEquals(new String[] {Manifest.permission.READ_MEDIA_IMAGES}, request.requestedPermissions);
        // The answer is fed back under the recorded request code, so it reaches the registered
        // permission callback as the system's reply would.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, new int[] {answer});
        return activity;
    }

    @Test
    public void missingPermissionAsksFirstAndARefusalLeadsToSettings() {
        WebViewActivity activity = open(HOME);
        // Without the permission the activity shows its own explanation dialog before asking the
        // system.
        chooseFile(activity);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.tv_dialog_title)).getText().toString());
        assertEquals("需要申请相册访问权限，用于上传用户头像",
                ((TextView) dialog.findViewById(R.id.tv_dialog_content)).getText().toString());
        assertEquals("同意", ((TextView) dialog.findViewById(R.id.tv_dialog_confirm)).getText().toString());
        // Cancelling closes the dialog and answers the page with null.
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertFalse(dialog.isShowing());
        assertNull(chosen.get(0));

        // A refusal opens the app's details page in the settings, shows a toast and answers the
        // page with null, its second entry.
        activity = answerThePermissionRequest(PackageManager.PERMISSION_DENIED);
        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, settings.getAction());
        assertEquals("package:" + app.getPackageName(), settings.getDataString());
        assertEquals("被永久拒绝授权，请手动授予文件权限", ShadowToast.getTextOfLatestToast());
        assertEquals(2, chosen.size());
        assertNull(chosen.get(1));

        // A grant adds no entry to chosen; the pending answer now waits for the picker that was
        // just launched.
        activity = answerThePermissionRequest(PackageManager.PERMISSION_GRANTED);
        assertEquals(2, chosen.size());
        assertEquals(Intent.ACTION_PICK, shadowOf(activity).getNextStartedActivityForResult().intent.getAction());
    }

    @Test
    public void backGoesBackInTheWebViewThenAsksForASecondPress() {
        WebViewActivity activity = open(HOME);
        // While the web view can go back, the back key steps back in its history and shows no
        // toast.
        shadowOf(activity.webView).setCanGoBack(true);
        activity.webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(activity.webView).getGoBackInvocations());
        assertNull(ShadowToast.getTextOfLatestToast());

        // Without history, the first press only shows a toast and records its time in
        // lastBackPressTime; the screen keeps running.
        shadowOf(activity.webView).setCanGoBack(false);
        activity.webView.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertTrue(activity.lastBackPressTime > 0);
        assertFalse(activity.isFinishing());
    }
}
