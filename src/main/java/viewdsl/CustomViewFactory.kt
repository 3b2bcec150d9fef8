package viewdsl

import android.content.Context
import android.util.AttributeSet

/** Builds a view of any class through its constructor, as layout inflation does. */
object CustomViewFactory {
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> createView(viewClass: Class<out T>, context: Context): T =
        viewClass.getConstructor(Context::class.java).newInstance(context) as T

    /** With a default style: the (context, attrs, defStyleAttr, defStyleRes) constructor, or (context, attrs, defStyleAttr). */
    @JvmStatic
    @Suppress("UNCHECKED_CAST")
    fun <T> createView(viewClass: Class<out T>, context: Context, defStyleAttr: Int, defStyleRes: Int): T =
        runCatching {
            viewClass.getConstructor(Context::class.java, AttributeSet::class.java, Int::class.java, Int::class.java)
                .newInstance(context, null, defStyleAttr, defStyleRes) as T
        }.getOrElse {
            viewClass.getConstructor(Context::class.java, AttributeSet::class.java, Int::class.java)
                .newInstance(context, null, defStyleAttr) as T
        }
}
