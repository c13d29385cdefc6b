/*
 * Shows a loading dialog that cannot be cancelled, with a transparent background and centred,
 * through one shared instance bound to one Context. getInstance builds a new instance whenever the
 * Context passed differs from the one held, and each instance keeps its Context and Dialog only
 * through weak references. show rebuilds the Dialog if its reference has been cleared and does
 * nothing for a finishing Activity; dismiss hides it, and destroy also drops the shared instance.
 */
package com.ralrivik.ronzhina.view;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;

import com.ralrivik.ronzhina.R;

import java.lang.ref.WeakReference;

public class LoadingDialog {
    // 使用WeakReference避免Context和Dialog导致的内存泄漏
    private WeakReference<Context> mContextRef;
    /**
     * Starts as an empty reference, so mDialogRef.get() returns null rather than throwing when
     * initDialog has returned early.
     */
    private WeakReference<Dialog> mDialogRef = new WeakReference<>(null);

    // 单例实例
    private static volatile LoadingDialog sInstance;

    // 私有构造方法
    private LoadingDialog(@NonNull Context context) {
        this.mContextRef = new WeakReference<>(context);
        initDialog();
    }

    // 获取单例实例（双重检查锁定），换了Context时重新创建
    public static LoadingDialog getInstance(@NonNull Context context) {
        // Contexts are compared by identity: a call from another Activity replaces the instance,
        // and the old instance's dialog is not dismissed here.
        if (sInstance == null || sInstance.mContextRef.get() != context) {
            synchronized (LoadingDialog.class) {
                // Checked again under the lock so that two threads racing past the first check
                // build only one instance.
                if (sInstance == null || sInstance.mContextRef.get() != context) {
                    sInstance = new LoadingDialog(context);
                }
            }
        }
        return sInstance;
    }

    // 初始化Dialog
    private void initDialog() {
        Context context = mContextRef.get();
        // No dialog is built for a collected Context or a finishing Activity, leaving mDialogRef
        // empty; show() tries again later.
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        // 加载布局
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_loading, null);
        Dialog dialog = new Dialog(context);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(view);

        // 配置Dialog
        dialog.setCancelable(false);
        // Neither the back key nor an outside tap closes it until setCancelable(true) is called.
        dialog.setCanceledOnTouchOutside(false);
        Window window = dialog.getWindow();
        if (window != null) {
            // A transparent window background, so only the layout's own drawing shows.
            window.setBackgroundDrawable(ContextCompat.getDrawable(context, android.R.color.transparent));
            WindowManager.LayoutParams params = window.getAttributes();
            params.gravity = Gravity.CENTER;
            params.width = WindowManager.LayoutParams.WRAP_CONTENT;
            params.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(params);
        }

        // Held only weakly; if the Dialog is collected, show() rebuilds it from the stored
        // Context.
        mDialogRef = new WeakReference<>(dialog);
    }

    // 手动销毁（避免内存泄漏）
    public void destroy() {
        Dialog dialog = mDialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
        mContextRef.clear();
        mDialogRef.clear();
        // Clearing the shared instance makes the next getInstance build a new one, even for the
        // same Context.
        sInstance = null;
    }

    // 隐藏Dialog
    public void dismiss() {
        Dialog dialog = mDialogRef.get();
        if (dialog != null && dialog.isShowing()) {
            Context context = mContextRef.get();
            // Skips dismissing on a destroyed Activity, whose window is already gone.
            if (context instanceof Activity && ((Activity) context).isDestroyed()) {
                return;
            }
            dialog.dismiss();
        }
    }

    // 判断是否显示中
    public boolean isShowing() {
        Dialog dialog = mDialogRef.get();
        return dialog != null && dialog.isShowing();
    }

    // 设置是否可取消
    public void setCancelable(boolean flag) {
        Dialog dialog = mDialogRef.get();
        if (dialog != null) {
            dialog.setCancelable(flag);
            // The back key and outside touches follow the same flag.
            dialog.setCanceledOnTouchOutside(flag);
        }
    }

    // 基础显示方法（默认提示文字）
    public void show() {
        show("加载中...");
    }

    // 带自定义提示文字的显示方法
    public void show(String msg) {
        Context context = mContextRef.get();
        Dialog dialog = mDialogRef.get();

        // 1. 检查Context有效性
        if (context == null || (context instanceof Activity && ((Activity) context).isFinishing())) {
            return;
        }

        // 2. 防止Dialog为null（可能Context已被回收）
        if (dialog == null) {
            // Rebuilds from the held Context, which was checked just above.
            initDialog();
            dialog = mDialogRef.get();
            if (dialog == null) {
                return; // 初始化失败
            }
        }

        // 3. 避免重复显示
        if (dialog.isShowing()) {
            // A second show while visible keeps the first message.
            return;
        }

        // 4. 设置提示文字（确保控件存在）
        TextView tvText = dialog.findViewById(R.id.tv_loading_text);
        // A null message leaves the text the layout already shows.
        if (tvText != null && msg != null) {
            tvText.setText(msg);
        }

        // 5. 显示Dialog
        dialog.show();
    }
}
