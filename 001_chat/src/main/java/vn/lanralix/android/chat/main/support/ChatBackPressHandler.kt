package vn.lanralix.android.chat.main.support

import android.app.Activity
import android.webkit.WebView
import androidx.activity.OnBackPressedCallback
import java.lang.ref.WeakReference
import vn.lanralix.android.chat.R

/**
 * Back goes back in the chat's history, and closes the screen at its first page.
 */
internal class ChatBackPressHandler(private val activityRef: WeakReference<Activity>) : OnBackPressedCallback(true) {

    override fun handleOnBackPressed() {
        val activity = activityRef.get() ?: return
        val webView = activity.findViewById<WebView>(R.id.web_view)
        if (webView?.canGoBack() == true) webView.goBack() else activity.finish()
    }
}
