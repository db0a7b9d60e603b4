/*
 * Turns an incoming link intent into a link under the configured chat URL, broadcasts it, then
 * closes. Both the first launch and any later intent go through handleLink. It finishes the
 * activity on every path: when the link is missing, when rebuilding fails, or after the broadcast
 * is sent.
 */
package vn.lanralix.android.chat.main.link

import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.widget.Toast
import androidx.appcompat.app.AppCompatActivity
import vn.lanralix.android.chat.ChatSDK
import vn.lanralix.android.chat.R
import vn.lanralix.android.chat.extensions.takeIfNotBlank

class LinkCatcherActivity : AppCompatActivity() {
  override fun onCreate(savedInstanceState: Bundle?) {
    super.onCreate(savedInstanceState)
    handleLink()
  }

  override fun onNewIntent(intent: Intent?) {
    super.onNewIntent(intent)
    // Replaces the stored intent so handleLink reads the new link's data, not the data that first
    // started the activity.
    setIntent(intent)
    handleLink()
  }

  private fun handleLink() {
    val rawLink = intent.dataString ?: run {
      Toast.makeText(this, R.string.chat_link_not_found, Toast.LENGTH_SHORT).show()
      finish()
      return
    }

    // Rebuild the caught link on top of the configured chat URL: host and path segments become path, query is copied.
    val result = runCatching {
      val uri = Uri.parse(rawLink)

      Uri.parse(ChatSDK.config.chatUrl)
        .buildUpon()
        .apply {
          uri.host.takeIfNotBlank()?.let { appendPath(it) }
          uri.pathSegments.forEach { appendPath(it) }
          // Each key is appended once with its first value, so with x=1&x=2 only x=1 is kept.
          uri.queryParameterNames.forEach { key -> appendQueryParameter(key, uri.getQueryParameter(key)) }
        }
        .build()
    }.getOrElse {
      Toast.makeText(this, R.string.chat_url_not_found, Toast.LENGTH_SHORT).show()
      finish()
      return
    }

    val intent = Intent("vn.lanralix.android.chat.ACTION_LINK").apply {
      putExtra("extra-handle_link", result.toString())
    }
    val permission = "$packageName.permission.CHAT_HANDLE_LINK"
    sendBroadcast(intent, permission)
    finish()
  }
}
