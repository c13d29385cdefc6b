/*
 * A WebView subclass that sets up its settings in init and then sends page events to one
 * WebViewCallback supplied by the host. Its WebViewClient turns download-looking URLs over to the
 * callback, its WebChromeClient forwards progress, alerts and file-chooser requests, and a
 * JavaScript object named "Android" lets page script read the stored JSON and ask the host to open
 * screens. The file chooser spans two calls: onShowFileChooser keeps the ValueCallback, and the
 * host later answers through handleActivityResult or dissFilePathCallback. The host should call
 * setWebViewCallback before pages load and onDestroy when finished.
 */
package com.ralrivik.ronzhina.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.net.Uri;
import android.net.http.SslError;
import android.os.Environment;
import android.util.AttributeSet;
import android.util.Log;
import android.view.KeyEvent;
import android.webkit.JavascriptInterface;
import android.webkit.JsResult;
import android.webkit.SslErrorHandler;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.ralrivik.ronzhina.httpbean.DataBean;
import com.ralrivik.ronzhina.utils.SPUtils;
import com.ralrivik.ronzhina.utils.SingletonDCL;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class CustomWebView extends WebView {
    /**
     * Matched as suffixes of the whole lower-cased URL, so anything after the extension, such as a
     * query string, stops a match here.
     */
    private static final String[] DOWNLOAD_EXTS = {".apk", ".zip", ".rar", ".pdf",
            ".doc", ".docx", ".xls", ".xlsx", ".mp4", ".mp3"};
    /**
     * Read in onReceivedSslError; while false, any SSL error cancels the load.
     */
    private boolean mIgnoreSslCert = false;
    /**
     * While true, handleUrlLoading stops in-page navigation to download URLs and hands them to the
     * callback.
     */
    private boolean mJumpBrowserForDownload = true;

    /**
     * Set by onShowFileChooser and reset to null once handleActivityResult has delivered a result.
     */
    private ValueCallback<Uri[]> mFilePathCallback;
    /**
     * When non-null and the result is RESULT_OK, handleActivityResult offers this path as the
     * chosen file unless the Intent carries its own URI.
     */
    private String mCameraPhotoPath;
    /**
     * Several paths check it for null, but onKeyDown and the JavaScript methods call it directly,
     * so it must be set before those can run.
     */
    private WebViewCallback mCallback;

    // 构造方法（通过app上下文初始化）
    public CustomWebView(@NonNull Context context) {
        // Every constructor passes the application context up, so getContext() in this class
        // returns that context rather than an Activity.
        super(getFixedContext(context));
        init();
    }

    public CustomWebView(@NonNull Context context, @Nullable AttributeSet attrs) {
        super(getFixedContext(context), attrs);
        init();
    }

    public CustomWebView(@NonNull Context context, @Nullable AttributeSet attrs, int defStyleAttr) {
        super(getFixedContext(context), attrs, defStyleAttr);
        init();
    }

    // 确保context为app上下文
    private static Context getFixedContext(Context context) {
        return context.getApplicationContext();
    }

    // 创建相机临时文件
    private File createCameraTempFile() {
        try {
            // The timestamp is in yyyyMMdd_HHmmss form; createTempFile adds random characters
            // after this prefix, so two calls in the same second still get distinct files.
            @SuppressLint("SimpleDateFormat") String timeStamp = new SimpleDateFormat("yyyyMMdd_HHmmss", Locale.CHINA).format(new Date());
            String fileName = "IMG_" + timeStamp + "_";
            // Created in the app-specific Pictures folder; if getExternalFilesDir returns null,
            // createTempFile falls back to the system temp directory.
            return File.createTempFile(fileName, ".jpg",
                    getContext().getExternalFilesDir(Environment.DIRECTORY_PICTURES));
        } catch (IOException e) {
            Log.i(TAG, "创建相机临时文件失败：" + e.getMessage());
            // Callers get null when the file cannot be created.
            return null;
        }
    }

    private static final String TAG = "CustomWebView";

    // 初始化WebView配置
    @SuppressLint("SetJavaScriptEnabled")
    private void init() {
        // 配置WebSettings
        WebSettings settings = getSettings();

        // 启用JavaScript
        settings.setJavaScriptEnabled(true);
        // Lets script call window.open without a user gesture.
        settings.setJavaScriptCanOpenWindowsAutomatically(true);

        // 文件操作权限
        settings.setAllowFileAccess(true);
        // file: URLs can still be loaded, but script in them may not read other files or any other
        // origin.
        settings.setAllowFileAccessFromFileURLs(false);
        settings.setAllowUniversalAccessFromFileURLs(false);

        // 缓存与存储
        settings.setDomStorageEnabled(true);

        // 缩放控制
        settings.setSupportZoom(true);
        // Pinch zoom stays active while the on-screen zoom buttons are hidden.
        settings.setBuiltInZoomControls(true);
        settings.setDisplayZoomControls(false);
        // Together these honour the page's viewport meta tag and start zoomed out to fit the page
        // width.
        settings.setUseWideViewPort(true);
        settings.setLoadWithOverviewMode(true);

        // Remote debugging of page content is enabled only when the app's manifest marks it
        // debuggable.
        WebView.setWebContentsDebuggingEnabled(
                (getContext().getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);

        // 添加js注入
        addJavascriptInterface(new MyJavascriptInterface(), "Android");

        // 其他优化配置
        settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        // Both clients are installed once per construction; onDestroy later swaps them for plain
        // ones.
        initWebViewClient();
        initWebChromeClient();

        // 禁用长按
        setOnLongClickListener(v -> true);
    }

    public class MyJavascriptInterface {

        @JavascriptInterface
        public String getHomeConfig() {
            // Gives the page the string last saved by SPUtils.setKeyJson, or "" if none was saved.
            return SPUtils.getKeyJson(getContext());
        }

        @JavascriptInterface
        public void handleCarouselSlot(String url) {
            // Only this exact string triggers the lookup; any other argument does nothing.
            if (url.equals("handleDisbale")) {
                // The bean and channel come from SingletonDCL; the channel name chooses which
                // index getter of the bean supplies the URL, and an unrecognised channel leaves it
                // as "".
                DataBean.RecordBean.TitleNameBean recordBean = SingletonDCL.getInstance().getRecordBean();
                String channelUrl = "";
                String channel = SingletonDCL.getInstance().getChannel();
                if (channel.equals("xiaomi")) {
                    channelUrl = recordBean.getIndexM();
                } else if (channel.equals("huawei")) {
                    channelUrl = recordBean.getIndexH();
                } else if (channel.equals("baidu")) {
                    channelUrl = recordBean.getIndexB();
                } else if (channel.equals("oppo")) {
                    channelUrl = recordBean.getIndexO();
                } else if (channel.equals("vivo")) {
                    channelUrl = recordBean.getIndexV();
                } else if (channel.equals("yingyongbao")) {
                    channelUrl = recordBean.getIndexY();
                } else if (channel.equals("360")) {
                    channelUrl = recordBean.getIndexS();
                } else if (channel.equals("rongyao")) {
                    channelUrl = recordBean.getIndexR();
                } else {
                    channelUrl = "";
                }
                // An empty or relative value does nothing; a value starting with "http" first
                // stores the web flag as true, so that flag is already saved when the host starts
                // the web screen.
                if (channelUrl.startsWith("http") || channelUrl.startsWith("https")) {
                    SPUtils.setKeyWeb(getContext(), true);
                    mCallback.onStarActivityWeb();
                }

            }
        }

        @JavascriptInterface
        public void privacyDialog(String content) {
            // Passes the page's text straight to the host to open the privacy screen.
            mCallback.onStarPrivacyActivity(content);
        }
    }

    // 初始化WebViewClient
    private void initWebViewClient() {
        setWebViewClient(new WebViewClient() {
            // 加载错误
            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                if (mCallback != null) {
                    // Forwards the failure to the host only when a callback is set; the page
                    // itself is left as WebView shows it.
                    mCallback.onLoadError(errorCode, description, failingUrl);
                }
            }

            // SSL错误
            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                // proceed() loads the page despite the certificate error, while cancel() aborts
                // that load.
                if (mIgnoreSslCert) {
                    handler.proceed();
                    Log.i(TAG, "忽略SSL证书错误：" + error.getPrimaryError());
                } else {
                    handler.cancel();
                }
            }

            // 拦截URL
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
                // The newer request-based overload and the older string overload both go through
                // handleUrlLoading, so both give the same result.
                String url = request.getUrl().toString();
                return handleUrlLoading(url);
            }

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                return handleUrlLoading(url);
            }

            private boolean handleUrlLoading(String url) {
                // 下载链接处理
                if (mJumpBrowserForDownload && isDownloadUrl(url)) {
                    if (mCallback != null) {
                        mCallback.onNeedJumpBrowser(url);
                    }
                    // Returning true stops the WebView loading the URL itself; with no callback
                    // set the tap simply does nothing.
                    return true;
                }
                // false lets the WebView load every other URL in place.
                return false;
            }
        });
    }

    // 初始化WebChromeClient
    private void initWebChromeClient() {
        setWebChromeClient(new WebChromeClient() {
            // 进度变化
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
                if (mCallback != null) {
                    mCallback.onLoadProgress(newProgress);
                }
            }

            // JS Alert弹窗
            @Override
            public boolean onJsAlert(WebView view, String url, String message, JsResult result) {
                if (mCallback != null) {
                    mCallback.onJsAlert(message);
                }
                // confirm() must be called so the page's alert() returns; returning true
                // suppresses WebView's own dialog.
                result.confirm();
                return true;
            }

            // 文件选择
            @Override
            public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> filePathCallback,
                                             FileChooserParams fileChooserParams) {
                // Replaces any earlier callback without answering it.
                mFilePathCallback = filePathCallback;

                if (mCallback != null) {
                    mCallback.onNeedOpenFileChooser();
                }
                // true tells WebView the app will answer later through the stored callback.
                return true;
            }
        });
    }

    // 处理文件选择回调
    public void handleActivityResult(int resultCode, Intent data) {
        // Stays null, which WebView treats as a cancelled choice, unless one of the checks below
        // sets it.
        Uri[] results = null;
        if (mCameraPhotoPath != null && resultCode == Activity.RESULT_OK) {
            results = new Uri[]{Uri.parse(mCameraPhotoPath)};
        }
        // Checked after the camera path, so it wins: with RESULT_OK, a camera path and a picked
        // URI all present, only the picked URI is returned.
        if (data != null && resultCode == Activity.RESULT_OK) {
            Uri uri = data.getData();
            if (uri != null) {
                results = new Uri[]{uri};
            }
        }

        // Assumes onShowFileChooser has stored a callback before this is called.
        mFilePathCallback.onReceiveValue(results);
        mFilePathCallback = null;
        mCameraPhotoPath = null;
    }

    // 取消文件选择回调
    public void dissFilePathCallback() {
        if (mFilePathCallback != null) {
            // Sends null so the page sees the chooser as cancelled; the stored callback is not
            // cleared here.
            mFilePathCallback.onReceiveValue(null);
        }
    }

    // 判断是否为下载链接
    private boolean isDownloadUrl(String url) {
        // 1. 文件扩展名判断
        for (String ext : DOWNLOAD_EXTS) {
            // For example, ".../APP.APK" matches because the URL is lower-cased before the suffix
            // test.
            if (url.toLowerCase().endsWith(ext)) {
                return true;
            }
        }

        // 2. URL路径包含明确下载标识
        if (url.contains("download") || url.contains("attachment") || url.contains("file=")) {
            return true;
        }

        return false;
    }

    // 恢复WebView
    @Override
    public void onResume() {
        super.onResume();
        // resumeTimers and pauseTimers act on every WebView in the process, not only this one.
        resumeTimers();
    }

    // 暂停WebView
    @Override
    public void onPause() {
        super.onPause();
        pauseTimers();
    }

    // 销毁WebView
    public void onDestroy() {
        // Blanking the page and stopping loads, then swapping in plain clients, stops further
        // callbacks into the host before destroy().
        loadDataWithBaseURL(null, "", "text/html", "utf-8", null);
        stopLoading();
        setWebViewClient(new WebViewClient());
        setWebChromeClient(new WebChromeClient());
        clearHistory();
        clearCache(true);
        removeAllViews();
        // destroy() comes last; the view must not be used afterwards.
        destroy();
    }

    // 处理返回键
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // Every back press is consumed and handed to the host; this view never checks
            // canGoBack itself.
            mCallback.goBack();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    // 设置SSL忽略
    public void setIgnoreSslCert(boolean ignore) {
        this.mIgnoreSslCert = ignore;
    }

    // 设置跳转到浏览器下载
    public void setJumpBrowserForDownload(boolean jump) {
        this.mJumpBrowserForDownload = jump;
    }

    // 设置回调
    public void setWebViewCallback(WebViewCallback callback) {
        this.mCallback = callback;
    }

    // 回调接口
    public interface WebViewCallback {
        // 加载进度变化
        void onLoadProgress(int progress);

        // 加载错误
        void onLoadError(int errorCode, String description, String failingUrl);

        // JS Alert
        void onJsAlert(String message);

        // 需要打开文件选择器
        void onNeedOpenFileChooser();

        void onStartFileChooserIntent(Intent intent, Uri cameraImageUri);

        // 需要跳转到浏览器（下载）
        void onNeedJumpBrowser(String url);

        /**
         * Called on every back key press in place of WebView's default handling.
         */
        void goBack();

        /**
         * Called from page script through handleCarouselSlot, after the web flag has been saved.
         */
        void onStarActivityWeb();

        void onStarPrivacyActivity(String message);

    }
}
