package vn.lanralix.android.chat.model.metadata

/**
 * The value kinds that ChatSDK can store as metadata.
 */
sealed class ChatMetaData {
    data class IntegerData(val value: Int) : ChatMetaData()
    data class FloatData(val value: Float) : ChatMetaData()
    data class BooleanData(val value: Boolean) : ChatMetaData()
    data class StringData(val value: String) : ChatMetaData()
}
