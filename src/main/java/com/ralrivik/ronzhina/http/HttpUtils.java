package com.ralrivik.ronzhina.http;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.io.IOException;
import java.net.ConnectException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okhttp3.logging.HttpLoggingInterceptor;

/**
 * HTTP请求工具类，基于OkHttp3+Gson实现，支持GET/POST请求
 * 支持单次请求的自定义请求头
 */
public class HttpUtils {
    /** 连接超时时间（秒） */
    public static final int TIMEOUT_SECONDS = 15;
    /** 单例实例（线程安全） */
    public static volatile HttpUtils instance;
    /** OkHttp客户端 */
    public final OkHttpClient client;
    /** JSON解析工具 */
    public final Gson gson;
    /** 主线程Handler，用于回调切换线程 */
    public final Handler mainHandler;
    /** JSON请求媒体类型 */
    public static final MediaType JSON_MEDIA_TYPE = MediaType.parse("application/json; charset=utf-8");

    // ==================== 初始化与单例 ====================

    /** 构造函数：初始化OkHttp客户端（支持日志、超时） */
    public HttpUtils() {
        // 日志拦截器（只输出请求行与响应状态）
        HttpLoggingInterceptor logInterceptor = new HttpLoggingInterceptor();
        // BASIC level logs only the request line and the response status, so headers such as
        // keys and tokens, and request and response bodies, stay out of the log.
        logInterceptor.setLevel(HttpLoggingInterceptor.Level.BASIC);

        // 配置OkHttp客户端（拦截器、超时时间、失败重试）
        client = new OkHttpClient.Builder()
                .connectTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .readTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .writeTimeout(TIMEOUT_SECONDS, TimeUnit.SECONDS)
                .addInterceptor(logInterceptor)
                .retryOnConnectionFailure(true)
                .build();

        // One Gson instance is shared by all entity callbacks. Fields are matched to JSON keys by
        // their Java names unless annotated.
        gson = new Gson();
        // Bound to the main looper, so every onSuccess and onError on both callback types runs on
        // the UI thread, never on OkHttp's worker threads.
        mainHandler = new Handler(Looper.getMainLooper());
    }

    /** 获取单例实例（线程安全） */
    public static HttpUtils getInstance() {
        // Double-checked locking. The field is volatile, so a thread that skips the lock still
        // sees a fully built instance. The second check stops two threads that both saw null from
        // each building a client.
        if (instance == null) {
            synchronized (HttpUtils.class) {
                if (instance == null) {
                    instance = new HttpUtils();
                }
            }
        }
        // The constructor is public, so only callers going through this method share this client,
        // its pool and its dispatcher.
        return instance;
    }

    // ==================== 构建请求 ====================
    /**
     * 构建基础请求对象（适配前置请求头）
     * @param url 请求地址
     * @param method 请求方法（GET/POST）
     * @param requestBody 请求体（GET请求传null）
     * @param preHeaders 单次请求的前置自定义请求头（可为null，追加在公共请求头之后）
     * @return 构建完成的Request对象
     */
    public final Request buildRequest(String url, String method, RequestBody requestBody, Map<String, String> preHeaders) {
        // Request.Builder.url throws IllegalArgumentException for a malformed or non-http(s) URL.
        // This happens on the calling thread, before anything is queued, so no callback fires.
        Request.Builder requestBuilder = new Request.Builder().url(url);

        // 1. 添加公共请求头
        requestBuilder.addHeader("Content-Type", "application/json").addHeader("User-Agent", "Android/HttpUtils");
        // 2. 添加当前请求独有的前置请求头
        if (preHeaders != null && !preHeaders.isEmpty()) {
            // addHeader appends rather than replaces. A Content-Type or User-Agent passed here is
            // sent as a second value next to the common one, not instead of it.
            for (Map.Entry<String, String> header : preHeaders.entrySet()) {
                requestBuilder.addHeader(header.getKey(), header.getValue());
            }
        }

        // 设置请求方法
        if ("POST".equalsIgnoreCase(method)) {
            // OkHttp rejects POST with a null body, so callers using POST must always pass a body.
            // The form builder passes an empty FormBody rather than null.
            requestBuilder.post(requestBody);
        } else if ("GET".equalsIgnoreCase(method)) {
            // Any method other than POST or GET falls through with no method set, and the builder
            // then defaults to GET.
            requestBuilder.get();
        }

        return requestBuilder.build();
    }

    // ==================== GET请求 ====================
    /**
     * GET请求，返回原始JSON字符串（支持前置请求头）
     * @param url 请求地址
     * @param preHeaders 单次请求的自定义请求头（如Authorization、版本号等）
     * @param callback 字符串结果回调
     */
    public void getStringWithHeaders(String url, Map<String, String> preHeaders, HttpStringCallback callback) {
        // GET passes a null body. buildRequest only calls get() for this method, so the body is
        // not used.
        final Request request = buildRequest(url, "GET", null, preHeaders);
        enqueue(request, callback);
    }

    /**
     * GET请求，直接返回实体类（支持前置请求头）
     * @param url 请求地址
     * @param preHeaders 单次请求的自定义请求头
     * @param clazz 实体类Class对象
     * @param callback 实体类结果回调
     */
    public <T> void getEntityWithHeaders(String url, Map<String, String> preHeaders, Class<T> clazz,
                                         HttpEntityCallback<T> callback) {
        final Request request = buildRequest(url, "GET", null, preHeaders);
        enqueueEntity(request, clazz, callback);
    }

    // ==================== POST请求（表单） ====================
    /**
     * POST表单请求，返回原始JSON字符串（支持前置请求头）
     * @param url 请求地址
     * @param formParams 表单参数
     * @param preHeaders 单次请求的自定义请求头
     * @param callback 字符串结果回调
     */
    public void postFormWithHeaders(String url, Map<String, String> formParams, Map<String, String> preHeaders,
                                    HttpStringCallback callback) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        // With null or empty formParams the form is still built and sent as an empty body, which
        // keeps POST valid.
        final Request request = buildRequest(url, "POST", formBodyBuilder.build(), preHeaders);
        enqueue(request, callback);
    }

    /**
     * POST表单请求，直接返回实体类（支持前置请求头）
     * @param url 请求地址
     * @param formParams 表单参数
     * @param preHeaders 单次请求的自定义请求头
     * @param clazz 实体类Class对象
     * @param callback 实体类结果回调
     */
    public <T> void postFormEntityWithHeaders(String url, Map<String, String> formParams,
                                              Map<String, String> preHeaders,
                                              Class<T> clazz, HttpEntityCallback<T> callback) {
        FormBody.Builder formBodyBuilder = new FormBody.Builder();
        if (formParams != null && !formParams.isEmpty()) {
            for (Map.Entry<String, String> entry : formParams.entrySet()) {
                formBodyBuilder.add(entry.getKey(), entry.getValue());
            }
        }

        final Request request = buildRequest(url, "POST", formBodyBuilder.build(), preHeaders);
        enqueueEntity(request, clazz, callback);
    }

    // ==================== POST请求（JSON） ====================
    /**
     * POST JSON请求，返回原始JSON字符串（支持前置请求头）
     * @param url 请求地址
     * @param json JSON格式的请求体
     * @param preHeaders 单次请求的自定义请求头
     * @param callback 字符串结果回调
     */
    public void postJsonWithHeaders(String url, String json, Map<String, String> preHeaders, HttpStringCallback callback) {
        // The JSON string is encoded as UTF-8, as JSON_MEDIA_TYPE declares.
        RequestBody requestBody = RequestBody.create(json, JSON_MEDIA_TYPE);
        final Request request = buildRequest(url, "POST", requestBody, preHeaders);
        enqueue(request, callback);
    }

    /**
     * POST JSON请求，直接返回实体类（支持前置请求头）
     * @param url 请求地址
     * @param json JSON格式的请求体
     * @param preHeaders 单次请求的自定义请求头
     * @param clazz 实体类Class对象
     * @param callback 实体类结果回调
     */
    public <T> void postJsonEntityWithHeaders(String url, String json, Map<String, String> preHeaders,
                                              Class<T> clazz, HttpEntityCallback<T> callback) {
        RequestBody requestBody = RequestBody.create(json, JSON_MEDIA_TYPE);
        final Request request = buildRequest(url, "POST", requestBody, preHeaders);
        enqueueEntity(request, clazz, callback);
    }

    // ==================== 请求入队（异步执行，同时处理回调切换线程） ====================
    /**
     * 提交请求到OkHttp异步队列（统一处理主线程切换）
     * @param request 构建好的Request对象
     * @param callback 字符串结果回调
     */
    public final void enqueue(Request request, HttpStringCallback callback) {
        // Queued on the client's dispatcher. Both OkHttp callbacks only hand work to mainHandler,
        // so the caller never blocks.
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // This covers connection errors, timeouts and calls cancelled through cancelAll;
                // each ends in onError.
                mainHandler.post(() -> handleFailure(callback, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // The response is handed over unread. Its body is read and closed later inside
                // handleResponse on the main thread.
                mainHandler.post(() -> handleResponse(callback, response));
            }

            // 内部方法：处理失败逻辑
            private void handleFailure(HttpStringCallback callback, IOException e) {
                // A null callback is allowed; failures are then dropped without notice.
                if (callback != null) callback.onError(getErrorMessage(e));
            }

            // 内部方法：处理成功逻辑
            private void handleResponse(HttpStringCallback callback, Response response) {
                try {
                    // Returning here still runs the finally block, so the body is closed even when
                    // nobody listens.
                    if (callback == null) return;

                    // isSuccessful means a status in 200..299. Any other code, such as 404 or 500,
                    // becomes an error message with code and reason, and its body is never read.
                    if (response.isSuccessful()) {
                        // 响应成功
                        String rawJson = response.body().string();
                        // string() reads the whole body into memory. It can be read only once.
                        callback.onSuccess(rawJson);
                    } else {
                        // HTTP状态码非2xx（如404、500）
                        callback.onError("请求失败：" + response.code() + " " + response.message());
                    }
                } catch (IOException e) {
                    callback.onError(getErrorMessage(e));
                } finally {
                    // 确保Response关闭，避免连接池泄露
                    if (response.body() != null) {
                        // Closing returns the connection to the pool. This runs on every path,
                        // success, HTTP error or IOException.
                        response.body().close();
                    }
                }
            }
        });
    }

    /**
     * 提交请求到OkHttp异步队列（实体类版本，统一处理主线程切换）
     * @param request 构建好的Request对象
     * @param clazz 实体类Class对象
     * @param callback 实体类结果回调
     */
    public final <T> void enqueueEntity(Request request, Class<T> clazz, HttpEntityCallback<T> callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                mainHandler.post(() -> handleFailure(callback, e));
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                mainHandler.post(() -> handleResponse(callback, response, clazz));
            }

            // 内部方法：处理失败逻辑
            private void handleFailure(HttpEntityCallback<T> callback, IOException e) {
                if (callback != null) callback.onError(getErrorMessage(e));
            }

            // 内部方法：处理成功逻辑
            private void handleResponse(HttpEntityCallback<T> callback, Response response, Class<T> classToken) {
                try {
                    if (callback == null) return;

                    if (response.isSuccessful()) {
                        String rawJson = response.body().string();
                        // An empty body makes Gson return null, so onSuccess may receive a null
                        // entity. JSON keys with no matching field are ignored.
                        T entity = gson.fromJson(rawJson, classToken);
                        callback.onSuccess(entity);
                    } else {
                        callback.onError("请求失败：" + response.code() + " " + response.message());
                    }
                } catch (JsonSyntaxException e) {
                    callback.onError("JSON解析失败：" + e.getMessage());
                } catch (IOException e) {
                    callback.onError(getErrorMessage(e));
                } finally {
                    if (response.body() != null) {
                        // Closed on every path, including after a parse failure.
                        response.body().close();
                    }
                }
            }
        });
    }

    // ==================== 无请求头的便捷方法（复用有请求头的实现） ====================
    /**
     * GET请求，返回原始JSON字符串（无自定义请求头）
     * @param url 请求地址
     * @param callback 回调
     */
    public void getString(String url, HttpStringCallback callback) {
        getStringWithHeaders(url, null, callback);
    }

    /**
     * GET请求，直接返回实体类（无自定义请求头）
     * @param url 请求地址
     * @param clazz 实体类Class对象
     * @param callback 回调
     */
    public <T> void getEntity(String url, Class<T> clazz, HttpEntityCallback<T> callback) {
        getEntityWithHeaders(url, null, clazz, callback);
    }

    /**
     * POST表单请求，返回原始JSON字符串（无自定义请求头）
     * @param url 请求地址
     * @param formParams 表单参数
     * @param callback 回调
     */
    public void postForm(String url, Map<String, String> formParams, HttpStringCallback callback) {
        postFormWithHeaders(url, formParams, null, callback);
    }

    /**
     * POST表单请求，直接返回实体类（无自定义请求头）
     * @param url 请求地址
     * @param formParams 表单参数
     * @param clazz 实体类Class对象
     * @param callback 回调
     */
    public <T> void postFormEntity(String url, Map<String, String> formParams, Class<T> clazz,
                                   HttpEntityCallback<T> callback) {
        postFormEntityWithHeaders(url, formParams, null, clazz, callback);
    }

    /**
     * POST JSON请求，返回原始JSON字符串（无自定义请求头）
     * @param url 请求地址
     * @param json JSON格式的请求体
     * @param callback 回调
     */
    public void postJson(String url, String json, HttpStringCallback callback) {
        postJsonWithHeaders(url, json, null, callback);
    }

    /**
     * POST JSON请求，直接返回实体类（无自定义请求头）
     * @param url 请求地址
     * @param json JSON格式的请求体
     * @param clazz 实体类Class对象
     * @param callback 回调
     */
    public <T> void postJsonEntity(String url, String json, Class<T> clazz, HttpEntityCallback<T> callback) {
        postJsonEntityWithHeaders(url, json, null, clazz, callback);
    }

    // ==================== 错误处理 ====================
    /**
     * 根据异常类型返回友好的错误提示
     * @param e 异常对象
     * @return 错误提示文本
     */
    public final String getErrorMessage(Throwable e) {
        // Each known network exception gets a fixed message. Anything else falls through to its
        // own message.
        if (e instanceof ConnectException) {
            return "网络连接失败，请检查网络";
        } else if (e instanceof SocketTimeoutException) {
            return "请求超时，请稍后重试";
        } else if (e instanceof UnknownHostException) {
            return "域名解析失败，请检查地址";
        } else {
            // getMessage may be null, and the text then ends in "null".
            return "请求异常：" + e.getMessage();
        }
    }

    // ==================== 对外工具方法与接口 ====================
    /**
     * 取消所有请求
     */
    public void cancelAll() {
        // Cancelled calls still reach onFailure, so their callbacks still get onError on the main
        // thread.
        client.dispatcher().cancelAll();
    }

    /**
     * 获取OkHttp客户端构建器（用于扩展）
     * @return OkHttpClient.Builder
     */
    public OkHttpClient.Builder newBuilder() {
        // The returned builder starts from this client's settings, including the logging
        // interceptor and timeouts. It shares this client's connection pool and dispatcher unless
        // those are replaced.
        return client.newBuilder();
    }

    // ==================== 回调接口定义 ====================
    /**
     * GET/POST请求回调：返回字符串
     */
    public interface HttpStringCallback {
        /**
         * 请求成功
         * @param rawJson 原始JSON字符串
         */
        void onSuccess(String rawJson);
        /**
         * 请求失败
         * @param errorMsg 错误提示
         */
        void onError(String errorMsg);
    }

    /**
     * GET/POST请求回调：返回实体类
     */
    public interface HttpEntityCallback<T> {
        /**
         * 请求成功
         * @param entity 解析后的实体类对象
         */
        void onSuccess(T entity);
        /**
         * 请求失败
         * @param errorMsg 错误提示
         */
        void onError(String errorMsg);
    }
}
