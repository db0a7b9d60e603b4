/*
 * Sealed set of invalidation payloads, each pairing a refresh flag with a string value.
 */
package vn.lanralix.android.chat.model

internal sealed class ChatInvalidateData(
    val refresh: Boolean,
    val data: Any
) {
  /**
   * Each subclass passes its own fields up as the base refresh and data, and refresh defaults to
   * true.
   */
  data class InvalidateColor(
      val refreshColor: Boolean = true,
      val color: String
  ) : ChatInvalidateData(refreshColor, color)

  data class InvalidateAttachment(
      val refreshAttachment: Boolean = true,
      val attachment: String
  ) : ChatInvalidateData(refreshAttachment, attachment)
}
