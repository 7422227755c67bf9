/*
 * Shows either a remote page or a supplied HTML string in a WebView, titled from the launching
 * intent. initData reads the title, url and content extras. initWebView then loads the url when it
 * is non-empty, and otherwise loads the content after getNewContent has stretched its images to
 * full width. The start helpers only put a title and a url, so showing raw HTML depends on a
 * caller setting the content extra itself.
 */
package com.zenrofen.carrental.activity

import android.app.Activity
import android.content.Intent
import android.util.Log
import android.webkit.WebSettings
import android.webkit.WebView
import android.webkit.WebViewClient

import androidx.fragment.app.Fragment

import com.blankj.utilcode.util.StringUtils
import com.zenrofen.carrental.R
import com.zenrofen.carrental.base.BaseAppCompatActivity

import kotlinx.android.synthetic.main.activity_webpage.*

import org.jsoup.Jsoup

class WebPageActivity : BaseAppCompatActivity() {

    override fun getContentViewId(): Int {
        return R.layout.activity_webpage
    }

    override fun initData() {
        super.initData()
        setTitle(intent.getStringExtra(_Key_Title))
        initWebView(intent.getStringExtra(_Key_Url), intent.getStringExtra(_Key_Content))
    }

    fun initWebView(url: String?, content: String?) {
        val settings = webView!!.settings
        settings.javaScriptEnabled = true
        settings.javaScriptCanOpenWindowsAutomatically = true
        settings.allowFileAccess = true // 设置允许访问文件数据
        settings.javaScriptCanOpenWindowsAutomatically = true // 支持通过JS打开新窗口
        settings.cacheMode = WebSettings.LOAD_NO_CACHE // 关闭webview中缓存
        settings.domStorageEnabled = true // 开启DOM storage API功能
        settings.databaseEnabled = true // 开启database storage API功能
        settings.layoutAlgorithm = WebSettings.LayoutAlgorithm.SINGLE_COLUMN // 支持内容重新布局

        // 设置支持缩放
        settings.setSupportZoom(true)
        settings.loadWithOverviewMode = true
        settings.useWideViewPort = false

        // webClient is a property initialized when the activity is constructed, so it is already
        // set here even though it is declared further down.
        webView!!.webViewClient = webClient
        // StringUtils.isEmpty treats both null and "" as empty, so content is used only when no
        // usable url was passed.
        if (!StringUtils.isEmpty(url)) webView!!.loadUrl(url) else
            webView!!.loadData(getNewContent(content!!), "text/html; charset=UTF-8", null);
    }

    private val webClient = object : WebViewClient() {
        // Each navigation is logged and false is returned, so the WebView goes on loading the link
        // itself.
        override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
            Log.d("czl", url)
            return false
        }
    }

    // Makes embedded images fit the page width
    fun getNewContent(htmltext: String): String {
        try {
            // Jsoup wraps a fragment in html, head and body elements, so the returned string is a
            // complete document.
            val doc = Jsoup.parse(htmltext)

            val elements = doc.getElementsByTag("img")
            for (element in elements) {
                // For example, <img src="a.png"> becomes <img src="a.png" width="100%"
                // height="auto">.
                element.attr("width", "100%").attr("height", "auto");
            }

            return doc.toString()

        } catch (e: Exception) {
            // Any parse failure falls back to the unchanged input, so the content is still loaded.
            return htmltext
        }
    }

    companion object {
        const val _Key_Title = "title"
        const val _Key_Url = "url"
        const val _Key_Content = "content"
        /**
         * Both overloads set only the title and url extras; this one starts from an activity, and
         * the next starts through the fragment using its context.
         */
        fun start(activity: Activity, title: String, url: String) {
            val intent = Intent(activity, WebPageActivity::class.java)
            intent.putExtra(_Key_Title, title)
            intent.putExtra(_Key_Url, url)
            activity.startActivity(intent)
        }
        fun start(fragment: Fragment, title: String, url: String) {
            val intent = Intent(fragment.context, WebPageActivity::class.java)
            intent.putExtra(_Key_Title, title)
            intent.putExtra(_Key_Url, url)
            fragment.startActivity(intent)
        }
    }
}
