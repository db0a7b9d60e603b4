package vn.lanralix.android.chat.common

import vn.lanralix.android.chat.BuildConfig

/**
 * The SDK's settings; devMode picks the development servers over the production ones.
 */
data class Config(
    val devMode: Boolean = false
) {
    val chatUrl: String
        get() = if (devMode) BuildConfig.CHAT_URL_DEV else BuildConfig.CHAT_URL_PROD

    val chatApiUrl: String
        get() = if (devMode) BuildConfig.BASE_API_URL_DEV else BuildConfig.BASE_API_URL_PROD
}
