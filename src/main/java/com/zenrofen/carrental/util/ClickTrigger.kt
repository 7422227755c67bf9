/*
 * Debounces clicks per view. Each accepted click stores its time in a weak map keyed by the view,
 * so views that are gone drop out of the map.
 */
package com.zenrofen.carrental.util

import android.os.SystemClock
import android.view.View
import java.util.WeakHashMap

/** Clicks on one view closer together than this many milliseconds count once. */
private const val _Trigger_Delay = 600L

private val lastClickTimes = WeakHashMap<View, Long>()

/**
 * True when v was not clicked in the last [_Trigger_Delay] ms; the click is then recorded.
 */
fun clickEnable(v: View): Boolean {
    // elapsedRealtime only moves forward, so a change to the wall clock cannot widen or shorten
    // the window.
    val now = SystemClock.elapsedRealtime()
    val last = lastClickTimes[v]
    // A rejected click does not update the stored time. With clicks at 1000, 1400 and 1700 ms, the
    // first and third run: 1400 - 1000 = 400 < 600, while 1700 - 1000 = 700.
    if (last != null && now - last < _Trigger_Delay) {
        return false
    }
    lastClickTimes[v] = now
    return true
}

/**
 * Sets a click listener that runs block with the view, ignoring repeated clicks within
 * [_Trigger_Delay] ms.
 */
fun <T : View> T.clickWithTrigger(block: (T) -> Unit) {
    setOnClickListener {
        if (clickEnable(this)) {
            block(this)
        }
    }
}
