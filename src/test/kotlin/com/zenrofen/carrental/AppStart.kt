/*
 * Starts the app under Robolectric and prints where the stub server listens. It then prints the
 * visible text of each of the four main tabs' view trees. Nothing is asserted: the output is a
 * readable dump of the start screens.
 */
package com.zenrofen.carrental

import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

/**
 * The app's start under Robolectric, its host here (README: `mvn -B test -Dtest=AppStart`): the stub
 * server, then the launcher activity, its skip button into the main screen, and each tab's text.
 */
@RunWith(RobolectricTestRunner::class)
class AppStart {

    @Test
    fun start() {
        val main = TestApp.launch()
        println("stub server at ${TestApp.server.rootUrl()}")
        for ((id, name) in listOf(R.id.tab_home to "首页", R.id.tab_service to "服务", R.id.tab_discover to "发现", R.id.tab_me to "我的")) {
            println("== $name")
            show(TestApp.tab(main, id).requireView())
        }
    }

    /**
     * Walks the tree depth first. A view that is not shown stops the walk for its whole subtree.
     * Line breaks are flattened so that each text prints on a single line.
     */
    private fun show(view: View) {
        if (!view.isShown) return
        if (view is TextView && view.text.isNotBlank()) println(view.text.toString().replace('\n', ' '))
        if (view is ViewGroup) for (i in 0 until view.childCount) show(view.getChildAt(i))
    }
}
