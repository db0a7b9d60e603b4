/*
 * Describes a deep link target: a channel, a screen and extra parameters, plus a nullable bizId
 * and chat URL.
 */
package vn.lanralix.android.chat.model.deeplink

import vn.lanralix.android.chat.common.Constants

internal data class DeepLinkData(
  val channelId: String,
  val bizId: String?,
  val screen: Constants.ChatScreen,
  val externalParams: Map<String, String>,
  val chatUrl: String?
)
