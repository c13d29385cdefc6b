/*
 * Checks four library pieces on their own under Robolectric: JSON record formatting, the SPUtils
 * preference store, the CustomDialog builder and the LoadingDialog. Each test drives the real code
 * and reads results back through shadows, or through the views of the latest dialog found by id.
 * Both dialog tests end by showing that a finishing activity ends up with no visible dialog.
 */
package com.ralrivik.ronzhina;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.widget.TextView;

import com.ralrivik.ronzhina.dialog.CustomDialog;
import com.ralrivik.ronzhina.http.JsonDataProcessor;
import com.ralrivik.ronzhina.utils.SPUtils;
import com.ralrivik.ronzhina.view.LoadingDialog;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class LibraryPartsTest {
    /**
     * JUnit makes a new test instance for each method, so every test gets its own fully set-up
     * plain Activity to own its dialogs.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    /**
     * Throws if the id is absent from the dialog's views or if the view is not a TextView.
     */
    private static String text(Dialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void formatRecordIndentsTheRecordAndGivesEmptyForAnythingElse() {
        // Only the object under "record" is printed, indented four spaces per nesting level, and
        // the metadata is dropped.
        assertEquals("{\n    \"a\": {\n        \"b\": 1\n    }\n}",
                JsonDataProcessor.formatRecord("{\"record\":{\"a\":{\"b\":1}},\"metadata\":{}}"));
        // Null, empty, no record, a record that is an array instead of an object, and unparseable
        // text all give the empty string. The input is used as the assertion message so that a
        // failure names the case.
        for (String input : new String[] {null, "", "{\"metadata\":{}}", "{\"record\":[1]}", "{bad"}) {
            assertEquals(input, "", JsonDataProcessor.formatRecord(input));
        }
    }

    @Test
    public void spUtilsSavesReadsAndClears() {
        Context context = RuntimeEnvironment.getApplication();
        // Every value is written through the application context into shared preferences, and it
        // persists for the rest of this test.
        SPUtils.saveUserInfo(context, "amy", "secret");
        SPUtils.setKeyChannel(context, "oppo");
        SPUtils.setKeyJson(context, "{}");
        SPUtils.setKeyPrivacy(context, true);
        SPUtils.setKeyUrl(context, "https://e.example/");
        SPUtils.setKeyWeb(context, true);
        // The seven values are joined with single spaces so that one assertion checks every getter
        // against what was just set.
        assertEquals("amy secret oppo {} true https://e.example/ true", SPUtils.getAccount(context) + " "
                + SPUtils.getPassword(context) + " " + SPUtils.getKeyChannel(context) + " " + SPUtils.getKeyJson(context)
                + " " + SPUtils.getKeyPrivacy(context) + " " + SPUtils.getKeyUrl(context) + " " + SPUtils.getKeyWeb(context));
        // clearUserInfo resets all seven keys, not only account and password. The four empty
        // strings leave four spaces before the first false, and the empty URL leaves two spaces
        // between the falses.
        SPUtils.clearUserInfo(context);
        assertEquals("    false  false", SPUtils.getAccount(context) + " " + SPUtils.getPassword(context) + " "
                + SPUtils.getKeyChannel(context) + " " + SPUtils.getKeyJson(context) + " " + SPUtils.getKeyPrivacy(context)
                + " " + SPUtils.getKeyUrl(context) + " " + SPUtils.getKeyWeb(context));
    }

    @Test
    public void customDialogShowsItsTextsAndColoursAndEachButtonHidesItThenTells() {
        List<String> clicks = new ArrayList<>();
        // The one-element array lets the anonymous listener reach the dialog that build() has not
        // yet returned. Each click records whether the dialog was still showing.
        CustomDialog[] built = new CustomDialog[1];
        built[0] = new CustomDialog.Builder(activity).setTitle("标题").setContent("内容").setCancelText("不要")
                .setConfirmText("好的").setCancelTextColor(Color.RED).setCancelable(false)
                .setOnDialogClickListener(new CustomDialog.OnDialogClickListener() {
                    @Override
                    public void onCancelClick() {
                        clicks.add("cancel " + built[0].isShowing());
                    }

                    @Override
                    public void onConfirmClick() {
                        clicks.add("confirm " + built[0].isShowing());
                    }
                }).build();
        built[0].show();
        // Finds the dialog that was actually shown so its views can be read by id.
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("标题 内容 不要 好的", text(dialog, R.id.tv_dialog_title) + " " + text(dialog, R.id.tv_dialog_content)
                + " " + text(dialog, R.id.tv_dialog_cancel) + " " + text(dialog, R.id.tv_dialog_confirm));
        assertEquals(Color.RED, ((TextView) dialog.findViewById(R.id.tv_dialog_cancel)).getCurrentTextColor());
        // No confirm colour was set, so the confirm button keeps white while cancel takes the red
        // that was set.
        assertEquals(Color.WHITE, ((TextView) dialog.findViewById(R.id.tv_dialog_confirm)).getCurrentTextColor());
        assertFalse(shadowOf(dialog).isCancelable());
        // Each button is expected to dismiss the dialog before calling the listener, so both
        // records read false. The dialog is shown again before cancel so that the second click
        // also happens on a showing dialog.
        dialog.findViewById(R.id.tv_dialog_confirm).performClick();
        built[0].show();
        dialog.findViewById(R.id.tv_dialog_cancel).performClick();
        assertEquals("[confirm false, cancel false]", clicks.toString());

        // With nothing set, the builder gives title 提示, buttons 取消 and 确定, grey #666666 cancel
        // text and a cancelable dialog. The content is not checked.
        CustomDialog plain = new CustomDialog.Builder(activity).build();
        plain.show();
        Dialog defaults = ShadowDialog.getLatestDialog();
        assertEquals("提示 取消 确定", text(defaults, R.id.tv_dialog_title) + " " + text(defaults, R.id.tv_dialog_cancel)
                + " " + text(defaults, R.id.tv_dialog_confirm));
        assertEquals(Color.parseColor("#666666"), ((TextView) defaults.findViewById(R.id.tv_dialog_cancel)).getCurrentTextColor());
        assertTrue(shadowOf(defaults).isCancelable());
        plain.destroy();
        assertFalse(plain.isShowing());

        // show() on a dialog built for an activity that has already finished is expected to leave
        // it hidden rather than throw.
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        CustomDialog none = new CustomDialog.Builder(finishing).setTitle("标题").build();
        none.show();
        assertFalse(none.isShowing());
    }

    @Test
    public void loadingDialogShowsItsTextDismissesAndCanBeMadeCancelable() {
        // The last lines get the instance again for the same activity and read it as showing, so
        // the calls share state for that activity.
        LoadingDialog loading = LoadingDialog.getInstance(activity);
        loading.show("正在加载...");
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(loading.isShowing());
        assertEquals("正在加载...", text(dialog, R.id.tv_loading_text));
        // Loading starts out non-cancelable, and setCancelable passes straight through to the same
        // shown dialog.
        assertFalse(shadowOf(dialog).isCancelable());
        loading.setCancelable(true);
        assertTrue(shadowOf(dialog).isCancelable());
        loading.dismiss();
        assertFalse(loading.isShowing());
        // show() with no text falls back to 加载中... in the same text view, which is why the dialog
        // fetched earlier is still read.
        loading.show();
        assertEquals("加载中...", text(dialog, R.id.tv_loading_text));
        loading.destroy();
        assertFalse(dialog.isShowing());

        // A finishing activity gets a dialog that is not showing, while the earlier activity can
        // still show one afterwards.
        Activity finishing = Robolectric.buildActivity(Activity.class).setup().get();
        finishing.finish();
        assertFalse(LoadingDialog.getInstance(finishing).isShowing());
        LoadingDialog.getInstance(activity).show("正在加载...");
        assertTrue(LoadingDialog.getInstance(activity).isShowing());
    }
}
