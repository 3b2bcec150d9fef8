package superapp

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

/** The web view of the corporate account pages; back steps through its history. */
open class SuperAppWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
