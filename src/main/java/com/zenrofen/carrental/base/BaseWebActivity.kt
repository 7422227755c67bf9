/*
 * Activity showing the activity_webpage layout; it lays out its WebView content in a single
 * column.
 */
package com.zenrofen.carrental.base

import android.os.Bundle
import android.webkit.WebSettings
import android.webkit.WebView

import com.zenrofen.carrental.R

class BaseWebActivity : BaseAppCompatActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_webpage
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The base onCreate has already run initData by this point, before the WebView setting
        // below is applied.
        super.onCreate(savedInstanceState)

        val webView = findViewById<WebView>(R.id.webView)
        val webSettings = webView.settings
        webSettings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN
    }
}
