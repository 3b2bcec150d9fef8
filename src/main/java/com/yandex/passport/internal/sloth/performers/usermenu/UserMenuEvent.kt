package com.yandex.passport.internal.sloth.performers.usermenu

import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import com.yandex.passport.sloth.command.data.FinishWithItemData
import functional.Either
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What the user chose on the user menu's page. */
sealed class UserMenuEvent {
    /** The menu's item [action], on [target] when the item names one. */
    data class Action(val action: String, val target: String?) : UserMenuEvent()
}

/** Where the user menu's choices go. */
class UserMenuEventSender {
    private val events = MutableSharedFlow<UserMenuEvent>(extraBufferCapacity = 1)
    val flow: SharedFlow<UserMenuEvent> get() = events

    suspend fun send(event: UserMenuEvent) = events.emit(event)
}

/** The page finished with a menu item: the choice goes to the user menu's screen. */
internal class FinishWithItemCommandPerformer(private val sender: UserMenuEventSender) : CommandPerformer<FinishWithItemData> {
    override suspend fun performCommand(data: FinishWithItemData): Either<CommandResult, CommandOutcome> {
        sender.send(UserMenuEvent.Action(data.item, data.target))
        return Either.Left(DoneCommandResult)
    }
}
