package com.yandex.passport.internal.sloth.performers.webcard

import com.yandex.passport.internal.usecase.ChangePasswordUseCase
import com.yandex.passport.sloth.command.CommandOutcome
import com.yandex.passport.sloth.command.CommandPerformer
import com.yandex.passport.sloth.command.CommandResult
import com.yandex.passport.sloth.command.DoneCommandResult
import com.yandex.passport.sloth.command.data.SetPopupSizeData
import functional.Either
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow

/** What the web card's page asks of the card's screen. */
internal sealed class WebCardEvent {
    /** The card is to take [position] ("top", "center", "bottom" or "fullscreen"), [height] and the insets, in dp. */
    data class Resize(val position: String?, val height: Int?, val top: Int?, val left: Int?, val right: Int?) : WebCardEvent()

    /** The password change the page began: its track, or why there is none. */
    class Outcome(val result: Result<ChangePasswordUseCase.Started>) : WebCardEvent()
}

/** Where the web card's events go, for the card's screen. */
internal class WebCardEventSender {
    private val flow = MutableSharedFlow<WebCardEvent>(extraBufferCapacity = 16)
    val events: SharedFlow<WebCardEvent> get() = flow

    suspend fun send(event: WebCardEvent) = flow.emit(event)
}

/** The page sets the card's size and place. */
internal class SetPopupSizeCommandPerformer(private val webCardEventSender: WebCardEventSender) : CommandPerformer<SetPopupSizeData> {
    override suspend fun performCommand(data: SetPopupSizeData): Either<CommandResult, CommandOutcome> {
        webCardEventSender.send(WebCardEvent.Resize(data.position, data.height, data.top, data.left, data.right))
        return Either.Left(DoneCommandResult)
    }
}
