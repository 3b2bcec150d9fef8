/*
 * Hosts a cached Flutter engine inside a fragment. Builder packs the engine id and transparency
 * mode into arguments. onAttach creates a Delegate, which looks the engine up in
 * FlutterEngineCache and attaches it to the activity and the fragment's lifecycle. onDetach undoes
 * this and marks the delegate detached. Permission results reach the engine only while
 * isStillAttached holds.
 */
package embedding

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.Fragment
import io.flutter.embedding.android.TransparencyMode
import io.flutter.embedding.engine.FlutterEngine
import io.flutter.embedding.engine.FlutterEngineCache
import io.flutter.plugin.platform.PlatformPlugin

/**
 * A fragment that shows a cached Flutter engine (by default the app's, "ID_TANKER_ENGINE"): while
 * attached, the engine's activity-aware plugins have the hosting activity and its events.
 */
open class CopiedFlutterFragment : Fragment() {

    class Builder {
        var fragmentClass: Class<out CopiedFlutterFragment> = CopiedFlutterFragment::class.java
        var transparencyMode = TransparencyMode.opaque
        var cachedEngineId = ENGINE_ID

        /**
         * The mode is stored by its enum name, which onCreateView compares against opaque.
         */
        fun createArgs() = Bundle().apply {
            putString(ARG_CACHED_ENGINE_ID, cachedEngineId)
            putString(ARG_TRANSPARENCY_MODE, transparencyMode.name)
        }
    }

    /** The fragment's link to its engine, from attachment to detachment. */
    class Delegate internal constructor(private val fragment: CopiedFlutterFragment) {
        var flutterEngine: FlutterEngine? = null
            private set
        var platformPlugin: PlatformPlugin? = null
            private set
        internal var isDetached = false
            private set

        /**
         * Throws IllegalStateException once onDetach has run, so a call after detachment fails at
         * once.
         */
        fun ensureAlive() = check(!isDetached) { "Cannot execute method on a destroyed CopiedFlutterActivityAndFragmentDelegate." }

        /** The route that an intent opens: its data URI, if it has one. */
        fun routeFromIntent(intent: Intent): String? = intent.data?.toString()

        internal fun onAttach() {
            // Falls back to ENGINE_ID when the arguments have no id; requireArguments throws if
            // the fragment has no arguments at all.
            val engineId = fragment.requireArguments().getString(ARG_CACHED_ENGINE_ID, ENGINE_ID)
            val engine = FlutterEngineCache.getInstance().get(engineId)
                ?: throw IllegalStateException("The requested cached FlutterEngine did not exist in the FlutterEngineCache: '$engineId'")
            flutterEngine = engine
            platformPlugin = PlatformPlugin(fragment.requireActivity())
            // Passing the fragment's lifecycle lets the engine's plugins follow this fragment's
            // lifecycle events.
            engine.activityControlSurface.attachToActivity(fragment.requireActivity(), fragment.lifecycle)
        }

        internal fun onDetach() {
            // Plugins are detached before the references are cleared, and isDetached is set last,
            // so isStillAttached turns false only after teardown.
            flutterEngine?.activityControlSurface?.detachFromActivity()
            platformPlugin?.destroy()
            platformPlugin = null
            flutterEngine = null
            isDetached = true
        }
    }

    lateinit var delegate: Delegate
        private set

    override fun onAttach(context: Context) {
        super.onAttach(context)
        // Each attach makes a new delegate, so a reattached fragment gets a fresh one that is not
        // detached.
        delegate = Delegate(this).also { it.onAttach() }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View =
        FrameLayout(inflater.context).apply {
            // Opaque mode is painted black; other modes, or missing arguments, leave the frame
            // transparent.
            if (arguments?.getString(ARG_TRANSPARENCY_MODE) == TransparencyMode.opaque.name) setBackgroundColor(0xFF000000.toInt())
        }

    @Deprecated("Deprecated in Java")
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        // Forwarded only while attached; otherwise the result is dropped.
        if (isStillAttached()) delegate.flutterEngine?.activityControlSurface?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onDetach() {
        super.onDetach()
        // The check avoids an UninitializedPropertyAccessException when delegate was never set,
        // for example when onAttach threw.
        if (::delegate.isInitialized) delegate.onDetach()
    }

    /** Whether the fragment still has its engine, so that an activity's event may go to it. */
    fun isStillAttached() = ::delegate.isInitialized && !delegate.isDetached

    companion object {
        const val ENGINE_ID = "ID_TANKER_ENGINE"
        private const val ARG_CACHED_ENGINE_ID = "cached_engine_id"
        private const val ARG_TRANSPARENCY_MODE = "flutterview_transparency_mode"
    }
}
