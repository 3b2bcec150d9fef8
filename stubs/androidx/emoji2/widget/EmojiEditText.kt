// Stand-in for androidx.emoji2.widget.EmojiEditText of androidx.emoji2:emoji2-views, which Maven Central does
// not serve. Like the library's, it is an AppCompatEditText that shows emoji through EmojiCompat, handing
// its key listener and input connection to EmojiEditTextHelper of emoji2-views-helper (which is served).
package androidx.emoji2.widget

import android.content.Context
import android.text.method.KeyListener
import androidx.emoji2.viewsintegration.EmojiEditTextHelper
import android.util.AttributeSet
import android.view.inputmethod.EditorInfo
import android.view.inputmethod.InputConnection
import androidx.appcompat.widget.AppCompatEditText

open class EmojiEditText @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null,
    defStyleAttr: Int = android.R.attr.editTextStyle,
) : AppCompatEditText(context, attrs, defStyleAttr) {

    private var helper: EmojiEditTextHelper? = null

    private fun helper(): EmojiEditTextHelper = helper ?: EmojiEditTextHelper(this).also { helper = it }

    init {
        super.setKeyListener(helper().getKeyListener(keyListener))
    }

    override fun setKeyListener(keyListener: KeyListener?) {
        super.setKeyListener(keyListener?.let { helper().getKeyListener(it) })
    }

    override fun onCreateInputConnection(outAttrs: EditorInfo): InputConnection? =
        super.onCreateInputConnection(outAttrs)?.let { helper().onCreateInputConnection(it, outAttrs) }
}
