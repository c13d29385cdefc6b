/*
 * The start: does the host's part for this app under Robolectric, which starts no activity by
 * itself. It serves the sample config bin with the stand-in of stubs/jsonbin and points the launch
 * screen's configUrl at it, launches StartPageActivity, or the launcher entry labelled -Dentry, as
 * the launcher does, taps the given words in order (a button's text, the description of an image or
 * of a view with no text, or a link's text) and types 文字 into the field whose hint is 提示 for a word
 * 提示=文字, idles the main looper while a request is out, starts each activity that the app asks for
 * with its intent, and prints each screen.
 *
 *   mvn -q test-compile exec:exec -Dtaps="同意"
 *   mvn -q test-compile exec:exec -Dentry=登录 -Dtaps="账号=alice 密码=pw1 同意协议 登录"
 */
package com.ralrivik.ronzhina;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.ralrivik.ronzhina.activity.StartPageActivity;
import com.ralrivik.ronzhina.http.HttpUtils;
import com.sun.net.httpserver.HttpServer;

import jsonbin.JsonBinServer;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.nio.file.Paths;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

public final class Start {

    public static void main(String[] args) throws Exception {
        HttpServer server = JsonBinServer.start(0, Paths.get("stubs/jsonbin/bins"), "YOUR_MASTER_KEY");
        System.setProperty("start.configUrl",
                "http://localhost:" + server.getAddress().getPort() + "/v3/b/sample/latest");
        System.setProperty("start.taps", String.join(" ", args).trim());
        Result result = new JUnitCore().run(Host.class);
        server.stop(0);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /** The host: Robolectric runs it as its only test. */
    @RunWith(RobolectricTestRunner.class)
    public static class Host {
        private final List<Activity> activities = new ArrayList<>();
        private int toasts;

        @Test
        public void run() throws Exception {
            Activity first = launch(System.getProperty("start.entry", ""));
            if (first == null) {
                return;
            }
            activities.add(first);
            print(current());
            settle();
            String taps = System.getProperty("start.taps");
            for (String word : taps.isEmpty() ? new String[0] : taps.split("\\s+")) {
                Dialog dialog = showingDialog();
                if (!(dialog != null && tap(dialog.getWindow().getDecorView(), word))
                        && !tap(current().getWindow().getDecorView(), word)) {
                    System.out.println("-- no \"" + word + "\" on this screen");
                    return;
                }
                System.out.println((word.indexOf('=') > 0 ? "-- typed \"" : "-- tapped \"") + word + "\"");
                if (!current().isFinishing()
                        && shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() == null) {
                    print(current());
                }
                settle();
            }
        }

        /** Launches the entry with that label as a home screen does, the main one when none is given. */
        private Activity launch(String label) throws Exception {
            Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
            String name = StartPageActivity.class.getName();
            if (!label.isEmpty()) {
                PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
                List<String> labels = new ArrayList<>();
                name = null;
                for (ResolveInfo entry : packages.queryIntentActivities(
                        new Intent(launcher).setPackage(RuntimeEnvironment.getApplication().getPackageName()), 0)) {
                    labels.add(entry.loadLabel(packages).toString());
                    if (label.equals(labels.get(labels.size() - 1))) {
                        name = entry.activityInfo.name;
                    }
                }
                if (name == null) {
                    System.out.println("-- no launcher entry \"" + label + "\"; there are: " + String.join(", ", labels));
                    return null;
                }
            }
            launcher.setClassName(RuntimeEnvironment.getApplication(), name);
            ActivityController<? extends Activity> entry =
                    Robolectric.buildActivity(Class.forName(name).asSubclass(Activity.class), launcher);
            if (entry.get() instanceof StartPageActivity) {
                ((StartPageActivity) entry.get()).configUrl = System.getProperty("start.configUrl");
            }
            return entry.setup().get();
        }

        /** Idles the main looper while a request is out, then starts what the app asked for. */
        private void settle() throws Exception {
            do {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            } while (HttpUtils.getInstance().client.dispatcher().runningCallsCount() > 0);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); // delayed posts, such as register's
            Intent next;
            boolean changed = false;
            while ((next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null) {
                ComponentName component = next.getComponent();
                if (component == null
                        || !component.getPackageName().equals(RuntimeEnvironment.getApplication().getPackageName())) {
                    System.out.println("-- asks the system for " + next);
                    continue;
                }
                Class<? extends Activity> type = Class.forName(component.getClassName()).asSubclass(Activity.class);
                activities.add(Robolectric.buildActivity(type, next).setup().get());
                changed = true;
            }
            changed |= activities.removeIf(Activity::isFinishing);
            if (changed && !activities.isEmpty()) {
                print(current());
            }
        }

        private Activity current() {
            return activities.get(activities.size() - 1);
        }

        private Dialog showingDialog() {
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog == null || !dialog.isShowing()) {
                return null;
            }
            Context context = dialog.getContext();
            while (!(context instanceof Activity) && context instanceof ContextWrapper) {
                context = ((ContextWrapper) context).getBaseContext();
            }
            return context == current() ? dialog : null;
        }

        private void print(Activity activity) {
            System.out.println("== " + activity.getClass().getSimpleName());
            printViews(activity.getWindow().getDecorView(), "   ");
            Dialog dialog = showingDialog();
            if (dialog != null) {
                System.out.println("   [dialog]");
                printViews(dialog.getWindow().getDecorView(), "     ");
            }
            for (; toasts < ShadowToast.shownToastCount(); toasts++) {
                System.out.println("   [toast] " + ShadowToast.getTextOfLatestToast());
            }
        }

        private void printViews(View view, String indent) {
            if (view.getVisibility() != View.VISIBLE) {
                return;
            }
            if (view instanceof WebView) {
                System.out.println(indent + "web: " + shadowOf((WebView) view).getLastLoadedUrl());
            } else if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    printViews(((ViewGroup) view).getChildAt(i), indent);
                }
            } else if (view instanceof TextView) {
                TextView text = (TextView) view;
                String box = view instanceof CompoundButton ? (((CompoundButton) view).isChecked() ? "[x] " : "[ ] ") : "";
                String hint = text.getText().length() > 0 ? ""
                        : text.getHint() != null ? "(" + text.getHint() + ")"
                        : view.getContentDescription() != null ? "<" + view.getContentDescription() + ">" : "";
                String line = text.getText().toString().replaceAll("\\s+", " ");
                System.out.println(indent + box + (line.length() > 80 ? line.substring(0, 80) + "…" : line) + hint);
            } else if (view.getContentDescription() != null) {
                System.out.println(indent + "<" + view.getContentDescription() + ">");
            }
        }

        /**
         * Clicks the visible view, or the link, whose text (or description, where it has no text) is
         * the word; for a word 提示=文字, types 文字 into the field whose hint is 提示.
         */
        private boolean tap(View view, String word) {
            if (view.getVisibility() != View.VISIBLE) {
                return false;
            }
            if (view instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                    if (tap(((ViewGroup) view).getChildAt(i), word)) {
                        return true;
                    }
                }
                return false;
            }
            int typed = word.indexOf('=');
            if (typed > 0 && view instanceof EditText && ((EditText) view).getHint() != null
                    && word.substring(0, typed).contentEquals(((EditText) view).getHint())) {
                ((EditText) view).setText(word.substring(typed + 1));
                return true;
            }
            CharSequence text = view instanceof TextView && ((TextView) view).length() > 0
                    ? ((TextView) view).getText() : view.getContentDescription();
            if (text != null && word.contentEquals(text) && view.isClickable()) {
                view.performClick(); // false for a check box, which toggles with no listener
                return true;
            }
            if (text instanceof Spanned) {
                Spanned spanned = (Spanned) text;
                for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
                    if (word.contentEquals(text.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                        link.onClick(view);
                        return true;
                    }
                }
            }
            return false;
        }
    }
}
