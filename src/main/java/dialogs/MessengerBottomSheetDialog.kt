package dialogs

import android.content.Context
import com.google.android.material.bottomsheet.BottomSheetDialog

/** The messenger's bottom sheets: a material bottom-sheet dialog over the messenger's theme. */
open class MessengerBottomSheetDialog(context: Context) : BottomSheetDialog(context)
