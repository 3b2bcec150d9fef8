package holder

import javax.inject.Provider

/** An activity or fragment that hands its screens their component. */
interface ComponentHolder {
    fun componentProvider(): Provider<*>
}
