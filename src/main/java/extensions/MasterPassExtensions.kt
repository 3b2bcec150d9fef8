package extensions

import android.content.SharedPreferences
import android.view.View
import androidx.lifecycle.ViewModelStoreOwner
import com.google.gson.Gson
import java.lang.reflect.Type
import navigation.Router
import routing.RouterFactory

/** The router kept for [owner] across its recreation; [router] the first time. */
@Suppress("UNCHECKED_CAST")
fun <R : Router> bindRouter(owner: ViewModelStoreOwner, router: R): R = RouterFactory.create(owner, router) as R

fun View.setOnClick(action: () -> Unit) = setOnClickListener { action() }

fun View.setOnClickAction(action: () -> Unit) = setOnClickListener { action() }

/** The JSON value under [key] read as [type]; [default] when there is none or it does not parse. */
fun <T> SharedPreferences.readJson(key: String, type: Type, default: T): T? =
    getString(key, null)?.let { runCatching { Gson().fromJson<T>(it, type) }.getOrNull() } ?: default
