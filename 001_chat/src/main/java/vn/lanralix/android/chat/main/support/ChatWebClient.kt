package vn.lanralix.android.chat.main.support

import android.content.Intent
import android.net.Uri
import android.webkit.WebView
import android.webkit.WebViewClient

/**
 * Keeps web pages in the chat and hands a link of any other scheme to the system, which brings
 * the SDK's own links to LinkCatcherActivity.
 */
internal class ChatWebClient : WebViewClient() {

    // The WebResourceRequest form, by default, calls this one.
    @Suppress("OVERRIDE_DEPRECATION")
    override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
        val uri = Uri.parse(url)
        if (uri.scheme == "http" || uri.scheme == "https") return false

        runCatching { view.context.startActivity(Intent(Intent.ACTION_VIEW, uri)) }
        return true
    }
}
