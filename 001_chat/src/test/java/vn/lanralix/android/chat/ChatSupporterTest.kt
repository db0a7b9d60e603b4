package vn.lanralix.android.chat

import java.util.concurrent.LinkedBlockingQueue
import java.util.concurrent.TimeUnit
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import org.junit.After
import org.junit.Assert.assertEquals
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import retrofit2.HttpException
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vn.lanralix.android.chat.api.ApiServices
import vn.lanralix.android.chat.model.UserData

@RunWith(RobolectricTestRunner::class)
class ChatSupporterTest {

    private val server = MockWebServer()

    @After
    fun tearDown() {
        server.shutdown()
    }

    @Test
    fun asksForTheUnreadCountWithTheUsersTokenAndHandsBackFailures() {
        ChatSDK.init(RuntimeEnvironment.getApplication())
        ChatSDK.setUserData(UserData("access", "refresh"))
        server.enqueue(MockResponse().setBody("""{"total_unread": 4}"""))
        server.enqueue(MockResponse().setResponseCode(401))
        // The API of init, pointed at this machine.
        val api = Retrofit.Builder()
            .baseUrl(server.url("/v2/chatapi/"))
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiServices::class.java)
        val results = LinkedBlockingQueue<Any>()
        val supporter = ChatSupporter(api)

        supporter.getUnreadMessage({ results += it }, { results += it })
        assertEquals(4, results.poll(10, TimeUnit.SECONDS))
        val request = server.takeRequest()
        assertEquals("/v2/chatapi/messages/unread", request.path)
        assertEquals("Bearer access", request.getHeader("Authorization"))

        supporter.getUnreadMessage({ results += it }, { results += it })
        assertEquals(401, (results.poll(10, TimeUnit.SECONDS) as HttpException).code())
    }
}
