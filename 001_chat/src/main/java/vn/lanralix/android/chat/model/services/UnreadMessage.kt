/*
 * Holds the total unread count, which Gson reads from the total_unread field.
 */
package vn.lanralix.android.chat.model.services

import com.google.gson.annotations.SerializedName

data class UnreadMessage(
  @SerializedName("total_unread") val total: Int
)
