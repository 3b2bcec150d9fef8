// Stand-in for MasterPass's secure input views (cardtek.masterpass.attributes): an edit text whose value
// only the wallet calls read, and the web view that a 3-D Secure check is shown in.
package cardtek.masterpass.attributes

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView
import androidx.appcompat.widget.AppCompatEditText

class MasterPassEditText @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : AppCompatEditText(context, attrs) {
    internal fun value() = text?.toString().orEmpty().filter { !it.isWhitespace() && it != '/' }

    /** Whether the field holds something to send: digits only, and not empty. */
    fun validate(): Boolean = value().let { it.isNotEmpty() && it.all(Char::isDigit) }
}

class MasterPassWebView @JvmOverloads constructor(context: Context, attrs: AttributeSet? = null) : WebView(context, attrs)
