package vn.lanralix.android.chat.api

import retrofit2.Call
import retrofit2.http.GET
import retrofit2.http.Header
import vn.lanralix.android.chat.model.services.UnreadMessage

internal interface ApiServices {

    /**
     * A null authorization leaves the header out.
     */
    @GET("messages/unread")
    fun getUnreadMessage(@Header("Authorization") authorization: String?): Call<UnreadMessage>
}
