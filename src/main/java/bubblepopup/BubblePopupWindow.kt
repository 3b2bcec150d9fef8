package bubblepopup

import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow

/** The window a tooltip's [content] is shown in, as large as the content. */
class BubblePopupWindow(content: View) : PopupWindow(content, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT)
