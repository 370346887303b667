/*
 * Floating quick-capture screen: focuses the text box with the keyboard shown, and on save hands
 * the trimmed text and current time to QuickNoteStore, then closes. Blank input or cancel closes
 * without storing anything.
 */
package com.selsara.saynote;

import android.os.Bundle;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;

/** Floating quick-capture window; saves straight to local storage (no WebView). */
public class QuickNoteActivity extends AppCompatActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.quick_note_dialog);

        final EditText input = findViewById(R.id.quick_note_input);
        input.requestFocus();
        // Keeps the soft keyboard visible on open so typing can start at once.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);

        findViewById(R.id.quick_note_save).setOnClickListener(v -> {
            String text = input.getText().toString().trim();
            // Whitespace-only text counts as empty, so the window just closes with no toast.
            if (text.isEmpty()) {
                finish();
                return;
            }
            // Timestamp is epoch milliseconds taken at tap time.
            QuickNoteStore.add(this, text, System.currentTimeMillis());
            Toast.makeText(this, "已记下，打开 App 后可查看", Toast.LENGTH_SHORT).show();
            finish();
        });

        findViewById(R.id.quick_note_cancel).setOnClickListener(v -> finish());
    }
}
