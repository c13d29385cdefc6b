/*
 * Drives LoginActivity's screen directly under Robolectric. It covers the order of the login
 * button's checks against the saved account, the register and visitor buttons, the manifest's
 * launcher entries, the clear and show-password buttons, and the two consent links. Results are
 * read from the latest toast, the next started intent and the state of the views, reached through
 * fields of the activity.
 */
package com.ralrivik.ronzhina.activity;

import static com.ralrivik.ronzhina.TestSupport.clickLink;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.text.InputType;
import android.view.View;

import com.ralrivik.ronzhina.R;
import com.ralrivik.ronzhina.utils.SPUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LoginActivityTest {
    /**
     * A new test instance for each method gives every test a fresh, set-up activity with empty
     * fields.
     */
    private final LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();

    /**
     * Returns the most recent toast, which comes from an earlier press if this press showed none.
     */
    private String toastAfterLogin() {
        activity.findViewById(R.id.btn_login).performClick();
        return ShadowToast.getTextOfLatestToast();
    }

    @Test
    public void loginChecksInOrderThenMatchesTheRegisteredAccount() {
        // The saved pair is what a complete login is compared with, so it is stored before any
        // press.
        SPUtils.saveUserInfo(activity, "amy", "secret");
        // Each step fills one more input, so each toast names the first check still failing:
        // account, then password, then the consent box. With all three filled, the saved pair
        // matches.
        assertEquals("请输入账号", toastAfterLogin());
        activity.etAccount.setText("amy");
        assertEquals("请输入密码", toastAfterLogin());
        activity.etPassword.setText("secret");
        assertEquals("请阅读并同意隐私政策和服务协议", toastAfterLogin());
        activity.cbPrivacy.setChecked(true);
        assertEquals("登录成功！", toastAfterLogin());
        activity.etPassword.setText("wrong");
        // A wrong password and an unknown account give the same message, so the toast does not say
        // which one failed.
        assertEquals("账号或密码错误，请检查", toastAfterLogin());
        activity.etAccount.setText("bob");
        activity.etPassword.setText("secret");
        assertEquals("账号或密码错误，请检查", toastAfterLogin());
    }

    @Test
    public void registerVisitorAndTheLauncherEntry() {
        activity.findViewById(R.id.tv_register).performClick();
        // Register is opened by an explicit component, so the class name can be compared.
        assertEquals(RegisterActivity.class.getName(),
                shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
        activity.findViewById(R.id.tv_visitor).performClick();
        assertEquals("进入游客模式", ShadowToast.getTextOfLatestToast());

        // Asks for the MAIN/LAUNCHER activities of this package only, the same query Start uses to
        // find an entry by its label.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(activity.getPackageName());
        List<String> entries = new ArrayList<>();
        for (ResolveInfo info : activity.getPackageManager().queryIntentActivities(launcher, 0)) {
            entries.add(info.activityInfo.name + " " + info.loadLabel(activity.getPackageManager()));
        }
        // The found list is the failure message, so a missing entry shows what the manifest does
        // offer.
        assertTrue(entries.toString(), entries.contains(LoginActivity.class.getName() + " 登录"));
        assertTrue(entries.toString(), entries.contains(StartPageActivity.class.getName() + " 星帆智能助手"));
    }

    @Test
    public void clearAndEyeButtonsAndTheLinks() {
        activity.etAccount.setText("amy");
        activity.etPassword.setText("secret");
        // The password's clear button shows as soon as its field has text.
        assertEquals(View.VISIBLE, activity.ivClearPassword.getVisibility());
        activity.ivClearAccount.performClick();
        assertEquals("", activity.etAccount.getText().toString());
        assertEquals(View.GONE, activity.ivClearAccount.getVisibility());
        activity.ivClearPassword.performClick();
        assertEquals("", activity.etPassword.getText().toString());

        // The eye toggles between visible and hidden password input, and each press swaps the icon
        // to match.
        activity.ivShowPwd.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD, activity.etPassword.getInputType());
        assertEquals(R.drawable.ic_pwd_show, shadowOf(activity.ivShowPwd.getDrawable()).getCreatedFromResId());
        activity.ivShowPwd.performClick();
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD, activity.etPassword.getInputType());
        assertEquals(R.drawable.ic_pwd_hide, shadowOf(activity.ivShowPwd.getDrawable()).getCreatedFromResId());

        // Each link in the tip opens a dialog, and its exit button closes it.
        for (String link : new String[] {"《用户隐私政策》", "《用户服务协议》"}) {
            clickLink(activity.tvPrivacyTip, link);
            Dialog dialog = ShadowDialog.getLatestDialog();
            assertTrue(dialog.isShowing());
            dialog.findViewById(R.id.btn_exit).performClick();
            assertFalse(dialog.isShowing());
        }
    }
}
