/*
 * Drives RegisterActivity directly under Robolectric. It covers the order of the register button's
 * checks, what a success saves, the delayed switch to login, the immediate link to login, the
 * clear buttons and the two independent show-password toggles, and the consent links. Time on the
 * main looper is advanced by hand so that the timing of the delayed switch can be pinned down.
 */
package com.ralrivik.ronzhina.activity;

import static com.ralrivik.ronzhina.TestSupport.clickLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.text.InputType;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.ralrivik.ronzhina.R;
import com.ralrivik.ronzhina.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

@RunWith(RobolectricTestRunner.class)
public class RegisterActivityTest {
    /**
     * A new instance for each method gives every test a fresh activity with empty fields and no
     * consent.
     */
    private final RegisterActivity activity = Robolectric.buildActivity(RegisterActivity.class).setup().get();

    /**
     * Returns the most recent toast, which stays the earlier one if a press showed none.
     */
    private String toastAfterRegister() {
        activity.findViewById(R.id.btn_register).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void registerChecksInOrderThenSavesTheAccountAndOpensLoginLater() {
        // Each step fixes only the failing input, which gives the order: account, password,
        // confirm, match, consent. The match is case-sensitive, so secreT against secret is a
        // mismatch.
        assertEquals("请输入注册账号", toastAfterRegister());
        activity.etAccount.setText("amy");
        assertEquals("请输入密码", toastAfterRegister());
        activity.etPassword.setText("secret");
        assertEquals("请确认密码", toastAfterRegister());
        activity.etConfirmPassword.setText("secreT");
        assertEquals("两次输入的密码不一致", toastAfterRegister());
        activity.etConfirmPassword.setText("secret");
        assertEquals("请阅读并同意隐私政策和服务协议", toastAfterRegister());
        activity.cbPrivacy.setChecked(true);
        assertEquals("注册成功！即将跳转到登录页", toastAfterRegister());
        // Success stores the pair through SPUtils, where LoginActivity's check reads it.
        assertEquals("amy", SPUtils.getAccount(activity));
        assertEquals("secret", SPUtils.getPassword(activity));

        // The switch to login is posted with a delay. After 1400 ms nothing has started, by 1500
        // ms the LoginActivity intent is there, and the activity has finished itself.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).getNextStartedActivity());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void toLoginOpensLoginAtOnce() {
        // The to-login link starts login and finishes at once, with no delay to idle through.
        activity.findViewById(R.id.tv_to_login).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(activity.isFinishing());
    }

    @Test
    public void clearButtonsShowOverTextAndEyeButtonsToggleEachPassword() {
        // Each row pairs a field with its clear button, so the same four steps run for all three
        // fields.
        int[][] fields = {{R.id.et_account, R.id.iv_clear_account}, {R.id.et_password, R.id.iv_clear_password},
                {R.id.et_confirm_password, R.id.iv_clear_confirm_pwd}};
        for (int[] field : fields) {
            EditText edit = activity.findViewById(field[0]);
            View clear = activity.findViewById(field[1]);
            // A clear button is hidden while its field is empty, shows once there is text, and a
            // click empties the field and hides it again.
            assertEquals(View.GONE, clear.getVisibility());
            edit.setText("x");
            assertEquals(View.VISIBLE, clear.getVisibility());
            clear.performClick();
            assertEquals("", edit.getText().toString());
            assertEquals(View.GONE, clear.getVisibility());
        }

        // Each eye button toggles only its own field. Showing the password leaves confirm hidden,
        // and after both presses the password is hidden while confirm is shown, each icon matching
        // its field.
        activity.ivShowPwd.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, activity.etPassword.getInputType());
        assertEquals(R.drawable.ic_pwd_show, shadowOf(activity.ivShowPwd.getDrawable()).getCreatedFromResId());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD,
                activity.etConfirmPassword.getInputType());
        activity.ivShowConfirmPwd.performClick();
        activity.ivShowPwd.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity.etPassword.getInputType());
        assertEquals(R.drawable.ic_pwd_hide, shadowOf(activity.ivShowPwd.getDrawable()).getCreatedFromResId());
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD,
                activity.etConfirmPassword.getInputType());
        assertEquals(R.drawable.ic_pwd_show, shadowOf(activity.ivShowConfirmPwd.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void bothLinksOpenTheConsentDialog() {
        // Both links open the consent dialog, and agreeing shows the 已同意隐私政策 toast each time.
        for (String link : new String[] {"《用户隐私政策》", "《用户服务协议》"}) {
            clickLink(activity.tvPrivacyTip, link);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_agree).performClick();
            assertEquals("已同意隐私政策", ShadowToast.getTextOfLatestToast());
        }
    }
}
