/*
 * Checks PrivacyActivity as the consent dialog of StartPageActivity opens it. The user agreement
 * title shows built-in text in a TextView and hides the WebView. The privacy policy, and an intent
 * with no title, instead show the bundled yinsi.html asset in the WebView. Each page is built from
 * the exact intent the app started, so it sees the extras the app put in.
 */
package com.ralrivik.ronzhina.activity;

import static com.ralrivik.ronzhina.TestSupport.clickLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.ralrivik.ronzhina.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

@RunWith(RobolectricTestRunner.class)
public class PrivacyActivityTest {

    /** Taps a link of the first launch's consent dialog and opens the page it asks for. */
    private static PrivacyActivity openFromConsentDialog(String link) {
        // The next line expects the dialog shown during this setup to be the latest one, found
        // through its content view.
        StartPageActivity start = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        clickLink(ShadowDialog.getLatestDialog().findViewById(R.id.tv_dialog_content), link);
        Intent next = shadowOf(start).getNextStartedActivity();
        // The link must start PrivacyActivity explicitly, or building the page from the intent
        // would be meaningless.
        assertEquals(PrivacyActivity.class.getName(), next.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyActivity.class, next).setup().get();
    }

    @Test
    public void userAgreementShowsTheBuiltInTextAndBackClosesIt() {
        PrivacyActivity page = openFromConsentDialog("《用户协议》");
        assertEquals("用户协议", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        TextView text = page.findViewById(R.id.privacy_text);
        assertEquals(View.VISIBLE, text.getVisibility());
        // The shown text must equal the activity's own agreementText field, so the test follows
        // any change to that text.
        assertEquals(page.agreementText, text.getText().toString());
        assertEquals(View.GONE, page.webView.getVisibility());
        page.findViewById(R.id.iv_back).performClick();
        assertTrue(page.isFinishing());
    }

    @Test
    public void privacyPolicyAndAnyOtherTitleShowTheBundledPage() throws Exception {
        PrivacyActivity page = openFromConsentDialog("《隐私政策》");
        assertEquals("隐私政策", ((TextView) page.findViewById(R.id.tv_title)).getText().toString());
        assertEquals(View.GONE, page.findViewById(R.id.privacy_text).getVisibility());
        assertEquals(View.VISIBLE, page.webView.getVisibility());
        // The policy loads from the asset URL, not from text in the layout.
        assertEquals("file:///android_asset/yinsi.html", shadowOf(page.webView).getLastLoadedUrl());
        // Reading the asset confirms that it is packaged and names the app, and the
        // try-with-resources closes the stream.
        try (InputStream in = page.getAssets().open("yinsi.html")) {
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("星帆智能助手"));
        }

        // An intent with no extras takes the same web branch, so any title other than the user
        // agreement is expected to give the bundled page.
        PrivacyActivity untitled = Robolectric.buildActivity(PrivacyActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), PrivacyActivity.class)).setup().get();
        assertEquals(View.VISIBLE, untitled.webView.getVisibility());
        assertEquals("file:///android_asset/yinsi.html", shadowOf(untitled.webView).getLastLoadedUrl());
    }
}
