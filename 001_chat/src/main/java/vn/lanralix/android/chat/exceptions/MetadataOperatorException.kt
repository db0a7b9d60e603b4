package vn.lanralix.android.chat.exceptions

sealed class MetadataOperatorException(message: String) : Exception(message) {

    class MetaDataSetException(message: String) : MetadataOperatorException(message)
}
