package pinicon

import android.graphics.drawable.Drawable

/** The refueller's head icon drawn at the start of a station's name pin. */
class RefuellerIcon(val drawable: Drawable)
