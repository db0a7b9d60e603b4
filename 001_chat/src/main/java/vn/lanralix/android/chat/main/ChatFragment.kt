/*
 * Hosts a chat web page in a WebView, loading the URL passed in the fragment arguments and
 * exposing a bridge object to the page's JavaScript under a fixed interface name. Lifecycle-bound
 * live events reload the page. A valid color string is appended to the current URL as a query
 * parameter, and a new attachment string is handed to the bridge before reloading. File-chooser
 * results are forwarded to the chrome client, and two helpers check and request the storage-read
 * permission. Both lateinit fields are assigned only in onViewCreated, so the event handlers and
 * onActivityResult depend on that having run.
 */
package vn.lanralix.android.chat.main

import android.Manifest
import android.annotation.SuppressLint
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.WebSettings
import android.webkit.WebView
import android.widget.Toast
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.view.ContextThemeWrapper
import androidx.core.app.ActivityCompat
import androidx.core.text.HtmlCompat
import androidx.fragment.app.Fragment
import java.lang.ref.WeakReference
import java.util.Locale
import vn.lanralix.android.chat.BuildConfig
import vn.lanralix.android.chat.R
import vn.lanralix.android.chat.extensions.takeIfNotEmpty
import vn.lanralix.android.chat.main.support.ChatBackPressHandler
import vn.lanralix.android.chat.main.support.ChatWebChromeClient
import vn.lanralix.android.chat.main.support.ChatWebClient
import vn.lanralix.android.chat.main.support.ChatWebViewBridge
import vn.lanralix.android.chat.model.ChatInvalidateData
import vn.lanralix.android.chat.util.ChatLiveEvent

class ChatFragment : Fragment() {

    private lateinit var webView: WebView
    private lateinit var chatWebChromeClient: ChatWebChromeClient
    /**
     * Lazy, so requireActivity is called only on first use, once the fragment is attached; the
     * activity is held through a WeakReference.
     */
    private val chatWebViewBridge: ChatWebViewBridge by lazy { ChatWebViewBridge(WeakReference(requireActivity())) }

    private val userAgent: String
        get() {
            // Placeholders are filled in order with the app version name, Android release, device
            // model and build display id; Locale.ROOT keeps the formatting independent of the
            // device locale.
            val userAgentFormat = "TikiChat/%s (Android; Android %s; WebView; %s %s)"
            return String.format(
                Locale.ROOT,
                userAgentFormat,
                BuildConfig.VERSION_NAME,
                Build.VERSION.RELEASE,
                Build.MODEL,
                Build.DISPLAY
            )
        }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Both observers are tied to this fragment's lifecycle and use webView, which must already
        // be assigned by onViewCreated.
        ChatLiveEvent.refreshPageEvent.observe(this) { webView.reload() }
        ChatLiveEvent.invalidatePageEvent.observe(this) { data ->
            when (data) {
                is ChatInvalidateData.InvalidateColor -> {
                    // Payloads that are not strings are dropped without any reload.
                    val color = (data.data as? String) ?: return@observe

                    // Color.parseColor throws IllegalArgumentException on unrecognized input, and
                    // runCatching turns that into null. For example, "#FF0000" is accepted, while
                    // "#12" is skipped and the page is left unchanged.
                    val validColor = runCatching { Color.parseColor(color) }
                        .getOrNull()

                    if (validColor != null) {
                        val url = webView.url ?: return@observe
                        // appendQueryParameter adds a parameter instead of replacing one and
                        // encodes '#'. A URL ending in ?color=%23111111 with input "#222222"
                        // becomes ...?color=%23111111&color=%23222222.
                        val parsedUri = Uri.parse(url)
                            .buildUpon()
                            .appendQueryParameter("color", color)
                            .build()
                        webView.loadUrl(parsedUri.toString())
                    }
                }
                is ChatInvalidateData.InvalidateAttachment -> {
                    val attachment = (data.data as? String) ?: return@observe
                    // The attachment is stored on the bridge before the reload, so the reloaded
                    // page reads the new value.
                    chatWebViewBridge.setChatAttachment(attachment)
                    webView.reload()
                }
            }
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.chat_fragment, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val url = arguments?.getString("extra-url")?.takeIfNotEmpty()
        // Without a URL, the host activity is finished and the WebView is never configured or
        // assigned.
        if (url == null) {
            Toast.makeText(requireContext(), R.string.chat_url_not_found, Toast.LENGTH_SHORT).show()
            activity?.finish()
            return
        }
        webView = view.findViewById(R.id.web_view)
        chatWebChromeClient = ChatWebChromeClient(WeakReference(this))
        applySettingWebView(webView)
        webView.webViewClient = ChatWebClient()
        webView.webChromeClient = chatWebChromeClient

        // A missing attachment argument becomes an empty string, so the bridge always holds a
        // value before the page loads.
        val attachment = arguments?.getString("extra-attachment") ?: ""
        chatWebViewBridge.setChatAttachment(attachment)
        // The interface is registered before loadUrl so that the first page load can already reach
        // the bridge under JS_INTERFACE_NAME.
        webView.addJavascriptInterface(chatWebViewBridge, JS_INTERFACE_NAME)
        webView.loadUrl(url)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        val activity = activity ?: return
        // Registering with viewLifecycleOwner removes the back-press callback when the fragment's
        // view is destroyed.
        val callback = ChatBackPressHandler(WeakReference(activity))
        activity.onBackPressedDispatcher.addCallback(viewLifecycleOwner, callback)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only the file-chooser request code is routed to the chrome client; all other results go
        // to the default handling.
        if (requestCode == RC_CHOOSE_FILE) {
            chatWebChromeClient.handleOnFileCallback(resultCode, data)
        } else {
            super.onActivityResult(requestCode, resultCode, data)
        }
    }

    @SuppressLint("SetJavaScriptEnabled")
    private fun applySettingWebView(webView: WebView) {
        with(webView.settings) {
            javaScriptEnabled = true
            allowFileAccess = true
            cacheMode = WebSettings.LOAD_DEFAULT
            domStorageEnabled = true
            javaScriptCanOpenWindowsAutomatically = true
            setSupportMultipleWindows(true)
            databaseEnabled = true
            setGeolocationEnabled(true)
            userAgentString = this@ChatFragment.userAgent
        }
    }

    internal fun hasPermissionGranted(): Boolean {
        return ActivityCompat.checkSelfPermission(requireContext(), PERMISSION) == PackageManager.PERMISSION_GRANTED
    }

    internal fun startRequestPermission() {
        // This is true when the user has denied the permission before. In that case a dialog
        // points to the app's system settings page instead of asking again; otherwise a toast is
        // shown and the system permission prompt is started with RC_PERMISSION.
        if (ActivityCompat.shouldShowRequestPermissionRationale(requireActivity(), PERMISSION)) {
            val themeContext = ContextThemeWrapper(requireContext(), R.style.Theme_TikiAndroidChatSDK)
            AlertDialog.Builder(themeContext)
                .setTitle(R.string.chat_request_permission_dialog_title)
                .setMessage(HtmlCompat.fromHtml(getString(R.string.chat_request_permission_dialog_message), HtmlCompat.FROM_HTML_MODE_LEGACY))
                .setPositiveButton(R.string.chat_request_permission_dialog_accept) { _, _ ->
                    runCatching {
                        // Opens the app-details settings screen for this package. If starting it
                        // throws, the fallback below shows a toast built from the app's label
                        // instead.
                        val intent = Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                        val uri = Uri.fromParts("package", activity?.packageName, null)
                        intent.data = uri
                        startActivity(intent)
                    }.getOrElse {
                        val packageName = activity?.packageName
                        if (packageName != null && activity?.packageManager != null) {
                            val packageManager = activity?.packageManager!!
                            val appName = packageManager.getApplicationLabel(packageManager.getApplicationInfo(packageName, PackageManager.GET_META_DATA))
                            val message = getString(R.string.chat_open_setting, appName)
                            Toast.makeText(requireContext(), message, Toast.LENGTH_SHORT).show()
                        }
                    }
                }
                .setNegativeButton(R.string.chat_request_permission_dialog_denied, null)
                .setCancelable(true)
                .show()
        } else {
            Toast.makeText(requireContext(), R.string.chat_grant_permission_notify, Toast.LENGTH_SHORT).show()
            ActivityCompat.requestPermissions(requireActivity(), arrayOf(PERMISSION), RC_PERMISSION)
        }
    }

    companion object {
        /**
         * RC_CHOOSE_FILE is the only non-private constant, so code outside this class can start
         * the chooser with the request code that onActivityResult matches.
         */
        const val RC_CHOOSE_FILE = 1024
        private const val JS_INTERFACE_NAME = "Native"
        private const val RC_PERMISSION = 1080
        private const val PERMISSION = Manifest.permission.READ_EXTERNAL_STORAGE
    }
}
