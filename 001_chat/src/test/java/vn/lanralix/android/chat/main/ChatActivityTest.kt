package vn.lanralix.android.chat.main

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.net.Uri
import android.os.Looper
import android.provider.Settings
import android.webkit.WebView
import androidx.appcompat.app.AlertDialog
import org.json.JSONObject
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.After
import org.junit.Before
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.android.controller.ActivityController
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast
import vn.lanralix.android.chat.ChatSDK
import vn.lanralix.android.chat.R
import vn.lanralix.android.chat.main.link.LinkCatcherActivity
import vn.lanralix.android.chat.main.support.ChatWebViewBridge
import vn.lanralix.android.chat.model.ChatInvalidateData
import vn.lanralix.android.chat.model.UserData
import vn.lanralix.android.chat.tracking.OnTrackingEventCallback
import vn.lanralix.android.chat.util.ChatLiveEvent

@RunWith(RobolectricTestRunner::class)
class ChatActivityTest {

    private val app = RuntimeEnvironment.getApplication()
    private val attachment = JSONObject().put("product_id", 5)
    private val opened = mutableListOf<ActivityController<*>>()
    private lateinit var activity: ChatActivity
    private lateinit var webView: WebView

    @Before
    fun setUp() {
        ChatSDK.init(app)
        activity = open(ChatActivity::class.java, ChatSDK.getChatActivity(app, "c1", attachment = attachment))
        webView = activity.findViewById(R.id.web_view)
    }

    /** The chat screens observe the SDK's events until they are destroyed, so each test destroys its own. */
    @After
    fun tearDown() {
        opened.forEach { it.destroy() }
    }

    private fun <T : Activity> open(type: Class<T>, intent: Intent?): T =
        Robolectric.buildActivity(type, intent).also { opened += it }.setup().get()

    private fun bridge(webView: WebView) = shadowOf(webView).getJavascriptInterface("Native") as ChatWebViewBridge

    @Test
    fun loadsTheChatWithItsBridge() {
        assertEquals(ChatSDK.getChatActivity(app, "c1")!!.getStringExtra("extra-url"), shadowOf(webView).lastLoadedUrl)
        val bridge = bridge(webView)
        assertEquals(attachment.toString(2), bridge.getChatAttachment())

        ChatSDK.setUserData(UserData("access", "refresh"))
        assertEquals("access", bridge.getMetaData("access_token"))
        val events = mutableListOf<String>()
        ChatSDK.trackingEventCallback = OnTrackingEventCallback { name, data -> events += "$name $data" }
        bridge.sendTrackingEvent("send_message", "{}")
        assertEquals(listOf("send_message {}"), events)

        bridge.closeChat()
        shadowOf(Looper.getMainLooper()).idle()
        assertTrue(activity.isFinishing)
    }

    @Test
    fun missingUrlShowsToastAndFinishes() {
        val empty = open(ChatActivity::class.java, Intent(app, ChatActivity::class.java))
        assertEquals(app.getString(R.string.chat_url_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(empty.isFinishing)
    }

    @Test
    fun refreshColourAndAttachmentReachTheOpenChat() {
        ChatSDK.refreshChat()
        ChatSDK.updateChatColor("not a colour")
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(1, shadowOf(webView).reloadInvocations)
        val url = shadowOf(webView).lastLoadedUrl

        ChatSDK.updateChatColor("#1A94FF")
        ChatSDK.updateChatAttachment(JSONObject().put("order_id", 9))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Uri.parse(url).buildUpon().appendQueryParameter("color", "#1A94FF").build().toString(), shadowOf(webView).lastLoadedUrl)
        assertEquals(JSONObject().put("order_id", 9).toString(2), bridge(webView).getChatAttachment())
        assertEquals(2, shadowOf(webView).reloadInvocations)

        // Without the refresh flag each update still goes to its own kind.
        ChatLiveEvent.invalidatePageEvent.send(ChatInvalidateData.InvalidateAttachment(false, "{}"))
        ChatLiveEvent.invalidatePageEvent.send(ChatInvalidateData.InvalidateColor(false, "#000000"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("{}", bridge(webView).getChatAttachment())
        assertEquals("#000000", Uri.parse(shadowOf(webView).lastLoadedUrl).getQueryParameters("color").last())

        // A chat opened afterwards does not replay those events.
        val later = open(ChatActivity::class.java, ChatSDK.getChatActivity(app, "c2"))
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("", bridge(later.findViewById(R.id.web_view)).getChatAttachment())
    }

    @Test
    fun sdkLinkFromThePageOpensInTheChat() {
        val client = shadowOf(webView).webViewClient
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://shop.example/p/1"))
        assertTrue(client.shouldOverrideUrlLoading(webView, "lanralixchat://detail?channel_id=1_2"))

        val link = shadowOf(activity).nextStartedActivity
        val catcher = app.packageManager.resolveActivity(link, 0)!!.activityInfo.name
        assertEquals(LinkCatcherActivity::class.java.name, catcher)
        open(LinkCatcherActivity::class.java, link)
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals("https://chat-service.shop.example/detail?channel_id=1_2", shadowOf(webView).lastLoadedUrl)

        val none = open(LinkCatcherActivity::class.java, Intent())
        assertEquals(app.getString(R.string.chat_link_not_found), ShadowToast.getTextOfLatestToast())
        assertTrue(none.isFinishing)
    }

    @Test
    fun fileChooserAsksForPermissionThenHandsThePickedFile() {
        val chrome = shadowOf(webView).webChromeClient
        val picked = mutableListOf<Array<Uri>?>()
        assertFalse(chrome.onShowFileChooser(webView, { picked += it }, null))
        assertEquals(app.getString(R.string.chat_grant_permission_notify), ShadowToast.getTextOfLatestToast())
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, shadowOf(activity).lastRequestedPermission.requestedPermissions.single())

        // Once refused, a dialog explains and leads to the app's settings.
        shadowOf(activity).clearNextStartedActivities()
        shadowOf(app.packageManager).setShouldShowRequestPermissionRationale(Manifest.permission.READ_EXTERNAL_STORAGE, true)
        chrome.onShowFileChooser(webView, { picked += it }, null)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        shadowOf(Looper.getMainLooper()).idle()
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).nextStartedActivity.action)

        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE)
        assertTrue(chrome.onShowFileChooser(webView, { picked += it }, null))
        val request = shadowOf(activity).nextStartedActivityForResult
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.action)
        val file = Uri.parse("content://files/1")
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, Intent().setData(file))
        assertEquals(listOf(file), picked.single()!!.toList())

        assertTrue(chrome.onShowFileChooser(webView, { picked += it }, null))
        shadowOf(activity).receiveResult(shadowOf(activity).nextStartedActivityForResult.intent, Activity.RESULT_CANCELED, null)
        assertNull(picked.last())
    }

    @Test
    fun backGoesBackInHistoryElseCloses() {
        shadowOf(webView).setCanGoBack(true)
        activity.onBackPressedDispatcher.onBackPressed()
        assertEquals(1, shadowOf(webView).goBackInvocations)
        assertFalse(activity.isFinishing)

        shadowOf(webView).setCanGoBack(false)
        activity.onBackPressedDispatcher.onBackPressed()
        assertTrue(activity.isFinishing)

        // Once the chat is removed, back is no longer its own.
        activity.supportFragmentManager.run { beginTransaction().remove(fragments.single()).commitNow() }
        assertFalse(activity.onBackPressedDispatcher.hasEnabledCallbacks())
    }
}
