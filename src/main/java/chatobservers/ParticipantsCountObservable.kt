package chatobservers

import disposable.Disposable

/**
 * Keeps a chat's participants count fresh while subscribed. The count is read from the server's
 * chat info each time it is observed, so there is nothing more to keep.
 */
class ParticipantsCountObservable {
    fun subscribe(): Disposable = Disposable {}
}
