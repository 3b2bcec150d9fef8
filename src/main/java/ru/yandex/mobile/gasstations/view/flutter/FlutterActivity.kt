/*
 * Hosts a Flutter screen on the shared engine held by FlutterModule, and finishes at once when
 * that engine is absent. onCreate reuses or builds a transparent CopiedFlutterFragment and, on a
 * fresh start, clears the Flutter navigation stack. onResumeFragments then pushes the route
 * carried by the launching intent once. Back presses, new intents, resumes, permission results,
 * memory trims and leave hints go to the fragment's delegate and engine, with a log warning when
 * the delegate has no engine. The fragment field is assigned only on the engine path of onCreate.
 */
package ru.yandex.mobile.gasstations.view.flutter

import android.annotation.SuppressLint
import android.content.ComponentCallbacks2
import android.content.Context
import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.fragment.app.commit
import base.BaseActivity
import dependencies.AppDependencies
import embedding.CopiedFlutterFragment
import io.flutter.embedding.android.TransparencyMode
import ru.yandex.mobile.gasstations.R
import ru.yandex.mobile.gasstations.utils.flutter.FlutterModule
import screen.WindowUtils

class FlutterActivity : BaseActivity() {

    private val flutterModule: FlutterModule = AppDependencies.appComponent().flutterModule()
    /**
     * True on a fresh start until onResumeFragments pushes the intent's route; a restored activity
     * sets it false so the route is not pushed again.
     */
    private var routePending = true

    private lateinit var fragment: CopiedFlutterFragment

    /**
     * Super is not called, so back pops the top Flutter route instead of finishing the activity
     * here.
     */
    override fun onBackPressed() {
        if (fragment.isStillAttached()) {
            val delegate = fragment.delegate
            delegate.ensureAlive()
            val engine = delegate.flutterEngine
            if (engine != null) {
                engine.navigationChannel.popRoute()
            } else {
                Log.w(
                    DELEGATE_TAG,
                    "Invoked onBackPressed() before FlutterFragment was attached to an Activity."
                )
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        WindowUtils.setupWindow(window)
        setContentView(
            FrameLayout(this).apply {
                id = R.id.fragment_container
                layoutParams = ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT
                )
            })

        if (flutterModule.engine == null) {
            finish()
        } else {
            // After recreation the fragment manager has already restored the fragment under its
            // tag, so it is reused and no second one is added.
            var flutterFragment =
                supportFragmentManager.findFragmentByTag(FRAGMENT_TAG)
                    ?.let { it as CopiedFlutterFragment }
            flutterFragment = flutterFragment ?: CopiedFlutterFragment.Builder()
                .let { builder ->
                    builder.transparencyMode = TransparencyMode.transparent
                    // The fragment is made by reflection through its no-argument constructor. A
                    // wrong type fails the cast and, like any other failure, comes out as a
                    // RuntimeException naming the class.
                    try {
                        val created = builder.fragmentClass.getDeclaredConstructor().newInstance() as CopiedFlutterFragment?
                            ?: throw RuntimeException(
                                "The CopiedFlutterFragment subclass sent in the constructor (" +
                                    builder.fragmentClass.canonicalName + ") does not match the expected return type."
                            )
                        created.arguments = builder.createArgs()
                        created
                    } catch (e: Exception) {
                        throw RuntimeException(
                            "Could not instantiate CopiedFlutterFragment subclass (" + builder.fragmentClass.name + ")",
                            e
                        )
                    }
                }.also {
                    // Only a newly built fragment is committed, since also binds to the builder
                    // branch of the elvis.
                    supportFragmentManager.commit {
                        replace(
                            R.id.fragment_container,
                            it,
                            FRAGMENT_TAG
                        )
                    }
                }
            fragment = flutterFragment
            routePending = savedInstanceState == null
            if (routePending) {
                // No result callback is passed, so the outcome of clearing is not observed.
                flutterModule.navigationPlugin.channel.invokeMethod("clear_navigation_stack", null, null)
            }
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (fragment.isStillAttached()) {
            val delegate = fragment.delegate
            delegate.ensureAlive()
            val engine = delegate.flutterEngine
            if (engine != null) {
                engine.activityControlSurface.onNewIntent(intent)
                // After the intent is forwarded, an empty or missing route pushes nothing.
                val route = delegate.routeFromIntent(intent)
                if (!route.isNullOrEmpty()) {
                    engine.navigationChannel.pushRoute(route)
                }
            } else {
                Log.w(
                    DELEGATE_TAG,
                    "onNewIntent() invoked before FlutterFragment was attached to an Activity."
                )
            }
        }
    }

    override fun onPostResume() {
        super.onPostResume()
        val delegate = fragment.delegate
        delegate.ensureAlive()
        if (delegate.flutterEngine != null) {
            // Reapplies the system UI overlay settings after each resume.
            delegate.platformPlugin?.updateSystemUiOverlays()
        } else {
            Log.w(
                DELEGATE_TAG,
                "onPostResume() invoked before FlutterFragment was attached to an Activity."
            )
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray,
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwards the results so the Flutter side receives the outcome of its permission
        // requests.
        fragment.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    override fun onResumeFragments() {
        super.onResumeFragments()

        // Runs only after fragments have resumed; the flag is cleared first so later resumes skip
        // this block.
        if (routePending) {
            routePending = false
            // The !! throws when the intent lacks a FlutterRoutes extra, so launch through
            // createIntent. API 33 adds the typed lookup; older releases use the untyped one with
            // a safe cast.
            val route = (if (Build.VERSION.SDK_INT >= 33) {
                intent.getSerializableExtra(KEY_ROUTE, FlutterRoutes::class.java)
            } else {
                @Suppress("DEPRECATION")
                intent.getSerializableExtra(KEY_ROUTE) as? FlutterRoutes
            })!!
            // Pushes to the module's engine directly rather than through the fragment delegate.
            flutterModule.engine?.navigationChannel?.pushRoute(route.route)
        }
    }

    @SuppressLint("MissingSuperCall")
    override fun onTrimMemory(level: Int) {
        super.onTrimMemory(level)
        if (fragment.isStillAttached()) {
            val delegate = fragment.delegate
            delegate.ensureAlive()
            val engine = delegate.flutterEngine
            if (engine != null) {
                engine.dartExecutor.notifyLowMemoryWarning()
                // Every trim notifies Dart of low memory; only TRIM_MEMORY_RUNNING_LOW also sends
                // the memory pressure warning on the system channel.
                if (level == ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW) {
                    engine.systemChannel.sendMemoryPressureWarning()
                }
            } else {
                Log.w(
                    DELEGATE_TAG,
                    "onTrimMemory() invoked before FlutterFragment was attached to an Activity."
                )
            }
        }
    }

    override fun onUserLeaveHint() {
        super.onUserLeaveHint()
        if (fragment.isStillAttached()) {
            val delegate = fragment.delegate
            delegate.ensureAlive()
            val engine = delegate.flutterEngine
            if (engine != null) {
                engine.activityControlSurface.onUserLeaveHint()
            } else {
                Log.w(
                    DELEGATE_TAG,
                    "onUserLeaveHint() invoked before FlutterFragment was attached to an Activity."
                )
            }
        }
    }

    companion object {
        /**
         * Builds the intent shape that onResumeFragments reads: the route as a serializable extra
         * and no launch animation.
         */
        fun createIntent(context: Context, route: FlutterRoutes): Intent {
            return Intent(context, FlutterActivity::class.java)
                .apply {
                    putExtra(KEY_ROUTE, route)
                    addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION)
                }
        }
    }
}

private const val KEY_ROUTE = "KEY_ROUTE"
private const val FRAGMENT_TAG = "flutter_fragment"
/**
 * Log tag for the warnings written when the delegate has no engine.
 */
private const val DELEGATE_TAG = "CopiedFlutterActivityAndFragmentDelegate"
