/*
 * Keeps a fixed set of optional messenger plugins, each object binding a dependency type, a plugin
 * class and the component type that the plugin instance is exposed as. createComponent resolves
 * the plugin class through its provider lambda, builds it with its no-argument constructor, passes
 * it the dependencies through init, and then returns the same object cast to the component type.
 * isAvailable only tries the construction step. Any failure along either path becomes null or
 * false instead of propagating, so callers must handle an absent component.
 */
package com.yandex.messaging.plugins

import com.yandex.messaging.attachments.AttachmentsComponent
import com.yandex.messaging.attachments.AttachmentsDependencies
import com.yandex.messaging.attachments.AttachmentsPlugin
import com.yandex.messaging.audio.AudioPlayerDependencies
import com.yandex.messaging.audio.AudioPlayerPlugin
import com.yandex.messaging.calls.CallMediaSessionPlugin
import com.yandex.messaging.div.DivDependencies
import com.yandex.messaging.div.DivPlugin
import com.yandex.messaging.input.voice.VoiceMessageInputDependencies
import com.yandex.messaging.input.voice.VoiceMessageInputPlugin
import com.yandex.messaging.shortcut.ShortcutDependencies
import com.yandex.messaging.shortcut.ShortcutPlugin
import com.yandex.messaging.telemost.TelemostDependencies
import com.yandex.messaging.telemost.TelemostPlugin
import com.yandex.messaging.ui.onboarding.OnboardingDependencies
import com.yandex.messaging.ui.onboarding.OnboardingPlugin
import com.yandex.messaging.ui.onboarding.OnboardingStatusDependencies
import com.yandex.messaging.ui.onboarding.OnboardingStatusPlugin
import com.yandex.messaging.video.VideoPlayerDependencies
import com.yandex.messaging.video.VideoPlayerPlugin
import utils.CallPermissionUtils
import divcomponent.DivComponent
import onboarding.OnboardingComponent
import onboarding.OnboardingStatusComponent
import audioplayer.AudioPlayerComponent
import pluginapi.Plugin
import videoplayer.VideoPlayerComponent
import voiceinput.VoiceMessageInputComponent
import shortcuts.ShortcutComponent
import callsession.CallMediaSessionComponent
import telemost.TelemostComponent
import kotlin.reflect.KClass
import kotlin.reflect.full.cast

/**
 * D is what init receives, P is the plugin class that gets instantiated, and C is the type the
 * plugin instance itself must also implement.
 */
sealed class MessengerPlugins<D : Any, P : Plugin<D>, C : Any>() {

    /**
     * The class literal sits inside a lambda, so it is evaluated only when the lambda runs, inside
     * the try blocks below, where a class that cannot be loaded surfaces as a caught
     * NoClassDefFoundError.
     */
    abstract fun pluginKClassProvider(): () -> KClass<P>
    /**
     * Used only to cast the plugin instance, so the plugin class has to implement this type or
     * createComponent returns null.
     */
    abstract fun componentClass(): KClass<C>

    /**
     * Takes Unit as its dependency type, so its createComponent lambda just returns Unit.
     */
    object CallMediaSession : MessengerPlugins<Unit, CallMediaSessionPlugin, CallMediaSessionComponent>() {
        override fun pluginKClassProvider(): () -> KClass<CallMediaSessionPlugin> = { CallMediaSessionPlugin::class }
        override fun componentClass(): KClass<CallMediaSessionComponent> = CallMediaSessionComponent::class
    }

    object Div : MessengerPlugins<DivDependencies, DivPlugin, DivComponent>() {
        override fun pluginKClassProvider(): () -> KClass<DivPlugin> = { DivPlugin::class }
        override fun componentClass(): KClass<DivComponent> = DivComponent::class
    }

    object VideoPlayer : MessengerPlugins<VideoPlayerDependencies, VideoPlayerPlugin, VideoPlayerComponent>() {
        override fun pluginKClassProvider(): () -> KClass<VideoPlayerPlugin> = { VideoPlayerPlugin::class }
        override fun componentClass(): KClass<VideoPlayerComponent> = VideoPlayerComponent::class
    }

    object AudioPlayer : MessengerPlugins<AudioPlayerDependencies, AudioPlayerPlugin, AudioPlayerComponent>() {
        override fun pluginKClassProvider(): () -> KClass<AudioPlayerPlugin> = { AudioPlayerPlugin::class }
        override fun componentClass(): KClass<AudioPlayerComponent> = AudioPlayerComponent::class
    }

    object VoiceMessageInput : MessengerPlugins<VoiceMessageInputDependencies, VoiceMessageInputPlugin, VoiceMessageInputComponent>() {
        override fun pluginKClassProvider(): () -> KClass<VoiceMessageInputPlugin> = { VoiceMessageInputPlugin::class }
        override fun componentClass(): KClass<VoiceMessageInputComponent> = VoiceMessageInputComponent::class
    }

    object Attachments : MessengerPlugins<AttachmentsDependencies, AttachmentsPlugin, AttachmentsComponent>() {
        override fun pluginKClassProvider(): () -> KClass<AttachmentsPlugin> = { AttachmentsPlugin::class }
        override fun componentClass(): KClass<AttachmentsComponent> = AttachmentsComponent::class
    }

    object Onboarding : MessengerPlugins<OnboardingDependencies, OnboardingPlugin, OnboardingComponent>() {
        override fun pluginKClassProvider(): () -> KClass<OnboardingPlugin> = { OnboardingPlugin::class }
        override fun componentClass(): KClass<OnboardingComponent> = OnboardingComponent::class
    }

    object OnboardingStatus : MessengerPlugins<OnboardingStatusDependencies, OnboardingStatusPlugin, OnboardingStatusComponent>() {
        override fun pluginKClassProvider(): () -> KClass<OnboardingStatusPlugin> = { OnboardingStatusPlugin::class }
        override fun componentClass(): KClass<OnboardingStatusComponent> = OnboardingStatusComponent::class
    }
    
    object Telemost : MessengerPlugins<TelemostDependencies, TelemostPlugin, TelemostComponent>() {
        override fun pluginKClassProvider(): () -> KClass<TelemostPlugin> = { TelemostPlugin::class }
        override fun componentClass(): KClass<TelemostComponent> = TelemostComponent::class
    }

    object Shortcut : MessengerPlugins<ShortcutDependencies, ShortcutPlugin, ShortcutComponent>() {
        override fun pluginKClassProvider(): () -> KClass<ShortcutPlugin> = { ShortcutPlugin::class }
        override fun componentClass(): KClass<ShortcutComponent> = ShortcutComponent::class
    }

    // Instantiates the plugin reflectively; null when the plugin is absent or fails to initialize.
    fun createComponent(dependencies: () -> D): C? {
        return try {
            // Needs an accessible no-argument constructor and makes a new instance on every call,
            // so two calls yield two separate components.
            val plugin = pluginKClassProvider()().java.newInstance()
            plugin.run {
                // The dependencies lambda runs only after instantiation succeeds, so a plugin that
                // cannot be built never triggers it; exceptions thrown by the lambda or by init
                // are caught below.
                init(dependencies())
            }
            // A plugin that does not implement C throws ClassCastException here, which the
            // Exception handler turns into null.
            componentClass().cast(plugin)
        } catch (e: Exception) {
            // Failures are logged only when CallPermissionUtils reports that logging is on; the
            // null result is the same either way.
            if (CallPermissionUtils.isLoggingEnabled()) {
                CallPermissionUtils.log("MessagingPlugin", "Error initializing plugin", e)
            }
            null
        } catch (e: NoClassDefFoundError) {
            null
        }
    }

    /**
     * Builds a throwaway instance without calling init or checking the cast, so true does not
     * guarantee that createComponent returns a component.
     */
    fun isAvailable() = try {
        pluginKClassProvider()().java.newInstance()
        true
    } catch (e: Exception) {
        false
    } catch (e: NoClassDefFoundError) {
        false
    }
}
