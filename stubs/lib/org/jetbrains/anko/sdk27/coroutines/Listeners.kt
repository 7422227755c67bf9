// Stand-in for Anko's coroutine listeners (org.jetbrains.anko.sdk27.coroutines), which no registry
// serves: only the members this app calls. The handler runs directly on the UI thread in the
// listener call (no kotlinx-coroutines here), which is where the original's Main dispatcher runs it.
package org.jetbrains.anko.sdk27.coroutines

import android.view.View

/** Calls handler on every focus change of this view. */
fun View.onFocusChange(handler: (v: View, hasFocus: Boolean) -> Unit) {
    setOnFocusChangeListener { v, hasFocus -> handler(v, hasFocus) }
}
