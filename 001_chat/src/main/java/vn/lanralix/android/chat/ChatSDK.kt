/*
 * Serves as the single entry point of a chat SDK. It keeps key-value metadata such as user tokens
 * in a private preferences file, and builds Intents and Fragments that open a chat web page whose
 * URL comes from the config, the manifest's team ids and caller parameters. init must run first,
 * because it sets the preferences, the team ids and the Retrofit-backed ChatSupporter that later
 * calls rely on. Open chats are steered afterwards by sending events through ChatLiveEvent, not
 * through the returned screens.
 */
package vn.lanralix.android.chat

import android.annotation.SuppressLint
import android.app.Application
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.content.pm.PackageManager
import android.net.Uri
import android.os.Build
import android.os.Bundle
import androidx.core.os.bundleOf
import androidx.fragment.app.Fragment
import java.util.LinkedHashMap
import java.util.concurrent.TimeUnit
import okhttp3.OkHttpClient
import org.json.JSONObject
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import vn.lanralix.android.chat.api.ApiServices
import vn.lanralix.android.chat.common.Config
import vn.lanralix.android.chat.exceptions.MetadataOperatorException
import vn.lanralix.android.chat.extensions.takeIfNotBlank
import vn.lanralix.android.chat.main.ChatActivity
import vn.lanralix.android.chat.main.ChatFragment
import vn.lanralix.android.chat.model.ChatInvalidateData
import vn.lanralix.android.chat.model.UserData
import vn.lanralix.android.chat.model.metadata.ChatMetaData
import vn.lanralix.android.chat.tracking.OnTrackingEventCallback
import vn.lanralix.android.chat.util.ChatLiveEvent

@Suppress("unused")
object ChatSDK {
    /**
     * All metadata, including the tokens from setUserData, shares this one file, so getMetaData
     * returns every key written here.
     */
    private const val METADATA_PREF_NAME = "chat-metadata-pref"

    /**
     * The getChat... builders read this on every call, so changes made through updateChatConfig
     * reach screens built later. The API base URL, by contrast, is fixed when init runs.
     */
    internal var config: Config = Config()

    /**
     * Only init sets this, so any metadata call made before it throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var metaDataSharedPreferences: SharedPreferences

    private lateinit var chatSupporter: ChatSupporter

    /**
     * Stays empty until init reads the manifest, and is still sent as an empty team_ids parameter.
     */
    private var teamIds: String = ""

    var trackingEventCallback: OnTrackingEventCallback? = null

    @JvmStatic
    fun init(application: Application, devMode: Boolean = false) {
        // copy receives devMode as its first argument and keeps the other fields of any config set
        // earlier through updateChatConfig.
        config = config.copy(devMode)
        metaDataSharedPreferences = application.getSharedPreferences(METADATA_PREF_NAME, Context.MODE_PRIVATE)
        // A missing meta-data bundle falls back to Bundle.EMPTY and a missing key to the empty
        // string, so teamIds ends up as a string even when the manifest declares nothing.
        teamIds = (application.packageManager
            .getApplicationInfo(application.packageName, PackageManager.GET_META_DATA)
            .metaData ?: Bundle.EMPTY)
            .getString("vn.lanralix.android.chat.data.team_ids", "")

        // The base URL is read once, after the copy above, so a later change of chatApiUrl does
        // not reach this service.
        val api = Retrofit.Builder()
            .baseUrl(config.chatApiUrl)
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build().create(ApiServices::class.java)

        chatSupporter = ChatSupporter(api)
    }

    /**
     * Although declared after init, this is built before any method of the object runs, because an
     * object's property initializers all run first; client is therefore ready when init uses it.
     */
    private val client = OkHttpClient.Builder()
        .connectTimeout(30L, TimeUnit.SECONDS)
        .readTimeout(30L, TimeUnit.SECONDS)
        .writeTimeout(30L, TimeUnit.SECONDS)
        .build()

    /**
     * Both tokens are stored as strings under fixed keys and can be read back with
     * getMetadataValue("access_token").
     */
    fun setUserData(userData: UserData) {
        putMetaData("access_token", ChatMetaData.StringData(userData.accessToken))
        putMetaData("refresh_token", ChatMetaData.StringData(userData.refreshToken))
    }

    fun clearUserData() {
        clearMetaData("access_token")
        clearMetaData("refresh_token")
    }

    @JvmStatic
    fun clearMetaData(key: String) {
        // A blank key raises a plain Exception here, whereas putMetaData raises
        // MetadataOperatorException.
        if (key.isBlank())
            throw Exception("Chat meta-data key is required")

        // apply updates the in-memory preferences at once and writes to disk in the background.
        metaDataSharedPreferences.edit().remove(key).apply()
    }

    @JvmStatic
    fun isMetaDataExisted(key: String): Boolean {
        // Blank keys answer false without touching the preferences.
        if (key.isBlank())
            return false

        return metaDataSharedPreferences.contains(key)
    }

    @JvmStatic
    fun getMetadataValue(key: String): Any? {
        if (key.isBlank())
            return null

        // Returns the object as the preferences keep it, for example a String for a token or an
        // Int for IntegerData, and null when the key is absent.
        return metaDataSharedPreferences.all[key]
    }

    @JvmStatic
    @Throws(MetadataOperatorException::class)
    fun <T : ChatMetaData> putMetaData(key: String, data: T) {
        if (key.isBlank())
            throw MetadataOperatorException.MetaDataSetException("Metadata key is required")

        // Each branch opens its own editor and applies one entry. Subtypes other than these four
        // are rejected, and a key reused with a new type simply replaces the old value.
        when(data) {
            is ChatMetaData.IntegerData -> metaDataSharedPreferences.edit().putInt(key, data.value).apply()
            is ChatMetaData.FloatData -> metaDataSharedPreferences.edit().putFloat(key, data.value).apply()
            is ChatMetaData.BooleanData -> metaDataSharedPreferences.edit().putBoolean(key, data.value).apply()
            is ChatMetaData.StringData -> metaDataSharedPreferences.edit().putString(key, data.value).apply()
            else -> throw MetadataOperatorException.MetaDataSetException("Invalid metadata value")
        }
    }

    @Suppress("UNCHECKED_CAST")
    @JvmStatic
    fun <T: ChatMetaData> getMetaData(): Map<String, T> {
        val metaData = LinkedHashMap<String, ChatMetaData>()
        // Every stored entry is wrapped back into its matching ChatMetaData type. Any other stored
        // type, such as a Long or a string set written into this file elsewhere, aborts the whole
        // read.
        metaDataSharedPreferences.all.forEach { (key, value) ->
            metaData[key] = when(value) {
                is Int -> ChatMetaData.IntegerData(value)
                is Float -> ChatMetaData.FloatData(value)
                is Boolean -> ChatMetaData.BooleanData(value)
                is String -> ChatMetaData.StringData(value)
                else -> throw Exception("Invalid meta-data value with key: $key")
            }
        }

        // The cast is unchecked, so a caller that asks for one subtype while other types are
        // stored gets a ClassCastException only when it reads such an entry.
        return metaData as Map<String, T>
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getChatInboxActivity(
        context: Context,
        bizId: String? = null,
        externalParams: Map<String, String> = emptyMap()
    ): Intent? {
        // Returns null on API 23 and below, so callers must handle a missing Intent.
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) return null

        // biz_id and team_ids are added first, then the caller's params. appendQueryParameter adds
        // rather than replaces, so an external key such as biz_id appears twice.
        val chatUrl = Uri.parse(config.chatUrl)
            .buildUpon()
            .appendQueryParameter("biz_id", bizId)
            .appendQueryParameter("team_ids", teamIds)
            .apply {
                // Blank keys are skipped, but blank values are kept.
                externalParams.forEach { (key: String, value: String) ->
                    if (key.isNotBlank()) {
                        appendQueryParameter(key, value)
                    }
                }
            }
            .build().toString()

        return Intent(context, ChatActivity::class.java).apply {
            putExtra("extra-url", chatUrl)
        }
    }

    fun getChatActivity(
        context: Context,
        senderId: String,
        receiverId: String,
        bizId: String? = null,
        initMessage: String? = null,
        attachment: JSONObject? = null,
        externalParams: Map<String, String> = emptyMap()
    ): Intent? {
        // For example, senderId "42" and receiverId "7" give the channel id "42_7".
        val channelId = "${senderId}_$receiverId"
        return getChatActivity(context, channelId, bizId, initMessage, attachment, externalParams)
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getChatActivity(
        context: Context,
        channelId: String,
        bizId: String? = null,
        initMessage: String? = null,
        attachment: JSONObject? = null,
        externalParams: Map<String, String> = emptyMap()
    ): Intent? {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) return null

        // Builds chatUrl plus "/detail" with biz_id, channel_id, team_ids and the external params.
        // message_default comes last, and only when takeIfNotBlank yields a message.
        val chatUrl = Uri.parse(config.chatUrl)
            .buildUpon()
            .appendEncodedPath("detail")
            .appendQueryParameter("biz_id", bizId)
            .appendQueryParameter("channel_id", channelId)
            .appendQueryParameter("team_ids", teamIds)
            .apply {
                externalParams.forEach { (key: String, value: String) ->
                    if (key.isNotBlank()) {
                        appendQueryParameter(key, value)
                    }
                }
            }
            .apply {
                initMessage.takeIfNotBlank()?.let {
                    appendQueryParameter("message_default", it)
                }
            }
            .build().toString()

        return Intent(context, ChatActivity::class.java).apply {
            putExtra("extra-url", chatUrl)
            // The attachment travels outside the URL, as JSON text indented by two spaces.
            attachment?.let { json ->
                putExtra("extra-attachment", json.toString(2))
            }
        }
    }

    @SuppressLint("ObsoleteSdkInt")
    fun getChatInboxFragment(
        bizId: String? = null,
        externalParams: Map<String, String> = emptyMap(),
    ): Fragment? {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) return null

        // Builds the same URL as getChatInboxActivity but hands it over as a Fragment argument
        // instead of an Intent extra.
        val chatUrl = Uri.parse(config.chatUrl)
            .buildUpon()
            .appendQueryParameter("biz_id", bizId)
            .appendQueryParameter("team_ids", teamIds)
            .apply {
                externalParams.forEach { (key: String, value: String) ->
                    if (key.isNotBlank()) {
                        appendQueryParameter(key, value)
                    }
                }
            }
            .build().toString()

        return ChatFragment().apply {
            arguments = bundleOf("extra-url" to chatUrl)
        }
    }

    fun getChatFragment(
        senderId: String,
        receiverId: String,
        bizId: String? = null,
        initMessage: String? = null,
        attachment: JSONObject? = null,
        externalParams: Map<String, String> = emptyMap()
    ): Fragment? {
        // Uses the same "sender_receiver" channel id as getChatActivity, so both forms reach the
        // same chat.
        val channelId = "${senderId}_$receiverId"
        return getChatFragment(channelId, bizId, initMessage, attachment, externalParams)
    }


    @SuppressLint("ObsoleteSdkInt")
    fun getChatFragment(
        channelId: String,
        bizId: String? = null,
        initMessage: String? = null,
        attachment: JSONObject? = null,
        externalParams: Map<String, String> = emptyMap()
    ): Fragment? {
        if (Build.VERSION.SDK_INT <= Build.VERSION_CODES.M) return null

        // Builds the same URL as the channel-based getChatActivity, so the Fragment and the
        // Activity load identical pages.
        val chatUrl = Uri.parse(config.chatUrl)
            .buildUpon()
            .appendEncodedPath("detail")
            .appendQueryParameter("biz_id", bizId)
            .appendQueryParameter("channel_id", channelId)
            .appendQueryParameter("team_ids", teamIds)
            .apply {
                externalParams.forEach { (key: String, value: String) ->
                    if (key.isNotBlank()) {
                        appendQueryParameter(key, value)
                    }
                }
            }
            .apply {
                initMessage.takeIfNotBlank()?.let {
                    appendQueryParameter("message_default", it)
                }
            }
            .build().toString()

        return ChatFragment().apply {
            arguments = bundleOf(
                "extra-url" to chatUrl
            ).apply {
                    // The attachment is stored beside the URL under the same key and format that
                    // the Activity variant uses for its extra.
                    attachment?.let { json ->
                        putString("extra-attachment", json.toString(2))
                    }
            }
        }
    }

    /**
     * Reloads the open chat.
     */
    fun refreshChat() {
        // This only sends Unit on refreshPageEvent; whether any chat reloads depends on what
        // observes that event.
        ChatLiveEvent.refreshPageEvent.send(Unit)
    }

    /**
     * Reopens the open chat in the given colour, such as "#1A94FF"; one that Android can't parse is
     * ignored.
     */
    fun updateChatColor(color: String) {
        ChatLiveEvent.invalidatePageEvent.send(ChatInvalidateData.InvalidateColor(color = color))
    }

    /**
     * Hands the open chat a new attachment, as the getChat... calls take it, and reloads it.
     */
    fun updateChatAttachment(attachment: JSONObject) {
        // Serialised with the same two-space indent as the extra-attachment value, so the receiver
        // sees one format.
        ChatLiveEvent.invalidatePageEvent.send(ChatInvalidateData.InvalidateAttachment(attachment = attachment.toString(2)))
    }

    /**
     * Throws UninitializedPropertyAccessException if called before init.
     */
    fun getChatSupporter() = chatSupporter

    fun updateChatConfig(block: (Config) -> Config) {
        // The block receives the current config, and its result replaces it wholesale. The change
        // does not reach the API service built in init.
        config = block(config)
    }
}
