package com.ralrivik.ronzhina;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import java.util.function.BooleanSupplier;

/** What the tests share: waiting for a response on the main looper, and tapping a link. */
public final class TestSupport {

    private TestSupport() {
    }

    /** Idles the paused main looper until the condition holds; HttpUtils answers there. */
    public static void idleUntil(BooleanSupplier condition) throws InterruptedException {
        boolean done;
        for (int i = 0; !(done = condition.getAsBoolean()) && i < 400; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
        }
        assertTrue("timed out", done);
    }

    public static Intent awaitStartedActivity() throws InterruptedException {
        Intent[] next = new Intent[1];
        idleUntil(() -> (next[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Clicks the link whose text is exactly the given one. */
    public static void clickLink(TextView view, String text) {
        Spanned spanned = (Spanned) view.getText();
        for (ClickableSpan link : spanned.getSpans(0, spanned.length(), ClickableSpan.class)) {
            if (text.contentEquals(spanned.subSequence(spanned.getSpanStart(link), spanned.getSpanEnd(link)))) {
                link.onClick(view);
                return;
            }
        }
        throw new AssertionError("no link " + text + " in " + spanned);
    }
}
