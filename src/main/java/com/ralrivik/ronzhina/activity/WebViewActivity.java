package com.ralrivik.ronzhina.activity;

import android.Manifest;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.content.ContextCompat;

import com.hjq.permissions.OnPermissionCallback;
import com.hjq.permissions.XXPermissions;
import com.hjq.permissions.permission.PermissionLists;
import com.hjq.permissions.permission.base.IPermission;
import com.ralrivik.ronzhina.dialog.CustomDialog;
import com.ralrivik.ronzhina.utils.SPUtils;
import com.ralrivik.ronzhina.view.CustomWebView;

import java.util.List;

/**
 * WebViewActivity
 *
 * <p>
 * 处理WebView相关操作的 Activity
 * 实现 WebViewCallback 接口，处理自定义 WebView 的回调事件
 */
public class WebViewActivity extends AppCompatActivity implements CustomWebView.WebViewCallback {

    // 文件选择请求码，用于打开文件选择器
    public static final int FILE_CHOOSER_REQUEST_CODE = 1002;

    // WebView 实例，自定义的 WebView 类
    public CustomWebView webView;

    // 权限请求对话框实例
    public CustomDialog permissionDialog;

    // 记录上一次按下返回键的时间，用于双击退出功能
    public long lastBackPressTime = 0;

    /**
     * 检查指定权限数组中的所有权限是否已被授予
     *
     * @param permissions 权限数组（如 Manifest.permission.CAMERA）
     * @return true 表示所有权限均已授予
     */
    public final boolean hasPermissions(String[] permissions) {
        // Stops at the first permission not granted; an empty array returns true because the loop
        // never runs.
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(this, permission)
                    != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 根据 Android 版本返回必要的权限数组
     *
     * @return 权限数组
     */
    public final String[] getRequiredPermissions() {
        // API 33 (TIRAMISU) and above list CAMERA only; lower levels also list
        // READ_EXTERNAL_STORAGE.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            return new String[]{Manifest.permission.CAMERA};
        } else {
            return new String[]{
                    Manifest.permission.CAMERA,
                    Manifest.permission.READ_EXTERNAL_STORAGE
            };
        }
    }

    /**
     * 打开系统图片选择界面
     */
    public final void openImagePicker() {
        // The result returns under FILE_CHOOSER_REQUEST_CODE, the same code
        // onStartFileChooserIntent uses, so onActivityResult handles both the same way.
        Intent intent = new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
        intent.setType("image/*");
        startActivityForResult(intent, FILE_CHOOSER_REQUEST_CODE);
    }

    /**
     * 处理 Activity 的结果回调
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled result with no data intent clears the pending file callback for any request
        // code, so the page is not left waiting for a file. A successful one with no data, such as
        // a camera capture written to its output location, goes on to handleActivityResult.
        if (data == null && resultCode != RESULT_OK) {
            webView.dissFilePathCallback();
            return;
        }
        // Other results with other request codes are ignored.
        if (requestCode == FILE_CHOOSER_REQUEST_CODE) {
            webView.handleActivityResult(resultCode, data);
        }
    }

    /**
     * 定义静态方法 start，用于启动 WebViewActivity 并传递 URL 参数
     *
     * @param activity 启动该活动的源 AppCompatActivity 实例
     * @param url      要在 WebView 中加载的网页 URL
     */
    public static void start(AppCompatActivity activity, String url) {
        // 创建启动 WebViewActivity 的意图
        Intent intent = new Intent(activity, WebViewActivity.class);

        // 将 URL 通过 Intent 的 extra 数据传递给目标 Activity
        intent.putExtra("url", url);
        // The URL travels in the "url" extra, and onCreate reads that same key back.
        activity.startActivity(intent);
    }

    /**
     * Activity 创建时调用的方法，初始化 WebView 并设置内容视图
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The view is created and set before the callback, and the callback is set before loadUrl,
        // so events from the first load already reach this activity.
        webView = new CustomWebView(this);

        // 将自定义的 WebView 设置为内容视图
        setContentView(webView);

        // 设置 WebView 回调，当前 Activity 实现了 WebViewCallback 接口
        webView.setWebViewCallback(this);

        // 从 Intent 中获取要加载的 URL 参数
        String url = getIntent().getStringExtra("url");

        // 使 WebView 加载指定的 URL
        webView.loadUrl(url);
    }

    /**
     * 当需要跳转到系统浏览器时的回调方法
     *
     * @param url 要在系统浏览器中打开的 URL 地址
     */
    @Override
    public void onNeedJumpBrowser(String url) {
        // The raw URL is parsed and passed to whichever app handles ACTION_VIEW for it; when no
        // app handles its scheme, the page stays as it is.
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        try {
            startActivity(intent);
        } catch (ActivityNotFoundException e) {
            // 没有可处理该链接的应用
        }
    }

    /**
     * 需要打开文件选择器的回调方法
     */
    @Override
    public void onNeedOpenFileChooser() {
        // 根据系统版本选择权限类型
        IPermission permissionGroup;
        // API 33 (TIRAMISU) is the cut-over, as in getRequiredPermissions; the same
        // permissionGroup is used for both the check and the request below.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            permissionGroup= PermissionLists.getReadMediaImagesPermission();
        } else {
            permissionGroup= PermissionLists.getReadExternalStoragePermission();
        }

        // If the permission is already granted, the picker opens with no dialog. Otherwise the
        // explanation dialog comes first, and the system request only starts after confirm.
        if (XXPermissions.isGrantedPermission(this, permissionGroup)) {
            openImagePicker();
        } else {
            // 创建自定义权限对话框
            permissionDialog = new CustomDialog.Builder(this)
                    .setTitle("提示") // 对话框标题
                    .setContent("需要申请相册访问权限，用于上传用户头像") // 对话框内容
                    .setCancelText("取消") // 取消按钮文字
                    .setConfirmText("同意") // 确认按钮文字
                    .setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
                        // CustomDialog has already dismissed itself before this runs; clearing the
                        // file callback is what lets the page's chooser finish as cancelled.
                        @Override
                        public void onCancelClick() {
                            // 用户点击取消按钮时
                            permissionDialog.dismiss(); // 隐藏对话框
                            webView.dissFilePathCallback(); // 清理文件选择回调
                        }

                        /**
                         * 确认按钮点击回调
                         * 当用户点击对话框的确认按钮时调用此方法
                         */
                        @Override
                        public void onConfirmClick() {
                            // 使用 XXPermissions 请求指定权限组
                            XXPermissions.with(WebViewActivity.this)  // 获取 XXPermissions 实例
                                    .permission(permissionGroup)  // 设置要请求的权限
                                    .request(new OnPermissionCallback() {  // 设置权限请求结果回调
                                        /**
                                         * 权限请求结果回调
                                         * @param granted            成功授予的权限列表
                                         * @param deniedForever      被永久拒绝的权限列表
                                         */
                                        @Override
                                        public void onResult(@NonNull List<IPermission> granted,
                                                             @NonNull List<IPermission> deniedForever) {
                                            // 检查是否有被永久拒绝的权限
                                            if (!deniedForever.isEmpty()) {
                                                // 如果有权限被永久拒绝，提示用户手动在设置中授予权限
                                                XXPermissions.startPermissionActivity(
                                                        WebViewActivity.this,  // Activity 上下文
                                                        deniedForever     // 被永久拒绝的权限列表
                                                );
                                                // 使用 Toast 显示提示信息
                                                Toast.makeText(WebViewActivity.this,
                                                        "被永久拒绝授权，请手动授予文件权限",
                                                        Toast.LENGTH_SHORT).show();
                                                // 清理文件路径回调，通知 WebView 选择被取消
                                                webView.dissFilePathCallback();
                                            } else {
                                                // 所有请求的权限都已授予，启动图片选择器
                                                openImagePicker(); // 启动图片选择器
                                            }
                                        }
                                    });
                        }
                    }).build();
            // 显示权限申请对话框
            permissionDialog.show();
        }
    }

    /**
     * Load progress is not shown.
     */
    @Override
    public void onLoadProgress(int progress) {

    }

    @Override
    public void onLoadError(int statusCode, String description, String failingUrl) {
        // Only the description is shown; statusCode and failingUrl are unused.
        Toast.makeText(this, "加载失败：" + description, Toast.LENGTH_SHORT).show();
    }

    /**
     * Reloads by starting a new instance with the URL stored through SPUtils and then finishing
     * this one. The work runs on the UI thread whichever thread calls this.
     */
    @Override
    public void onStarActivityWeb()  {
        // 确保 UI 操作在主线程并完成关闭
        runOnUiThread(() -> {
            // 读取本地保存的 URL
            String currentUrl = SPUtils.getKeyUrl(this);

            // 创建新的 Intent 启动同一个 Activity
            Intent intent = new Intent(WebViewActivity.this, WebViewActivity.class);
            intent.putExtra("url", currentUrl); // 传递 URL 参数
            startActivity(intent);
            // finish comes after startActivity, so the new instance replaces this one.
            finish(); // 关闭原界面
        });
    }

    @Override
    public void onStarPrivacyActivity(String title) {
        // Runs on the UI thread whichever thread calls this; PrivacyActivity reads the "title"
        // extra.
        runOnUiThread(() -> {
            Intent intent = new Intent(WebViewActivity.this, PrivacyActivity.class);
            intent.putExtra("title", title);
            startActivity(intent);
        });
    }

    @Override
    public void onJsAlert(String message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void goBack() {
        // WebView history is used first; the double-press exit applies only when there is nothing
        // to go back to. The null check covers calls after onDestroy has cleared webView.
        runOnUiThread(() -> {
            // 检查返回时 WebView 是否还存在
            if (webView != null) {
                if (webView.canGoBack()) {
                    webView.goBack(); // 如果 WebView 可以后退，则执行 WebView 的后退操作
                } else {
                    // 双击退出功能
                    long currentTime = System.currentTimeMillis();
                    // 如果距离上次按下返回键时间超过2秒
                    if (currentTime - lastBackPressTime > 2000) {
                        // Presses more than 2000 ms apart only show the hint and reset the timer.
                        // For example, presses at t=0 and t=1500 exit, and so does a gap of
                        // exactly 2000. Presses at t=0 and t=2500 each show the hint.
                        Toast.makeText(this, "再按一次退出程序", Toast.LENGTH_SHORT).show();
                        lastBackPressTime = currentTime;
                    } else {
                        // System.exit ends the whole process, not just this activity.
                        System.exit(0);
                    }
                }
            }
        });
    }

    @Override
    public void onStartFileChooserIntent(Intent intentChooser, Uri fileUri) {
        // fileUri is not used here; the result arrives in onActivityResult under
        // FILE_CHOOSER_REQUEST_CODE.
        startActivityForResult(intentChooser, FILE_CHOOSER_REQUEST_CODE);
    }


    @Override
    public void onResume() {
        super.onResume();
        // webView is null once onDestroy has run, so every lifecycle call checks it first.
        if (webView != null) {
            webView.onResume();
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        if (webView != null) {
            webView.onPause();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (webView != null) {
            webView.onDestroy();
            // Clearing the field makes later callbacks such as goBack skip the destroyed view.
            webView = null;
        }
        // permissionDialog exists only if the permission was missing when a chooser was requested.
        if (permissionDialog != null) {
            permissionDialog.destroy();
        }
    }
}
