package util

import android.net.Uri
import com.yandex.plus.home.webview.WebViewOpenFormat

/** The open format a deep link asks for in "openFormat"; null when absent or unknown. */
fun Uri.parseOpenFormat(): WebViewOpenFormat? = WebViewOpenFormat.parse(getQueryParameter("openFormat"))
