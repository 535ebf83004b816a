/*
 * Turns an EditText's edits into a cold Flow. Each collector gets the current text first, then the
 * text after every change, and the watcher is removed when collection ends.
 */
package com.garlano.ituner.ui.view.listeners

import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow

/** The box's text now and after each change, while collected. */
fun EditText.textChanges(): Flow<CharSequence> = callbackFlow {
    val watcher = object : TextWatcher {
        override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
        override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
        override fun afterTextChanged(s: Editable?) {
            trySend(s.toString())
        }
    }
    // Sends the text present when collection starts, so collectors need not wait for a first edit.
    trySend(text.toString())
    addTextChangedListener(watcher)
    awaitClose { removeTextChangedListener(watcher) }
}
