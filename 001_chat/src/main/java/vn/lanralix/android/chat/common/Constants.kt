package vn.lanralix.android.chat.common

internal object Constants {

    /**
     * The SDK's two screens: the inbox and a channel's detail.
     */
    enum class ChatScreen {
        INBOX, DETAIL
    }
}
