package viewdsl

import android.content.Context
import android.util.AttributeSet
import android.view.View

/** Makes views of any class through their standard constructors, for the types the view builders do not name. */
object ViewFactory {
    fun <V : View> createDefaultView(type: Class<V>, ctx: Context): V =
        type.getConstructor(Context::class.java).newInstance(ctx)

    fun <V : View> createStyledView(type: Class<V>, ctx: Context, defStyleAttr: Int, defStyleRes: Int): V =
        type.getConstructor(Context::class.java, AttributeSet::class.java, Int::class.java, Int::class.java)
            .newInstance(ctx, null, defStyleAttr, defStyleRes)

    fun <V : View> create(type: Class<V>, ctx: Context): V = createDefaultView(type, ctx)

    fun <V : View> create(type: Class<V>, ctx: Context, defStyleAttr: Int, defStyleRes: Int): V =
        createStyledView(type, ctx, defStyleAttr, defStyleRes)
}

/** A builder that adds each view it makes to its parent. */
interface ViewBuilderOwner {
    fun addToParent(view: View)
}
