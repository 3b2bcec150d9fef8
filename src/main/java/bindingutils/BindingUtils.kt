package bindingutils

import android.content.Context
import androidx.viewbinding.ViewBinding

/** The context of a binding's root view. */
object BindingUtils {
    fun getContext(binding: ViewBinding): Context = binding.root.context
}

val ViewBinding.context: Context get() = root.context
