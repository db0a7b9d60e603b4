/*
 * Holds an access token and a refresh token as one immutable value.
 */
package vn.lanralix.android.chat.model

data class UserData(
    val accessToken: String,
    val refreshToken: String,
)
