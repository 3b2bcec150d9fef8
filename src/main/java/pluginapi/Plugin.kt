package pluginapi

/**
 * A messenger feature shipped as a module of its own and loaded by its class name; an app that
 * does not ship the module has only this type, and the feature is off.
 */
interface Plugin<D : Any> {
    fun init(dependencies: D)
}
