/*
 * Shows a non-cancelable agreement dialog from the dialog_privacy_agreement layout. Its message
 * carries two clickable spans, and each span opens PrivacyActivity with a title extra.
 * showPrivacyDialog builds and shows the dialog and stores it in one static field, first closing
 * any dialog still showing there. The exit and agree buttons dismiss the dialog and then notify
 * the listener. dismissDialog closes the dialog and clears the field.
 */
package com.ralrivik.ronzhina.dialog;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrivik.ronzhina.R;
import com.ralrivik.ronzhina.activity.PrivacyActivity;

/**
 * 隐私协议对话框工具类
 * 用于显示用户协议和隐私政策对话框
 */
public class PrivacyDialogUtils {
    /**
     * One dialog is tracked at a time across all callers. Each showPrivacyDialog call replaces it,
     * and dismissDialog sets the field back to null.
     */
    private static AlertDialog sDialog;

    /**
     * 显示隐私协议对话框
     *
     * @param context    上下文
     * @param listener   对话框操作监听器
     */
    public static void showPrivacyDialog(@NonNull Context context,
                                          OnPrivacyDialogListener listener) {
        // 关闭之前的对话框
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }

        // 加载协议布局
        View privacyView = LayoutInflater.from(context)
                .inflate(R.layout.dialog_privacy_agreement, null);

        // 创建对话框
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        // Not cancelable, so the back key and outside touches do nothing; only the two buttons
        // close the dialog.
        builder.setView(privacyView)
                .setCancelable(false);
        sDialog = builder.create();

        // 初始化协议内容
        TextView tvTitle = privacyView.findViewById(R.id.tv_dialog_title);
        TextView tvContent = privacyView.findViewById(R.id.tv_dialog_content);
        Button btnExit = privacyView.findViewById(R.id.btn_exit);
        Button btnAgree = privacyView.findViewById(R.id.btn_agree);

        // 设置标题
        tvTitle.setText("星帆智能助手服务协议与隐私政策");

        // 创建协议内容
        initPrivacyContent(tvContent, context);

        // 设置按钮点击事件
        btnExit.setOnClickListener(v -> {
            sDialog.dismiss();
            // Each button dismisses the dialog before notifying the listener; with a null
            // listener, a click only closes the dialog.
            if (listener != null) {
                listener.onExit();
            }
        });

        btnAgree.setOnClickListener(v -> {
            sDialog.dismiss();
            if (listener != null) {
                listener.onAgree();
            }
        });

        // 设置对话框样式和显示
        if (sDialog.getWindow() != null) {
            Window window = sDialog.getWindow();
            WindowManager.LayoutParams params = window.getAttributes();
            // The width is 90 percent of the display width in pixels, truncated by the cast; a
            // 1080-pixel-wide display gives 972.
            params.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.9);
            // A transparent window background lets the layout's own background show as the
            // dialog's shape.
            window.setBackgroundDrawableResource(android.R.color.transparent);
            window.setAttributes(params);
        }

        sDialog.show();
    }

    /**
     * 初始化隐私协议内容
     */
    private static void initPrivacyContent(TextView tvContent, Context context) {
        // 创建可点击的协议内容
        SpannableString spannableString = new SpannableString(
                "感谢您使用星帆智能助手APP,在您使用本软件过程中，我们可能会对您的部分个人信息进行收集、使用和共享。" +
                "请您仔细阅读《用户协议》与《隐私政策》，并确定完全了解我们对您个人信息的处理规则。" +
                "如您同意《服务协议》与《隐私政策》，请点击“同意”开始使用星帆智能助手APP," +
                "我们会尽全力保护您的个人信息安全。"
        );

        // 设置《用户协议》点击事件
        ClickableSpan userAgreementSpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                // The captured context starts PrivacyActivity and passes it the title string as
                // the "title" extra.
                Intent intent = new Intent(context, PrivacyActivity.class);
                intent.putExtra("title", "用户协议");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                // super applies the default link colour and underline, which the next two calls
                // override.
                super.updateDrawState(ds);
                // 设置文本颜色
                ds.setColor(ContextCompat.getColor(context, R.color.color_2ebdbe));
                // 去除下划线
                ds.setUnderlineText(false);
            }
        };

        // 设置《隐私政策》点击事件
        ClickableSpan privacyPolicySpan = new ClickableSpan() {
            @Override
            public void onClick(@NonNull View widget) {
                Intent intent = new Intent(context, PrivacyActivity.class);
                intent.putExtra("title", "隐私政策");
                context.startActivity(intent);
            }

            @Override
            public void updateDrawState(@NonNull TextPaint ds) {
                super.updateDrawState(ds);
                // 设置文本颜色
                ds.setColor(ContextCompat.getColor(context, R.color.color_2ebdbe));
                // 去除下划线
                ds.setUnderlineText(false);
            }
        };

        // 为"《用户协议》"和"《隐私政策》"应用点击效果
        spannableString.setSpan(userAgreementSpan, 57, 63,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);     // 用户协议
        // Span bounds are fixed character offsets into the literal above, with the end excluded.
        // The first span covers offsets 57 to 62 and this one covers 64 to 69, so any edit to the
        // text means both pairs must be recomputed. EXCLUSIVE_EXCLUSIVE keeps text inserted at
        // either edge out of the span.
        spannableString.setSpan(privacyPolicySpan, 64, 70,
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);         // 隐私政策

        // 设置文本
        tvContent.setText(spannableString);
        // LinkMovementMethod routes touches on the TextView to its ClickableSpans; without it
        // their onClick never fires. The highlight colour tints a span while it is pressed.
        tvContent.setMovementMethod(LinkMovementMethod.getInstance());
        tvContent.setHighlightColor(ContextCompat.getColor(context, R.color.color_2ebdbe));
    }

    /**
     * 显示隐私协议详情对话框（用于查看完整协议）
     *
     * @param context 上下文
     * @param title   标题
     * @param content 内容
     */
    private static void showDetailDialog(Context context, String title, String content) {
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setTitle(title)
                .setMessage(content)
                .setPositiveButton("我知道了", (dialog, which) -> dialog.dismiss())
                .setCancelable(true);
        Dialog detailDialog = builder.create();
        // The message and title views are looked up only after show, when the AlertDialog's views
        // exist; the null checks skip any view that is not found.
        detailDialog.show();

        // 调整内容和标题的字号与颜色
        TextView messageView = detailDialog.findViewById(android.R.id.message);
        if (messageView != null) {
            messageView.setTextSize(14.0F);
        }
        TextView titleView = detailDialog.findViewById(android.R.id.title);
        if (titleView != null) {
            titleView.setTextSize(16.0F);
            titleView.setTextColor(Color.parseColor("#333333"));
        }
    }

    /**
     * 关闭并释放对话框
     */
    public static void dismissDialog() {
        // The reference is cleared also when the dialog was already dismissed.
        if (sDialog != null && sDialog.isShowing()) {
            sDialog.dismiss();
        }
        // Clearing the field means the next showPrivacyDialog call finds no old dialog to dismiss.
        sDialog = null;
    }

    /**
     * 隐私对话框操作监听器
     */
    public interface OnPrivacyDialogListener {
        /**
         * 用户同意隐私协议时调用
         */
        void onAgree();

        /**
         * 用户拒绝隐私协议时调用
         */
        void onExit();
    }
}
