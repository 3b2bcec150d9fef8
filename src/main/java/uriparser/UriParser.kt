package uriparser

import android.net.Uri
import com.yandex.plus.home.navigation.defaultToolbarNavigationType
import com.yandex.plus.home.webview.toolbar.ToolbarNavigationType
import com.yandex.plus.home.webview.toolbar.ToolbarOptions

/** The shadow's opacity, 0 to 100, that a deep link asks for in "shadowAlpha". */
fun Uri.parseShadowAlpha(): Int? = getQueryParameter("shadowAlpha")?.toIntOrNull()

/** The toolbar a deep link asks for: "showNavBar", "showDash" and "navigationBarType". */
fun Uri.parseToolbarOptions(): ToolbarOptions = ToolbarOptions(
    showNavigationBar = getBooleanQueryParameter("showNavBar", true),
    showDash = getBooleanQueryParameter("showDash", false),
    navigationType = getQueryParameter("navigationBarType")
        ?.let { type -> ToolbarNavigationType.entries.firstOrNull { it.name.equals(type, ignoreCase = true) } }
        ?: defaultToolbarNavigationType,
)
