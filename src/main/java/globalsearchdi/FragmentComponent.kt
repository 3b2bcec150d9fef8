package globalsearchdi

import android.os.Parcelable
import kotlinx.parcelize.Parcelize

/** The global search screen's arguments: it takes none of its own. */
@Parcelize
class FragmentComponent : Parcelable
