package vn.lanralix.android.chat.main.support

import android.app.Activity
import android.webkit.JavascriptInterface
import java.lang.ref.WeakReference
import vn.lanralix.android.chat.ChatSDK

/**
 * The chat page's "Native" object: it reads the attachment and the metadata that ChatSDK stores,
 * reports tracking events and closes the chat. The page calls it on the WebView's JavaScript thread.
 */
internal class ChatWebViewBridge(private val activityRef: WeakReference<Activity>) {

    @Volatile
    private var attachment = ""

    fun setChatAttachment(attachment: String) {
        this.attachment = attachment
    }

    @JavascriptInterface
    fun getChatAttachment(): String = attachment

    @JavascriptInterface
    fun getMetaData(key: String): String? = ChatSDK.getMetadataValue(key)?.toString()

    @JavascriptInterface
    fun sendTrackingEvent(eventName: String, eventData: String) {
        ChatSDK.trackingEventCallback?.onTrackingEvent(eventName, eventData)
    }

    @JavascriptInterface
    fun closeChat() {
        val activity = activityRef.get() ?: return
        activity.runOnUiThread { activity.finish() }
    }
}
