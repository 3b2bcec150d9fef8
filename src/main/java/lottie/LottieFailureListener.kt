package lottie

import android.util.Log
import com.airbnb.lottie.LottieListener

/** Logs an animation that fails to load, instead of Lottie's default of throwing. */
object LottieFailureListener : LottieListener<Throwable> {
    override fun onResult(result: Throwable) {
        Log.w("Lottie", "animation failed to load", result)
    }
}
