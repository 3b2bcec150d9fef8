/*
 * Attaches a span to each mention parsed from an Editable and keeps one user-info subscription per
 * span. Every user-info update tells the listener that the same Editable changed. Callers can pass
 * a TextObserver as the listener, use flow to receive the Editable through a callbackFlow, or use
 * createSpans for spans with no listener. Closing the span set disposes its subscriptions.
 */
package com.yandex.messaging.internal

import android.net.Uri
import android.text.Editable
import android.text.Spanned
import com.yandex.messaging.internal.parsing.MentionParser
import disposable.Disposable
import kotlinx.coroutines.channels.ProducerScope
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.callbackFlow
import mentions.SpanHandle
import spans.SpanCreator

class SpannableMessageObservable(
    private val getUserInfoUseCase: GetUserInfoUseCase
) {

    companion object : SpanCreator {
        /**
         * Each call returns a new plain object, so every span is a distinct map key.
         */
        override fun createSpan(guid: String): Any = Any()
        override fun createSpan(uri: Uri): Any = Any()
        override fun createGuidSpan(guid: String): Any = createSpan(guid)
        override fun createUrlSpan(uri: Uri): Any = createSpan(uri)

        val defaultSpanCreator: SpanCreator get() = this
    }

    /** A text whose mentions are followed, told again each time they change. */
    interface TextObserver : SpanUpdateListener {
        val text: Editable
    }

    fun subscribe(observer: TextObserver, spanCreator: SpanCreator): Disposable =
        SpannableSpanSet(observer, observer.text, spanCreator)

    /**
     * The first emission comes from the span set's init. Later emissions follow user-info updates,
     * and cancelling collection closes all subscriptions.
     */
    fun flow(source: Editable, spanCreator: SpanCreator): Flow<CharSequence> = callbackFlow {
        val listener = SpannableEditableCallback(this)
        val spans = SpannableSpanSet(listener, source, spanCreator)
        awaitClose { spans.close() }
    }

    /**
     * No listener is attached, so updates reach no one; the caller must close the handle.
     */
    fun createSpans(source: Editable, spanCreator: SpanCreator): SpanHandle =
        SpannableSpanSet(null, source, spanCreator)

    inner class SpannableSpanSet(
        private val listener: SpanUpdateListener?,
        private val source: Editable,
        private val spanCreator: SpanCreator
    ) : SpanHandle {

        private val spanSubscriptions = HashMap<Any, SpanSubscription>()

        init {
            // Spans are set in one pass and subscribed in a second; index i lines up because
            // newSpans is filled in parsedMentions order.
            val parsedMentions = MentionParser.parse(source)
            val newSpans = ArrayList<Any>(parsedMentions.size)

            parsedMentions.forEach {
                val span = spanCreator.createSpan(it.guid)
                source.setSpan(span, it.start, it.end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

                newSpans.add(span)
            }

            newSpans.forEachIndexed { i: Int, span: Any ->
                spanSubscriptions[span] = SpanSubscription(span, parsedMentions[i].guid)
            }

            // One notification after all mentions are spanned, not one per mention.
            listener?.onSpansUpdated(source)
        }

        fun addSpan(start: Int, end: Int, guid: String) {
            val span = spanCreator.createSpan(guid)
            source.setSpan(span, start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)

            spanSubscriptions[span] = SpanSubscription(span, guid)
            listener?.onSpansUpdated(source)
        }

        // Only subscriptions are disposed; the spans stay in the text.
        override fun close() {
            for (spanSubscription in spanSubscriptions.entries) {
                spanSubscription.value.close()
            }
            spanSubscriptions.clear()
        }

        // Drops the subscription but leaves the span in the text; an unknown span is ignored.
        fun removeSpan(span: Any) {
            spanSubscriptions.remove(span)?.close()
        }

        // Subscribes at construction; each update for this guid re-reports the whole source.
        inner class SpanSubscription(val span: Any, guid: String) : Disposable {
            private val subscription = getUserInfoUseCase.subscribe(
                GetUserInfoUseCase.UserAvatarQueryUser(guid, true)
            ) { listener?.onSpansUpdated(source) }

            override fun close() {
                subscription.close()
            }
        }
    }

    private class SpannableEditableCallback(
        private val internalChannel: ProducerScope<CharSequence>
    ) : SpanUpdateListener {

        override fun onSpansUpdated(editable: Editable) {
            // trySend never suspends the caller; if the channel cannot accept the value, that
            // update is lost.
            internalChannel.trySend(editable)
        }
    }

    interface SpanUpdateListener {

        fun onSpansUpdated(editable: Editable)
    }
}
