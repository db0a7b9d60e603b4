package vn.lanralix.android.chat.main

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.Build
import android.os.Bundle
import android.webkit.WebView
import androidx.appcompat.app.AppCompatActivity
import vn.lanralix.android.chat.R

/**
 * Shows ChatFragment with the intent's "extra-url" and "extra-attachment", and opens in it the
 * links that LinkCatcherActivity sends.
 */
class ChatActivity : AppCompatActivity() {

    private val linkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            val link = intent.getStringExtra("extra-handle_link") ?: return
            findViewById<WebView>(R.id.web_view)?.loadUrl(link)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        if (savedInstanceState == null) {
            supportFragmentManager.beginTransaction()
                .replace(android.R.id.content, ChatFragment().apply { arguments = intent.extras })
                .commit()
        }

        val filter = IntentFilter("vn.lanralix.android.chat.ACTION_LINK")
        val permission = "$packageName.permission.CHAT_HANDLE_LINK"
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            registerReceiver(linkReceiver, filter, permission, null, RECEIVER_NOT_EXPORTED)
        } else {
            registerReceiver(linkReceiver, filter, permission, null)
        }
    }

    override fun onDestroy() {
        unregisterReceiver(linkReceiver)
        super.onDestroy()
    }
}
