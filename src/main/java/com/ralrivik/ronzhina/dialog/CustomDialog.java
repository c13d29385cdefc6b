/*
 * Wraps an Android Dialog built from the dialog_custom layout, with a title, a message, and cancel
 * and confirm buttons. The Builder collects the texts, colours, cancelability and a listener.
 * build() then runs the private constructor, which creates the window (initDialog) and looks up
 * its text views (initView), before it applies the settings and wires the buttons. Dialog and
 * Context are held only through weak references, and show, dismiss and isShowing check them first.
 * After destroy, or when no dialog was made, those methods do nothing.
 */
package com.ralrivik.ronzhina.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrivik.ronzhina.R;

import java.lang.ref.WeakReference;

/**
 * 自定义对话框工具类
 * 用于创建和管理自定义样式的对话框，支持取消和确认操作
 */
public class CustomDialog {
    /**
     * Starts as an empty reference rather than null, so get() yields null and every null check
     * still works when initDialog returns before creating a dialog.
     */
    private WeakReference<Dialog> mDialogRef = new WeakReference<>(null);
    /**
     * Assigned once in the constructor. It is read to inflate the layout and, later, to test
     * whether the Activity is finishing or destroyed before the window is touched.
     */
    private WeakReference<Context> mContextRef;
    private TextView tvTitle;
    private TextView tvContent;
    private TextView tvCancel;
    private TextView tvConfirm;
    /**
     * Copied from the Builder in build() and read at click time; destroy sets it to null, which
     * the click handlers check for.
     */
    private OnDialogClickListener mClickListener;

    /**
     * 显示对话框
     * 检查上下文和对话框状态，确保能安全显示对话框
     */
    public void show() {
        Context context = mContextRef.get();
        Dialog dialog = mDialogRef.get();

        // A collected Context or a finishing Activity ends the call, so no window is added for an
        // Activity that is going away.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        // Showing only when the dialog is not already shown makes repeated show calls harmless.
        if (dialog != null && !dialog.isShowing()) {
            dialog.show();
        }
    }

    /**
     * 隐藏对话框
     * 包含上下文状态检查，避免在Activity销毁时操作对话框
     */
    public void dismiss() {
        // Only a showing dialog is dismissed, and not once its Activity is destroyed.
        Dialog dialog = mDialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            Context context = mContextRef.get();
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            dialog.dismiss();
        }
    }

    /**
     * 检查对话框是否正在显示
     *
     * @return 对话框是否正在显示
     */
    public boolean isShowing() {
        Dialog dialog = mDialogRef.get();
        if (dialog == null) {
            return false;
        }
        return dialog.isShowing();
    }

    /**
     * 清除弱引用，释放资源
     */
    public void destroy() {
        // A showing dialog is dismissed before the references are cleared, also from the
        // Activity's onDestroy. Afterwards show and dismiss do nothing and isShowing returns
        // false, so a second destroy is harmless.
        Dialog dialog = mDialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mContextRef.clear();
        mDialogRef.clear();
        mClickListener = null;
    }

    /**
     * 私有构造方法，通过Builder创建
     *
     * @param context 上下文对象
     */
    private CustomDialog(Context context) {
        // The caller's context is kept weakly, so this object does not by itself keep the Activity
        // alive. initDialog must run before initView, because initView reads the Dialog that
        // initDialog stores.
        mContextRef = new WeakReference<>(context);
        initDialog();
        initView();
    }

    /**
     * 初始化对话框基本配置
     * 设置窗口样式、位置和大小
     */
    private void initDialog() {
        Context context = mContextRef.get();
        // Without a context, or for a finishing Activity, no Dialog is made, so mDialogRef stays
        // empty and build returns an instance that does nothing.
        if (context == null) {
            return;
        }

        if (context instanceof Activity && ((Activity) context).isFinishing()) {
            return;
        }

        // 加载布局文件
        View dialogView = LayoutInflater.from(context).inflate(R.layout.dialog_custom, null);
        Dialog dialog = new Dialog(context);
        // The no-title feature has to be requested before setContentView, because requesting a
        // window feature after content is added throws.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE); // 去除标题栏
        dialog.setContentView(dialogView);

        // 设置窗口属性
        Window window = dialog.getWindow();
        // The transparent window background lets the layout's own background set the visible
        // shape. Full width with wrap-content height makes the dialog span the screen horizontally
        // and only as tall as its content.
        if (window != null) {
            // 设置背景为透明
            window.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));

            // 设置对话框大小和位置
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER; // 居中显示
            params.width = WindowManager.LayoutParams.MATCH_PARENT; // 宽度铺满
            params.height = WindowManager.LayoutParams.WRAP_CONTENT; // 高度自适应
            window.setAttributes(params);
        }
        mDialogRef = new WeakReference<>(dialog);
    }

    /**
     * 初始化对话框视图元素
     * 获取标题、内容和按钮控件
     */
    private void initView() {
        Dialog dialog = mDialogRef.get();
        // Without a Dialog the four text views stay null; build checks for this case before it
        // uses them.
        if (dialog == null) {
            return;
        }

        // 获取视图控件
        tvTitle = dialog.findViewById(R.id.tv_dialog_title);
        // An id missing from dialog_custom leaves its field null, and build's setText call on that
        // field then fails.
        tvContent = dialog.findViewById(R.id.tv_dialog_content);
        tvCancel = dialog.findViewById(R.id.tv_dialog_cancel);
        tvConfirm = dialog.findViewById(R.id.tv_dialog_confirm);
    }

    /**
     * 初始化点击事件
     * 为取消和确认按钮设置点击事件处理
     */
    private void initClickEvent() {
        // 取消按钮点击事件
        tvCancel.setOnClickListener(v -> {
            // Both buttons close the dialog first and then call the listener, so the listener runs
            // with the window already dismissed. A listener cleared by destroy is skipped.
            dismiss();
            if (mClickListener != null) {
                mClickListener.onCancelClick();
            }
        });

        // 确认按钮点击事件
        tvConfirm.setOnClickListener(v -> {
            dismiss();
            if (mClickListener != null) {
                mClickListener.onConfirmClick();
            }
        });
    }

    /**
     * 构建器类，用于创建CustomDialog实例
     * 提供链式调用方式配置对话框属性
     */
    public static class Builder {
        private final Context mContext;
        /**
         * These defaults apply to anything left unset: the texts below, an empty message and a
         * cancelable dialog.
         */
        private String mTitle = "提示";
        private String mContent = "";
        private String mCancelText = "取消";
        private String mConfirmText = "确定";
        /**
         * Each colour is parsed from a hex string into an ARGB int, the form setTextColor takes;
         * the colour setters take ARGB ints directly.
         */
        private int mCancelTextColor = Color.parseColor("#666666");
        private int mConfirmTextColor = Color.parseColor("#ffffff");
        private OnDialogClickListener mClickListener;
        private boolean mCancelable = true;

        /**
         * 构造方法
         *
         * @param context 上下文对象
         */
        public Builder(@NonNull Context context) {
            mContext = context;
        }

        /**
         * 设置对话框标题
         *
         * @param title 标题文本
         * @return Builder实例，支持链式调用
         */
        public Builder setTitle(String title) {
            mTitle = title;
            return this;
        }

        /**
         * 设置对话框内容
         *
         * @param content 内容文本
         * @return Builder实例，支持链式调用
         */
        public Builder setContent(String content) {
            mContent = content;
            return this;
        }

        /**
         * 设置取消按钮文本
         *
         * @param text 取消按钮文本
         * @return Builder实例，支持链式调用
         */
        public Builder setCancelText(String text) {
            mCancelText = text;
            return this;
        }

        /**
         * 设置确认按钮文本
         *
         * @param text 确认按钮文本
         * @return Builder实例，支持链式调用
         */
        public Builder setConfirmText(String text) {
            mConfirmText = text;
            return this;
        }

        /**
         * 设置取消按钮文本颜色
         *
         * @param color 颜色值
         * @return Builder实例，支持链式调用
         */
        public Builder setCancelTextColor(@ColorInt int color) {
            mCancelTextColor = color;
            return this;
        }

        /**
         * 设置确认按钮文本颜色
         *
         * @param color 颜色值
         * @return Builder实例，支持链式调用
         */
        public Builder setConfirmTextColor(@ColorInt int color) {
            mConfirmTextColor = color;
            return this;
        }

        /**
         * 设置点击事件监听器
         *
         * @param listener 点击事件监听器
         * @return Builder实例，支持链式调用
         */
        public Builder setOnDialogClickListener(OnDialogClickListener listener) {
            mClickListener = listener;
            return this;
        }

        /**
         * 设置对话框是否可取消
         * 控制是否可以通过返回键或点击外部取消对话框
         *
         * @param cancelable 是否可取消
         * @return Builder实例，支持链式调用
         */
        public Builder setCancelable(boolean cancelable) {
            // One flag drives both back-key cancelling and cancelling on an outside touch in
            // build().
            this.mCancelable = cancelable;
            return this;
        }

        /**
         * 构建CustomDialog实例
         * 根据Builder中设置的参数创建并配置对话框
         *
         * @return CustomDialog实例
         */
        public CustomDialog build() {
            CustomDialog customDialog = new CustomDialog(mContext);
            // No Dialog was created for a finishing Activity; the instance then does nothing.
            if (customDialog.mDialogRef.get() == null) {
                return customDialog;
            }
            // The text views are set here because a Dialog exists, so initView has already looked
            // them up on that same Dialog.
            customDialog.tvTitle.setText(mTitle);
            customDialog.tvContent.setText(mContent);
            customDialog.tvCancel.setText(mCancelText);
            customDialog.tvConfirm.setText(mConfirmText);
            customDialog.tvCancel.setTextColor(mCancelTextColor);
            customDialog.tvConfirm.setTextColor(mConfirmTextColor);
            customDialog.mClickListener = mClickListener;

            // 获取底层Dialog并设置是否可取消
            Dialog dialog = customDialog.mDialogRef.get();
            if (dialog != null) {
                dialog.setCancelable(mCancelable);
                // 设置点击外部是否可取消
                dialog.setCanceledOnTouchOutside(mCancelable);
            }

            // Click handlers are attached last, on the path where the buttons exist. They read
            // mClickListener when clicked, not when attached.
            customDialog.initClickEvent();
            return customDialog;
        }
    }

    /**
     * 对话框点击事件监听器接口
     * 提供取消和确认按钮的点击回调
     */
    public interface OnDialogClickListener {
        /**
         * 取消按钮点击回调
         * 当用户点击取消按钮时调用
         */
        void onCancelClick();

        /**
         * 确认按钮点击回调
         * 当用户点击确认按钮时调用
         */
        void onConfirmClick();
    }
}
