package vn.lanralix.android.chat.tracking

/**
 * Gets the events that the chat page tracks; eventData is the page's JSON text. Called on the
 * WebView's JavaScript thread.
 */
fun interface OnTrackingEventCallback {
    fun onTrackingEvent(eventName: String, eventData: String)
}
