package vn.lanralix.android.chat

import androidx.core.os.bundleOf
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import vn.lanralix.android.chat.exceptions.MetadataOperatorException
import vn.lanralix.android.chat.main.ChatActivity
import vn.lanralix.android.chat.model.UserData
import vn.lanralix.android.chat.model.metadata.ChatMetaData

@RunWith(RobolectricTestRunner::class)
class ChatSDKTest {

    private val app = RuntimeEnvironment.getApplication()

    @Before
    fun setUp() {
        shadowOf(app.packageManager).getInternalMutablePackageInfo(app.packageName).applicationInfo.metaData =
            bundleOf("vn.lanralix.android.chat.data.team_ids" to "7,8")
        ChatSDK.init(app)
    }

    @Test
    fun putsReadsAndClearsMetadata() {
        ChatSDK.putMetaData("count", ChatMetaData.IntegerData(3))
        ChatSDK.putMetaData("ratio", ChatMetaData.FloatData(0.5f))
        ChatSDK.putMetaData("vip", ChatMetaData.BooleanData(true))
        ChatSDK.putMetaData("name", ChatMetaData.StringData("An"))

        assertEquals(
            mapOf(
                "count" to ChatMetaData.IntegerData(3),
                "ratio" to ChatMetaData.FloatData(0.5f),
                "vip" to ChatMetaData.BooleanData(true),
                "name" to ChatMetaData.StringData("An")
            ),
            ChatSDK.getMetaData<ChatMetaData>()
        )
        assertEquals(3, ChatSDK.getMetadataValue("count"))
        ChatSDK.clearMetaData("vip")
        assertFalse(ChatSDK.isMetaDataExisted("vip"))
        assertTrue(ChatSDK.isMetaDataExisted("name"))
    }

    @Test
    fun blankKeysAndForeignValuesAreRefused() {
        assertThrows(MetadataOperatorException.MetaDataSetException::class.java) {
            ChatSDK.putMetaData(" ", ChatMetaData.StringData("x"))
        }
        assertThrows(Exception::class.java) { ChatSDK.clearMetaData("") }
        assertFalse(ChatSDK.isMetaDataExisted(" "))
        assertNull(ChatSDK.getMetadataValue(""))

        app.getSharedPreferences("chat-metadata-pref", 0).edit().putLong("big", 1L).apply()
        assertThrows(Exception::class.java) { ChatSDK.getMetaData<ChatMetaData>() }
    }

    @Test
    fun setsAndClearsUserTokens() {
        ChatSDK.setUserData(UserData("access", "refresh"))
        assertEquals("access", ChatSDK.getMetadataValue("access_token"))
        assertEquals("refresh", ChatSDK.getMetadataValue("refresh_token"))

        ChatSDK.clearUserData()
        assertFalse(ChatSDK.isMetaDataExisted("access_token"))
        assertFalse(ChatSDK.isMetaDataExisted("refresh_token"))
    }

    @Test
    fun inboxBuildersCarryBizTeamsAndNonBlankExternalParams() {
        val params = mapOf("ref" to "home", " " to "skipped")
        val expected = "https://chat-service.shop.example?biz_id=b1&team_ids=7%2C8&ref=home"

        val intent = ChatSDK.getChatInboxActivity(app, "b1", params)!!
        assertEquals(ChatActivity::class.java.name, intent.component!!.className)
        assertEquals(expected, intent.getStringExtra("extra-url"))
        assertEquals(expected, ChatSDK.getChatInboxFragment("b1", params)!!.requireArguments().getString("extra-url"))
    }

    @Test
    fun detailBuildersJoinIdsAndAddMessageAndAttachmentOnlyWhenGiven() {
        val attachment = JSONObject().put("product_id", 5)
        val intent = ChatSDK.getChatActivity(app, "12", "34", "b1", "Hi", attachment, mapOf("ref" to "pdp"))!!
        assertEquals(
            "https://chat-service.shop.example/detail?biz_id=b1&channel_id=12_34&team_ids=7%2C8&ref=pdp&message_default=Hi",
            intent.getStringExtra("extra-url")
        )
        assertEquals(attachment.toString(2), intent.getStringExtra("extra-attachment"))
        assertEquals(
            attachment.toString(2),
            ChatSDK.getChatFragment("c1", attachment = attachment)!!.requireArguments().getString("extra-attachment")
        )

        val bare = ChatSDK.getChatFragment("12", "34", initMessage = " ")!!.requireArguments()
        assertFalse(bare.getString("extra-url")!!.contains("message_default"))
        assertFalse(bare.containsKey("extra-attachment"))
        assertFalse(ChatSDK.getChatActivity(app, "c1")!!.hasExtra("extra-attachment"))

        ChatSDK.updateChatConfig { it.copy(devMode = true) }
        val devUrl = ChatSDK.getChatActivity(app, "c1")!!.getStringExtra("extra-url")!!
        assertTrue(devUrl, devUrl.startsWith("https://chat-service.dev-shop.example/detail?"))
    }
}
