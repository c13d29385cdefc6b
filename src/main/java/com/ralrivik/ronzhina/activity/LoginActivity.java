/*
 * Shows the sign-in form and checks the typed account and password against the single pair saved
 * through SPUtils. onCreate must call initViews before setEditTextListener and setTextLinks,
 * because both use the view fields it fills. Every click goes to onClick, which branches on the
 * view id to clear a field, toggle password visibility, sign in or open RegisterActivity. Both
 * policy links in the consent line open the same privacy dialog, while the checkbox is only read
 * when signing in.
 */
package com.ralrivik.ronzhina.activity;

import android.content.Intent;
import android.os.Bundle;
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
 * The activity is the click listener for every clickable view, so a new button needs both
 * setOnClickListener(this) in initViews and a branch in onClick.
 */
public class LoginActivity extends AppCompatActivity implements View.OnClickListener {
    // 控件声明
    public EditText etAccount, etPassword;
    public ImageView ivClearAccount, ivClearPassword, ivShowPwd;
    public CheckBox cbPrivacy;
    public TextView tvPrivacyTip;

    // 密码显隐状态
    public boolean isPwdVisible = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        // 初始化控件与事件
        initViews();
        // Until the first edit, the clear icons keep whatever visibility the layout gives them.
        setEditTextListener();
        setTextLinks(); // 隐私协议链接
    }

    /**
     * 初始化所有控件
     */
    public final void initViews() {
        // 输入框/清空按钮/密码显隐
        etAccount = findViewById(R.id.et_account);
        etPassword = findViewById(R.id.et_password);
        ivClearAccount = findViewById(R.id.iv_clear_account);
        ivClearPassword = findViewById(R.id.iv_clear_password);
        ivShowPwd = findViewById(R.id.iv_show_pwd);

        // 隐私协议相关
        cbPrivacy = findViewById(R.id.cb_privacy);
        tvPrivacyTip = findViewById(R.id.tv_privacy_tip);

        // 核心功能控件
        findViewById(R.id.btn_login).setOnClickListener(this);
        findViewById(R.id.tv_register).setOnClickListener(this);
        findViewById(R.id.tv_visitor).setOnClickListener(this);

        // 清空按钮点击事件
        ivClearAccount.setOnClickListener(this);
        ivClearPassword.setOnClickListener(this);
        // 密码显隐点击事件
        ivShowPwd.setOnClickListener(this);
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
        } else if (id == R.id.iv_show_pwd) {
            // 显示/隐藏密码
            togglePwdVisibility();
        } else if (id == R.id.btn_login) {
            // 核心登录逻辑
            loginAction();
        } else if (id == R.id.tv_register) {
            // 跳转注册页
            Intent intent = new Intent(LoginActivity.this, RegisterActivity.class);
            // This screen is not finished, so pressing back on the registration screen returns
            // here.
            startActivity(intent);
        } else if (id == R.id.tv_visitor) {
            // 游客模式进入
            Toast.makeText(this, "进入游客模式", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 核心登录逻辑
     */
    public final void loginAction() {
        // 获取输入值
        String account = etAccount.getText().toString().trim();
        // Both values are trimmed, and RegisterActivity trims the same way before saving, so
        // surrounding spaces never affect the comparison.
        String password = etPassword.getText().toString().trim();

        // 基础登录校验
        if (account.isEmpty()) {
            // The checks run in the order account, password, consent. The first one that fails
            // shows its message, focuses its view and returns, so each tap reports at most one
            // problem.
            Toast.makeText(this, "请输入账号", Toast.LENGTH_SHORT).show();
            etAccount.requestFocus();
            return;
        }
        if (password.isEmpty()) {
            Toast.makeText(this, "请输入密码", Toast.LENGTH_SHORT).show();
            etPassword.requestFocus();
            return;
        }
        // 隐私协议校验（必须同意）
        if (!cbPrivacy.isChecked()) {
            Toast.makeText(this, "请阅读并同意隐私政策和服务协议", Toast.LENGTH_SHORT).show();
            cbPrivacy.requestFocus();
            return;
        }
        String savedAccount = SPUtils.getAccount(this);
        // The typed account is non-empty at this point, so equals returns false instead of
        // throwing when a stored value is null.
        String savedPassword = SPUtils.getPassword(this);
        // 核心登录逻辑：对比账号密码
        if (account.equals(savedAccount) && password.equals(savedPassword)) {
            // A match only shows a toast and stays on this screen.
            Toast.makeText(this, "登录成功！", Toast.LENGTH_SHORT).show();
        } else {
            Toast.makeText(this, "账号或密码错误，请检查", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * 设置输入框内容监听（控制清空按钮显隐）
     */
    public final void setEditTextListener() {
        // 账号输入框监听
        etAccount.addTextChangedListener(new TextWatcher() {
            @Override public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override public void onTextChanged(CharSequence s, int start, int before, int count) {
                // This also runs for setText("") from the clear button, so clearing the field
                // hides its own icon. GONE also frees the icon's space in the layout.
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
    }

    /**
     * 设置隐私协议可点击文字
     */
    public final void setTextLinks() {
        // 隐私协议富文本
        SpannableString privacyString = new SpannableString("我已阅读并同意《用户隐私政策》和《用户服务协议》");
        // The span covers indices 7 to 15: the prefix 我已阅读并同意 is 7 characters and 《用户隐私政策》 is 8,
        // so the brackets are part of the link.
        privacyString.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF0066FF);
                ds.setUnderlineText(false);
            }
            @Override public void onClick(View widget) {
                openPrivacyDialog();
            }
        }, 7, 15, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Index 15 is the 和 between the titles and is left out; 16 to 24 covers the 8 characters
        // of 《用户服务协议》 up to the end of the string.
        privacyString.setSpan(new ClickableSpan() {
            @Override public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                ds.setColor(0xFF0066FF);
                ds.setUnderlineText(false);
            }
            @Override public void onClick(View widget) {
                openPrivacyDialog();
            }
        }, 16, 24, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        tvPrivacyTip.setText(privacyString);
        // Without LinkMovementMethod, taps never reach the ClickableSpan objects.
        tvPrivacyTip.setMovementMethod(LinkMovementMethod.getInstance());
        // A transparent highlight keeps a pressed link from showing a colored background.
        tvPrivacyTip.setHighlightColor(ContextCompat.getColor(this, android.R.color.transparent));
    }

    /**
     * 切换密码显示/隐藏
     */
    public final void togglePwdVisibility() {
        // The flag is flipped first and then sets both the input type and the icon, so the icon
        // always matches the new state.
        isPwdVisible = !isPwdVisible;
        if (isPwdVisible) {
            // 显示密码
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
            ivShowPwd.setImageResource(R.drawable.ic_pwd_show);
        } else {
            // 隐藏密码
            etPassword.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
            ivShowPwd.setImageResource(R.drawable.ic_pwd_hide);
        }
        // Changing the input type can move the cursor, so it is put back at the end of the text.
        etPassword.setSelection(etPassword.getText().length());
    }

    /**
     * 打开隐私政策对话框
     */
    public final void openPrivacyDialog() {
        // Agreeing does not tick cbPrivacy, so loginAction still rejects the attempt until the box
        // is checked.
        PrivacyDialogUtils.showPrivacyDialog(this, new PrivacyDialogUtils.OnPrivacyDialogListener() {
            @Override
            public void onAgree() {
                Toast.makeText(LoginActivity.this, "已同意隐私政策", Toast.LENGTH_SHORT).show();
            }

            @Override
            public void onExit() {
                PrivacyDialogUtils.dismissDialog();

            }
        });
    }
}
