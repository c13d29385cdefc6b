/*
 * Robolectric tests of the HttpUtils singleton. They cover its twelve request methods, its mapping
 * of failures to error texts, and cancelAll. The methods pair string and entity callbacks with
 * GET, form POST and JSON POST, each with and without extra headers. call() sends one request to
 * the MockWebServer, then drives the main looper through idleUntil until a new answer arrives.
 * answer() checks that every callback runs on the main thread.
 */
package com.ralrivik.ronzhina.http;

import static com.ralrivik.ronzhina.TestSupport.idleUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Looper;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.io.IOException;
import java.net.SocketTimeoutException;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.function.Consumer;
import java.util.logging.Handler;
import java.util.logging.LogRecord;
import java.util.logging.Logger;

import okhttp3.mockwebserver.MockResponse;
import okhttp3.mockwebserver.MockWebServer;
import okhttp3.mockwebserver.RecordedRequest;
import okhttp3.mockwebserver.SocketPolicy;

@RunWith(RobolectricTestRunner.class)
public class HttpUtilsTest {
    @Rule
    public final MockWebServer server = new MockWebServer();
    private final HttpUtils http = HttpUtils.getInstance();
    /**
     * Only the WithHeaders variants are given this map, so only they may send X-Master-Key.
     */
    private final Map<String, String> headers = Collections.singletonMap("X-Master-Key", "k1");
    private final Map<String, String> form = Collections.singletonMap("name", "amy");
    /** What the callbacks got, "ok:" or "error:" first; each must run on the main thread. */
    private final List<String> answers = new ArrayList<>();

    /**
     * The entity methods parse the answer into this type; {"name":"amy"} gives name "amy".
     */
    public static class Reply {
        String name;
    }

    private final HttpUtils.HttpStringCallback strings = new HttpUtils.HttpStringCallback() {
        @Override
        public void onSuccess(String rawJson) {
            answer("ok:" + rawJson);
        }

        @Override
        public void onError(String errorMsg) {
            answer("error:" + errorMsg);
        }
    };

    private final HttpUtils.HttpEntityCallback<Reply> entities = new HttpUtils.HttpEntityCallback<Reply>() {
        @Override
        public void onSuccess(Reply entity) {
            answer("ok:" + entity.name);
        }

        @Override
        public void onError(String errorMsg) {
            answer("error:" + errorMsg);
        }
    };

    private void answer(String text) {
        assertEquals(Looper.getMainLooper(), Looper.myLooper());
        answers.add(text);
    }

    /**
     * The size taken before the request makes the returned text the first answer that arrived
     * after it, even when earlier answers are in the list.
     */
    private String call(Consumer<String> request) throws InterruptedException {
        int before = answers.size();
        request.accept(server.url("/api").toString());
        idleUntil(() -> answers.size() > before);
        return answers.get(before);
    }

    @Test
    public void eachCallSendsItsMethodBodyAndHeadersAndGetsTheAnswer() throws Exception {
        List<String> logged = Collections.synchronizedList(new ArrayList<>());
        Handler log = new Handler() {
            @Override
            public void publish(LogRecord record) {
                logged.add(record.getMessage());
            }

            @Override
            public void flush() {
            }

            @Override
            public void close() {
            }
        };
        // Log lines written under this logger are collected, to check below what the client logs.
        Logger.getLogger("okhttp3.OkHttpClient").addHandler(log);
        List<Consumer<String>> calls = new ArrayList<>();
        calls.add(url -> http.getString(url, strings));
        calls.add(url -> http.getStringWithHeaders(url, headers, strings));
        calls.add(url -> http.postForm(url, form, strings));
        calls.add(url -> http.postFormWithHeaders(url, form, headers, strings));
        calls.add(url -> http.postJson(url, "{\"a\":1}", strings));
        calls.add(url -> http.postJsonWithHeaders(url, "{\"a\":1}", headers, strings));
        calls.add(url -> http.getEntity(url, Reply.class, entities));
        calls.add(url -> http.getEntityWithHeaders(url, headers, Reply.class, entities));
        calls.add(url -> http.postFormEntity(url, form, Reply.class, entities));
        calls.add(url -> http.postFormEntityWithHeaders(url, form, headers, Reply.class, entities));
        calls.add(url -> http.postJsonEntity(url, "{\"a\":1}", Reply.class, entities));
        calls.add(url -> http.postJsonEntityWithHeaders(url, "{\"a\":1}", headers, Reply.class, entities));
        // For i, i % 6 / 2 selects the kind within each group of six: 0 is GET, 1 is form POST, 2
        // is JSON POST. An odd i means a WithHeaders variant. For example, i = 9 gives 3 / 2 = 1,
        // a POST of "name=amy" with k1, which is postFormEntityWithHeaders.
        String[] methods = {"GET", "POST", "POST"};
        String[] bodies = {"", "name=amy", "{\"a\":1}"};
        for (int i = 0; i < calls.size(); i++) {
            server.enqueue(new MockResponse().setBody("{\"name\":\"amy\"}"));
            // The first six calls use string callbacks and get the raw body; the other six get the
            // parsed name.
            assertEquals(i < 6 ? "ok:{\"name\":\"amy\"}" : "ok:amy", call(calls.get(i)));
            RecordedRequest request = server.takeRequest();
            assertEquals(methods[i % 6 / 2], request.getMethod());
            assertEquals(bodies[i % 6 / 2], request.getBody().readUtf8());
            assertEquals(i % 2 == 1 ? "k1" : null, request.getHeader("X-Master-Key"));
            assertEquals("Android/HttpUtils", request.getHeader("User-Agent"));
        }
        Logger.getLogger("okhttp3.OkHttpClient").removeHandler(log);
        assertTrue(logged.get(0), logged.get(0).startsWith("--> GET "));
        // The first logged line is the request line. Neither the header value nor "amy", which
        // appears in the form and in the response, may show up in the log.
        assertFalse(logged.toString(), logged.toString().contains("k1") || logged.toString().contains("amy"));
    }

    @Test
    public void failuresBecomeErrorTexts() throws Exception {
        server.enqueue(new MockResponse().setResponseCode(404));
        // The error text carries the status code and the reason phrase the server sends with it.
        assertEquals("error:请求失败：404 Client Error", call(url -> http.getString(url, strings)));
        server.enqueue(new MockResponse().setResponseCode(500));
        assertEquals("error:请求失败：500 Server Error", call(url -> http.getEntity(url, Reply.class, entities)));
        server.enqueue(new MockResponse().setBody("not json"));
        // A body that is not JSON fails only for the entity methods, as a parse error.
        assertTrue(call(url -> http.getEntity(url, Reply.class, entities)).startsWith("error:JSON解析失败："));

        // The url is read before shutdown, so the request hits a closed port and ends as a network
        // failure.
        String url = server.url("/api").toString();
        server.shutdown();
        assertEquals("error:网络连接失败，请检查网络", call(ignored -> http.getString(url, strings)));
        // getErrorMessage maps timeout and unknown-host exceptions to fixed texts and prefixes any
        // other IOException's message.
        assertEquals("请求超时，请稍后重试", http.getErrorMessage(new SocketTimeoutException()));
        assertEquals("域名解析失败，请检查地址", http.getErrorMessage(new UnknownHostException("x.invalid")));
        assertEquals("请求异常：broken", http.getErrorMessage(new IOException("broken")));
    }

    @Test
    public void cancelAllEndsARequestThatIsOutWithAnError() throws Exception {
        // NO_RESPONSE keeps the request open; takeRequest waits until it has arrived, so cancelAll
        // ends a call that is in flight.
        server.enqueue(new MockResponse().setSocketPolicy(SocketPolicy.NO_RESPONSE));
        http.getString(server.url("/api").toString(), strings);
        server.takeRequest();
        http.cancelAll();
        idleUntil(() -> !answers.isEmpty());
        // A cancelled call reports the generic request-exception text rather than a network or
        // timeout text.
        assertTrue(answers.get(0), answers.get(0).startsWith("error:请求异常："));
    }
}
