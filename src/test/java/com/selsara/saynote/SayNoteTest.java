/*
 * The app's jobs under Robolectric, which has no WebView provider: the tests give it a WebView
 * package and a ServiceWorkerController.
 */
package com.selsara.saynote;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.XmlResourceParser;
import android.os.Looper;
import android.webkit.ServiceWorkerClient;
import android.webkit.ServiceWorkerController;
import android.webkit.ServiceWorkerWebSettings;
import android.widget.EditText;

import com.getcapacitor.Bridge;
import com.getcapacitor.MessageHandler;

import org.json.JSONArray;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

@RunWith(RobolectricTestRunner.class)
@Config(shadows = SayNoteTest.ShadowServiceWorkerController.class)
public class SayNoteTest {
    /**
     * Application context used for store calls and the shortcut lookup; Robolectric gives each
     * test a fresh application, so notes queued in one test do not leak into another.
     */
    private final Context context = RuntimeEnvironment.getApplication();

    /**
     * Robolectric uses this class in place of ServiceWorkerController for every test here, through
     * the class-level Config annotation; getInstance hands back a stub whose settings are null and
     * whose client setter does nothing.
     */
    @Implements(ServiceWorkerController.class)
    public static class ShadowServiceWorkerController {
        @Implementation
        protected static ServiceWorkerController getInstance() {
            return new ServiceWorkerController() {
                @Override
                public ServiceWorkerWebSettings getServiceWorkerWebSettings() {
                    return null;
                }

                @Override
                public void setServiceWorkerClient(ServiceWorkerClient client) {}
            };
        }
    }

    /**
     * The shadow must have a current WebView package before setupActivity runs, because the
     * activity's creation needs one; setupActivity carries the activity through to resumed, so the
     * bridge it returns is already built.
     */
    private static Bridge start() {
        PackageInfo webView = new PackageInfo();
        webView.packageName = "com.google.android.webview";
        webView.versionName = "120.0";
        ShadowWebView.setCurrentWebViewPackage(webView);
        return Robolectric.setupActivity(MainActivity.class).getBridge();
    }

    @Test
    public void startsBridgeWithPluginAndLoadsLocalPage() {
        Bridge bridge = start();
        assertNotNull(bridge.getPlugin("SayNoteNative"));
        assertEquals("https://localhost", shadowOf(bridge.getWebView()).getLastLoadedUrl());
    }

    /** Posts what the page sends for a SayNoteNative method; returns the answer to the page. */
    private static String call(Bridge bridge, String method, String options) {
        ((MessageHandler) shadowOf(bridge.getWebView()).getJavascriptInterface("androidBridge")).postMessage(
                "{\"type\":\"message\",\"callbackId\":\"1\",\"pluginId\":\"SayNoteNative\",\"methodName\":\""
                        + method + "\",\"options\":{" + options + "}}");
        // Plugin work may be posted to any looper, so every looper is idled first and the main
        // looper last, letting replies sent back to the main thread run before the result is read.
        for (Looper looper : ShadowLooper.getAllLoopers()) shadowOf(looper).idle();
        shadowOf(Looper.getMainLooper()).idle();
        // The answer reaches the page as evaluated JavaScript, so the latest script holds the JSON
        // result and tests match substrings of it.
        return shadowOf(bridge.getWebView()).getLastEvaluatedJavascript();
    }

    @Test
    public void pagePullsThenClearsQueuedNotes() {
        Bridge bridge = start();
        QuickNoteStore.add(context, "milk", 42);
        // The notes come back as a JSON string nested inside the result, so their quotes appear
        // escaped, unlike the plain success flag checked below.
        assertTrue(call(bridge, "pullQuickNotes", "").contains("\\\"ts\\\":42,\\\"text\\\":\\\"milk\\\""));
        QuickNoteStore.add(context, "eggs", 43);
        // Clearing with upTo 42 removes the note stamped 42 but keeps eggs at 43, showing that
        // notes are cleared by timestamp rather than all at once.
        assertTrue(call(bridge, "clearQuickNotes", "\"upTo\":42").contains("\"success\":true"));
        assertEquals("eggs", QuickNoteStore.getPending(context).optJSONObject(0).optString("text"));
    }

    /** Opens what MainActivity's launcher shortcut names, types text and taps a button. */
    private Activity typeInShortcut(String text, int button) throws Exception {
        // The shortcut XML's resource id comes from the android.app.shortcuts meta-data on
        // MainActivity; the parser skips to the first intent element, so the test opens whichever
        // activity the shortcut really targets.
        XmlResourceParser xml = context.getResources().getXml(context.getPackageManager().getActivityInfo(
                new ComponentName(context, MainActivity.class), PackageManager.GET_META_DATA)
                .metaData.getInt("android.app.shortcuts"));
        while (!"intent".equals(xml.getName())) xml.next();
        String target = xml.getAttributeValue("http://schemas.android.com/apk/res/android", "targetClass");
        // An explicit intent names the target class, and the activity is fully set up before the
        // text is typed and the button clicked.
        Activity activity = Robolectric.buildActivity(Class.forName(target).asSubclass(Activity.class),
                new Intent().setClassName(context, target)).setup().get();
        ((EditText) activity.findViewById(R.id.quick_note_input)).setText(text);
        activity.findViewById(button).performClick();
        return activity;
    }

    @Test
    public void quickNoteSaveQueuesTrimmedNoteAndCloses() throws Exception {
        // Saving trims the surrounding spaces, queues the note and finishes the activity; a
        // positive ts shows that a real time was stored.
        assertTrue(typeInShortcut("  buy milk ", R.id.quick_note_save).isFinishing());
        JSONArray pending = QuickNoteStore.getPending(context);
        assertEquals("buy milk", pending.getJSONObject(0).getString("text"));
        assertTrue(pending.getJSONObject(0).getLong("ts") > 0);
        assertEquals("已记下，打开 App 后可查看", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void quickNoteBlankSaveAndCancelStoreNothing() throws Exception {
        // A whitespace-only save and a cancel both finish the activity, yet the queue stays empty
        // and no toast is shown.
        assertTrue(typeInShortcut("   ", R.id.quick_note_save).isFinishing());
        assertTrue(typeInShortcut("note", R.id.quick_note_cancel).isFinishing());
        assertEquals(0, QuickNoteStore.getPending(context).length());
        assertNull(ShadowToast.getLatestToast());
    }

    @Test
    public void storeKeepsNewest200AndReadsCorruptDataAsEmpty() throws Exception {
        // The 201 notes stamped 0 to 200 exceed the 200-note cap by one, so the oldest, ts 0, is
        // dropped. The blank note at 999 is rejected, which leaves ts 1 first and n200 last.
        for (int i = 0; i <= 200; i++) QuickNoteStore.add(context, "n" + i, i);
        QuickNoteStore.add(context, " ", 999);
        JSONArray pending = QuickNoteStore.getPending(context);
        assertEquals(200, pending.length());
        assertEquals(1, pending.getJSONObject(0).getLong("ts"));
        assertEquals("n200", pending.getJSONObject(199).getString("text"));
        // Overwriting the pending key with text that is not a JSON array must make getPending
        // return an empty array rather than throw.
        context.getSharedPreferences("saynote_quick_notes", Context.MODE_PRIVATE)
                .edit().putString("pending", "{oops").commit();
        assertEquals(0, QuickNoteStore.getPending(context).length());
    }
}
