package widgets

import android.content.Context
import android.util.AttributeSet
import androidx.appcompat.widget.AppCompatTextView
import androidx.core.widget.TextViewCompat

/** The name of one pump of a column, in the text style [defStyleAttr]. */
class PumpTextView(context: Context, attrs: AttributeSet?, defStyleAttr: Int) : AppCompatTextView(context, attrs) {
    init {
        TextViewCompat.setTextAppearance(this, defStyleAttr)
    }
}
