package participantslist

import android.content.Context
import androidx.recyclerview.widget.DividerItemDecoration
import androidx.recyclerview.widget.RecyclerView

/** A line between the list's rows. */
class DividerItemDecoration(context: Context) : DividerItemDecoration(context, RecyclerView.VERTICAL)
