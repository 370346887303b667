/*
 * Lets WebView code read the stored quick notes and clear the pulled ones, both delegating to
 * QuickNoteStore with the plugin's context.
 */
package com.selsara.saynote;

import com.getcapacitor.JSObject;
import com.getcapacitor.Plugin;
import com.getcapacitor.PluginCall;
import com.getcapacitor.PluginMethod;
import com.getcapacitor.annotation.CapacitorPlugin;

/** Exposes quick-captured notes to the Capacitor WebView. */
@CapacitorPlugin(name = "SayNoteNative")
public class SayNoteNativePlugin extends Plugin {
    @PluginMethod
    public void pullQuickNotes(PluginCall call) {
        JSObject ret = new JSObject();
        // The array is sent as a JSON string, so the caller must parse it.
        ret.put("pending", QuickNoteStore.getPending(getContext()).toString());
        call.resolve(ret);
    }

    @PluginMethod
    public void clearQuickNotes(PluginCall call) {
        // Removes the notes up to ts upTo (all without it), so it belongs after they are imported.
        QuickNoteStore.clearPending(getContext(), call.getData().optLong("upTo", Long.MAX_VALUE));
        call.resolve();
    }
}
