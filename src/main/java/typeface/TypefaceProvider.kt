package typeface

import android.graphics.Typeface

/** The typefaces that the messenger's drawn texts use. */
class TypefaceProvider {
    fun getMedium(): Typeface = Typeface.create("sans-serif-medium", Typeface.NORMAL)

    fun getRegular(): Typeface = Typeface.DEFAULT
}
