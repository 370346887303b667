/*
 * Hosts the Capacitor WebView, registering the quick-note plugin, and lays the window out edge to
 * edge.
 */
package com.selsara.saynote;

import android.os.Bundle;

import androidx.activity.EdgeToEdge;

import com.getcapacitor.BridgeActivity;

public class MainActivity extends BridgeActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Registration precedes super.onCreate, which builds the bridge.
        registerPlugin(SayNoteNativePlugin.class);

        super.onCreate(savedInstanceState);
        EdgeToEdge.enable(this);
    }
}
