package logging

import io.reactivex.subjects.BehaviorSubject

/** A named logger of the map plugin whose level the Dart side sets; it holds no level until then. */
class PluginLogger(val name: String, val tags: List<String> = emptyList()) {
    val level: BehaviorSubject<Level> = BehaviorSubject.create()
}
