package vn.lanralix.android.chat.main.support

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.webkit.ValueCallback
import android.webkit.WebChromeClient
import android.webkit.WebView
import java.lang.ref.WeakReference
import vn.lanralix.android.chat.main.ChatFragment

/**
 * Answers the page's file chooser with a file that the user picks.
 */
internal class ChatWebChromeClient(private val fragmentRef: WeakReference<ChatFragment>) : WebChromeClient() {

    private var fileCallback: ValueCallback<Array<Uri>>? = null

    override fun onShowFileChooser(
        webView: WebView?,
        filePathCallback: ValueCallback<Array<Uri>>?,
        fileChooserParams: FileChooserParams?
    ): Boolean {
        val fragment = fragmentRef.get() ?: return false
        // False lets the WebView cancel this choice itself.
        if (!fragment.hasPermissionGranted()) {
            fragment.startRequestPermission()
            return false
        }

        fileCallback = filePathCallback
        val picker = Intent(Intent.ACTION_GET_CONTENT)
            .addCategory(Intent.CATEGORY_OPENABLE)
            .setType("*/*")
        fragment.startActivityForResult(picker, ChatFragment.RC_CHOOSE_FILE)
        return true
    }

    /**
     * Hands the picked file to the page, or nothing when the picker was cancelled.
     */
    fun handleOnFileCallback(resultCode: Int, data: Intent?) {
        val uri = data?.data?.takeIf { resultCode == Activity.RESULT_OK }
        fileCallback?.onReceiveValue(uri?.let { arrayOf(it) })
        fileCallback = null
    }
}
