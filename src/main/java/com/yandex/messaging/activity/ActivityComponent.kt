package com.yandex.messaging.activity

import activitycore.ActivityResultDelegate
import blockedusers.BlockedUsersComponent
import androidx.fragment.app.FragmentFactory
import com.yandex.messaging.analytics.startup.MessengerReadyLogger
import com.yandex.messaging.navigation.Router
import di.ContactInfoComponent
import experiments.ExperimentConfig
import handlers.ChatCreatedHandler
import di.ParticipantsComponent
import com.yandex.messaging.navigation.TaskExecutor

/** What the messenger activity provides to its screens. */
interface ActivityComponent {
    /** The builder of the about screen's component. */
    fun aboutAppComponentBuilder(): Any

    /** The activity's scope for the screens' components. */
    fun daggerComponent(): Any

    /** The builder of the chat info screen's component. */
    fun chatInfoComponentBuilder(): Any

    /** The builder of the edit chat screen's component. */
    fun editChatComponentBuilder(): Any

    /** The builder of the media browser's component. */
    fun mediaBrowserComponentBuilder(): Any

    /** The builder of the participants screen's component. */
    fun participantsBuilder(): ParticipantsComponent.Builder

    /** The builder of the user picker's component. */
    fun requestUserForActionComponent(): Any

    /** The builder of the contact info screen's component. */
    fun contactInfoBuilder(): ContactInfoComponent.Builder

    /** The builder of the starred messages screen's component. */
    fun starredListBuilder(): Any

    /** The builder of the reorder pins screen's component. */
    fun reorderPinsBuilder(): Any

    /** The builder of the blocked users screen's parts. */
    fun blockedUsersDependencies(): BlockedUsersComponent.Builder

    /** The builder of the global search screen's component. */
    fun brickComponentBuilder(): Any

    /** The builder of the sharing screen's component. */
    fun sharingBrickBuilder(): Any

    /** The builder of the settings screen's component. */
    fun settingsComponentBuilder(): Any

    /** The builder of the new chat screen's component. */
    fun chatCreateComponentBuilder(): Any

    /** The builder of the new group's or channel's form's component. */
    fun chatCreateInfoComponentBuilder(): Any

    /** The builder of the new chat's members chooser's component. */
    fun chatCreateChooserComponentBuilder(): Any

    /** What the new chat screen's "create group" goes on to. */
    fun chatCreatedHandler(): ChatCreatedHandler

    fun experimentConfig(): ExperimentConfig

    /** Opens the messenger's screens. */
    val router: Router

    fun fragmentFactory(): FragmentFactory

    fun activityResultDelegate(): ActivityResultDelegate

    fun bootstrap(): ActivityComponentBootstrap

    fun readyLogger(): MessengerReadyLogger

    /** Keeps the activity's back stack in its saved state. */
    fun stateSaver(): TaskExecutor
}
