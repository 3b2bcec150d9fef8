package customviews

import android.content.Context
import android.util.AttributeSet
import android.widget.FrameLayout

/** A plain container that the view builders can make with a theme attribute. */
open class CustomViewFactory(context: Context, attrs: AttributeSet?, defStyleAttr: Int) :
    FrameLayout(context, attrs, defStyleAttr)
