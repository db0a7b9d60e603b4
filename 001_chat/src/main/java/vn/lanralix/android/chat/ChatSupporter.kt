package vn.lanralix.android.chat

import retrofit2.Call
import retrofit2.Callback
import retrofit2.HttpException
import retrofit2.Response
import vn.lanralix.android.chat.api.ApiServices
import vn.lanralix.android.chat.model.services.UnreadMessage

/**
 * Asks the chat API for the host, as the user whose access token ChatSDK.setUserData stored.
 */
class ChatSupporter internal constructor(private val api: ApiServices) {

    /**
     * Hands the user's total of unread messages, or the failure, to the caller on the main thread.
     */
    fun getUnreadMessage(onSuccess: (Int) -> Unit, onError: (Throwable) -> Unit) {
        val accessToken = ChatSDK.getMetadataValue("access_token") as? String
        api.getUnreadMessage(accessToken?.let { "Bearer $it" }).enqueue(object : Callback<UnreadMessage> {
            override fun onResponse(call: Call<UnreadMessage>, response: Response<UnreadMessage>) {
                val body = response.body()
                if (body != null) onSuccess(body.total) else onError(HttpException(response))
            }

            override fun onFailure(call: Call<UnreadMessage>, t: Throwable) {
                onError(t)
            }
        })
    }
}
