/*
 * Shows the registration form. It checks account, password, confirmation and consent, saves the
 * pair through SPUtils, and moves to LoginActivity after a short delay. onCreate wires the views
 * first and then the text watchers and policy links that read those fields. One onClick method
 * dispatches on view id to the field-clearing, visibility-toggling, registration and navigation
 * actions. Each password field keeps its own visibility flag, and one shared helper applies that
 * flag to the field and its icon.
 */
package com.ralrivik.ronzhina.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.ralrivik.ronzhina.R;
import com.ralrivik.ronzhina.dialog.PrivacyDialogUtils;
import com.ralrivik.ronzhina.utils.SPUtils;

/**
 * Any new clickable view needs both a setOnClickListener(this) in initViews and a matching branch
 * in onClick.
 */
public class RegisterActivity extends AppCompatActivity implements View.OnClickListener {
    // 控件声明
    public EditText etAccount, etPassword, etConfirmPassword;
    public ImageView ivClearAccount, ivClearPassword, ivClearConfirmPwd;
    public ImageView ivShowPwd, ivShowConfirmPwd;
    public CheckBox cbPrivacy;
    public TextView tvPrivacyTip;

    // 密码显隐状态
    public boolean isPwdVisible = false;
    /**
     * The confirmation field has its own flag, so showing one password never reveals the other.
     */
    public boolean isConfirmPwdVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);

        // 初始化控件与事件
        initViews();
        setEditTextListener(); // 输入框内容监听（控制清空按钮显隐）
        setTextLinks(); // 设置文字可点击链接
    }

    /**
     * 初始化所有控件
     */
    public final void initViews() {
        // 输入框
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        etConfirmPassword = findViewById(R.id.et_confirm_password);
        // 清空按钮
        ivClearAccount = findViewById(R.id.iv_clear_account);
        ivClearPassword = findViewById(R.id.iv_clear_password);
        ivClearConfirmPwd = findViewById(R.id.iv_clear_confirm_pwd);
        // 显隐按钮
        ivShowPwd = findViewById(R.id.iv_show_pwd);
        ivShowConfirmPwd = findViewById(R.id.iv_show_confirm_pwd);
        // 隐私相关
        cbPrivacy = findViewById(R.id.cb_privacy);
        tvPrivacyTip = findViewById(R.id.tv_privacy_tip);
        // 功能按钮/文字
        findViewById(R.id.btn_register).setOnClickListener(this);
        findViewById(R.id.tv_to_login).setOnClickListener(this);

        // 清空按钮点击事件
        ivClearAccount.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        ivClearConfirmPwd.setOnClickListener(this);
        // 显隐按钮点击事件
        ivShowPwd.setOnClickListener(this);
        ivShowConfirmPwd.setOnClickListener(this);
    }

    /**
     * 核心点击事件分发
     */
    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.iv_clear_account) {
            // 清空账号
            etAccount.setText("");
        } else if (id == R.id.iv_clear_password) {
            // 清空密码
            etPassword.setText("");
        } else if (id == R.id.iv_clear_confirm_pwd) {
            // 清空确认密码
            etConfirmPassword.setText("");
        } else if (id == R.id.iv_show_pwd) {
            // 显示/隐藏登录密码
            isPwdVisible = !isPwdVisible;
            // The flag is flipped before the call, so setPasswordVisible receives the state after
            // this tap.
            setPasswordVisible(etPassword, ivShowPwd, isPwdVisible);
        } else if (id == R.id.iv_show_confirm_pwd) {
            // 显示/隐藏确认密码
            isConfirmPwdVisible = !isConfirmPwdVisible;
            // The same pattern applies to the confirmation field, with its own flag and icon.
            setPasswordVisible(etConfirmPassword, ivShowConfirmPwd, isConfirmPwdVisible);
        } else if (id == R.id.btn_register) {
            // 注册核心逻辑
            attemptRegister();
        } else if (id == R.id.tv_to_login) {
            // 跳转登录页
            startActivity(new Intent(RegisterActivity.this, LoginActivity.class));
            // Finishing removes the registration form from the back stack, so back from the new
            // login screen does not return here.
            finish();
        }
    }

    /**
     * 注册核心逻辑（表单校验）
     */
    public final void attemptRegister() {
        String account = etAccount.getText().toString().trim();
        String password = etPassword.getText().toString().trim();
        // All three inputs are trimmed. For example, a password "abc " and a confirmation "abc"
        // both become "abc" and pass the match check.
        String confirmPwd = etConfirmPassword.getText().toString().trim();

        // 1. 账号非空校验
        if (account.isEmpty()) {
            // The checks run in a fixed order: account, password, confirmation, match, consent.
            // Only the first failure is shown, with focus on the matching view, and the method
            // returns before anything is saved.
            Toast.makeText(this, "请输入注册账号", Toast.LENGTH_SHORT).show();
            etAccount.requestFocus();
            return;
        }
        // 2. 密码非空校验
        if (password.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            etPassword.requestFocus();
            return;
        }
        // 3. 确认密码非空校验
        if (confirmPwd.isEmpty()) {
            Toast.makeText(this, "请确认密码", Toast.LENGTH_SHORT).show();
            etConfirmPassword.requestFocus();
            return;
        }
        // 4. 密码一致性校验
        if (!password.equals(confirmPwd)) {
            // Focus goes to the confirmation field rather than the first password, so the user
            // retypes only the second entry.
            Toast.makeText(this, "两次输入的密码不一致", Toast.LENGTH_SHORT).show();
            etConfirmPassword.requestFocus();
            return;
        }
        // 5. 隐私协议校验
        if (!cbPrivacy.isChecked()) {
            Toast.makeText(this, "请阅读并同意隐私政策和服务协议", Toast.LENGTH_SHORT).show();
            cbPrivacy.requestFocus();
            return;
        }

        // 注册成功
        SPUtils.saveUserInfo(this, account, password);
        // The pair has already been stored at this point, so LoginActivity can read it through
        // SPUtils.getAccount and getPassword. navigateToLogin then runs on a Handler after 1500
        // ms, after the toast has had time to appear.
        Toast.makeText(this, "注册成功！即将跳转到登录页", Toast.LENGTH_SHORT).show();
        // 延迟1.5秒跳转登录页
        new Handler().postDelayed(this::navigateToLogin, 1500);

    }

    /**
     * 跳转登录页并结束注册页
     */
    private void navigateToLogin() {
        // The registration screen is finished after starting LoginActivity, so back from the login
        // screen does not reopen the completed form.
        Intent intent = new Intent(RegisterActivity.this, LoginActivity.class);
        startActivity(intent);
        finish();
    }

    /**
     * 设置输入框内容监听（控制清空按钮显隐）
     */
    public final void setEditTextListener() {
        // 账号输入框监听
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The icon is visible exactly while the field has text; clearing the field through
                // its icon fires this watcher and hides the icon again.
                ivClearAccount.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // 密码输入框监听
        etPassword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                ivClearPassword.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });

        // 确认密码输入框监听
        etConfirmPassword.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The same rule applies to the confirmation field and its own clear icon.
                ivClearConfirmPwd.setVisibility(s.length() > 0 ? View.VISIBLE : View.GONE);
            }
            @Override public void afterTextChanged(Editable s) {}
        });
    }

    /**
     * 设置隐私协议/服务协议可点击文字
     */
    public final void setTextLinks() {
        // 隐私协议富文本
        SpannableString privacyString = new SpannableString("我已阅读并同意《用户隐私政策》和《用户服务协议》");
        // 隐私政策链接
        ClickableSpan privacySpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF0066FF); // 主题蓝
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                // Each span passes its own title and body, but both reach openAgreement, which
                // opens the same privacy dialog.
                openAgreement("用户隐私政策",
                        "1. 我们尊重并保护用户的个人隐私，不会泄露您的账号、密码等信息；\n" +
                                "2. 我们仅收集必要的设备信息用于优化服务，不会用于其他商业用途；\n" +
                                "3. 您有权查看、修改、删除您的个人信息，可通过设置页面操作；\n" +
                                "4. 如您有任何隐私相关问题，可联系客服：400-000-0000。");
            }
        };

        // 服务协议链接
        ClickableSpan serviceSpan = new ClickableSpan() {
            @Override
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF0066FF);
                ds.setUnderlineText(false);
            }

            @Override
            public void onClick(View widget) {
                openAgreement("用户服务协议",
                        "1. 使用本应用需遵守相关法律法规，不得用于违法违规行为；\n" +
                                "2. 我们有权对违规账号进行限制、封禁等处理；\n" +
                                "3. 您需对自己的账号安全负责，切勿泄露给他人；\n" +
                                "4. 本协议的最终解释权归本应用所有，如有变更将提前通知。");
            }
        };

        // 绑定点击事件到“《用户隐私政策》”和“《用户服务协议》”
        privacyString.setSpan(privacySpan, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The prefix 我已阅读并同意 has 7 characters, so 《用户隐私政策》 spans 7 to 15. Index 15 is 和, and
        // 《用户服务协议》 spans 16 to the string end at 24.
        privacyString.setSpan(serviceSpan, 16, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

        tvPrivacyTip.setText(privacyString);
        // LinkMovementMethod is what lets taps reach the two ClickableSpan objects. The
        // transparent highlight below stops a pressed link from showing a colored background.
        tvPrivacyTip.setMovementMethod(LinkMovementMethod.getInstance());
        tvPrivacyTip.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * 设置密码显隐状态
     * @param editText 密码输入框
     * @param ivShow 显隐按钮
     * @param isVisible 是否显示
     */
    public final void setPasswordVisible(EditText editText, ImageView ivShow, boolean isVisible) {
        // The method keeps no state of its own; the caller owns and flips the flag and passes the
        // result in.
        if (isVisible) {
            // 显示密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShow.setImageResource(R.drawable.ic_pwd_show);
        } else {
            // 隐藏密码
            editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShow.setImageResource(R.drawable.ic_pwd_hide);
        }
        // 光标移到末尾
        editText.setSelection(editText.getText().length());
    }

    /**
     * 打开协议弹窗（隐私政策/服务协议通用，标题与内容未传给弹窗）
     * @param title 协议标题
     * @param content 协议内容
     */
    public final void openAgreement(String title, String content) {
        // Agreeing in the dialog only shows a toast and leaves cbPrivacy unchanged, so
        // attemptRegister still requires the box to be checked.
        PrivacyDialogUtils.showPrivacyDialog(this, new PrivacyDialogUtils.OnPrivacyDialogListener() {
            @Override
            public void onAgree() {
                Toast.makeText(RegisterActivity.this, "已同意隐私政策", Toast.LENGTH_SHORT).show();

            }

            @Override
            public void onExit() {
                PrivacyDialogUtils.dismissDialog();

            }
        });
    }
}
