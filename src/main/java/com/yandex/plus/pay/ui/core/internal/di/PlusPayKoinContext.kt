package com.yandex.plus.pay.ui.core.internal.di

import kotlin.LazyThreadSafetyMode
import org.koin.core.Koin
import org.koin.core.KoinApplication

/**
 * Context to share single instance of configured [KoinApplication].
 */
object PlusPayKoinContext {

    @Volatile
    private var koinFactory: (() -> KoinApplication)? = null
    private val lock: Any = Any()
    /**
     * NONE is enough because every read of koin happens inside synchronized(lock).
     */
    @get:JvmName("lazyKoin")
    private val koin: Koin by lazy(mode = LazyThreadSafetyMode.NONE) {
        // Built once, on the first getKoin. A later initKoin replaces the factory but does not
        // rebuild a Koin that already exists.
        koinFactory!!.invoke().koin
    }

    /**
     * Koin instance configured with [initKoin] call.
     *
     * @return [Koin] instance.
     */
    fun getKoin(): Koin {
        return synchronized(lock) {
            if (koinFactory == null) {
                error("PlusPayKoinContext is not initialized, to initialize call PlusPayUI.init(builder)")
            }
            koin
        }
    }

    /**
     * Sets up creation of the [KoinApplication], configured with [body].
     *
     * @param body configuration [KoinApplication].
     */
    fun initKoin(body: (KoinApplication.() -> Unit)?) {
        synchronized(lock) {
            // Only the factory is stored here. Nothing is created until getKoin.
            koinFactory = {
                KoinApplication.init().apply {
                    // The body runs before createEagerInstances(). A null body leaves only that applied.
                    body?.invoke(this)
                    createEagerInstances()
                }
            }
        }
    }
}
