// Stand-in for Anko's support fragment helpers (org.jetbrains.anko.support.v4), which no registry
// serves: only the members this app calls. Receivers are androidx Fragments.
package org.jetbrains.anko.support.v4

import android.app.Activity
import androidx.fragment.app.Fragment
import org.jetbrains.anko.internals.AnkoInternals

/** Starts activity T from the fragment's activity; each pair becomes an intent extra. */
inline fun <reified T : Activity> Fragment.startActivity(vararg params: Pair<String, Any?>) {
    AnkoInternals.internalStartActivity(requireActivity(), T::class.java, params)
}
