package vn.lanralix.android.chat.util

import android.os.Handler
import android.os.Looper
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.LiveData
import androidx.lifecycle.Observer
import vn.lanralix.android.chat.model.ChatInvalidateData

/**
 * An event for the open chat screens: an observer gets only what is sent after it started
 * observing, so a chat opened later does not replay an old event.
 */
internal class ChatLiveEvent<T : Any> : LiveData<T>() {

    private var sent = 0

    /**
     * Safe from any thread; each event is delivered on the main thread, none merged.
     */
    fun send(event: T) {
        Handler(Looper.getMainLooper()).post {
            sent++
            value = event
        }
    }

    override fun observe(owner: LifecycleOwner, observer: Observer<in T>) {
        val seen = sent
        super.observe(owner) { if (sent > seen) observer.onChanged(it) }
    }

    companion object {
        val refreshPageEvent = ChatLiveEvent<Unit>()
        val invalidatePageEvent = ChatLiveEvent<ChatInvalidateData>()
    }
}
