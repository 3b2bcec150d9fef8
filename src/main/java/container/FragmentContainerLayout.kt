package container

import android.content.Context
import android.widget.FrameLayout

/** The frame of the messenger activity in which its screens are shown. */
class FragmentContainerLayout(context: Context) : FrameLayout(context)
