/*
 * Fills templates in plain strings by direct substitution, and in formatted text through a
 * renderer whose asynchronous render falls back to its fallback render on failure or timeout.
 */
package com.yandex.plus.home.graphql.plaque

import com.yandex.plus.core.analytics.logging.PlusLogTag
import com.yandex.plus.core.analytics.logging.PlusSdkLogger
import com.yandex.plus.home.common.utils.await
import formatting.TextRenderer
import ru.yandex.taxi.common_models.net.FormattedText
import java.util.concurrent.CancellationException
import kotlinx.coroutines.TimeoutCancellationException

object TextTemplatesReplacer {

    fun replaceTemplates(source: String, templates: Map<String, String>): String {
        // Each replacement runs on the already-replaced string, so with {"a"->"b","b"->"c"}
        // visited in that order, "a" becomes "c".
        return templates.entries.fold(source) { acc, (key, value) ->
            acc.replace(key, value)
        }
    }

    suspend fun replaceFormattedText(
        renderer: TextRenderer,
        text: FormattedText?,
        templates: Map<String, String>
    ): CharSequence {
        // The renderer is never called for null or empty text.
        if (text == null || text.isEmpty()) return ""

        // Timeouts count as failures; any other cancellation is passed on.
        val result = try {
            Result.success(renderer.renderAsync(text, templates = templates).await())
        } catch (e: TimeoutCancellationException) {
            Result.failure(e)
        } catch (e: CancellationException) {
            throw e
        } catch (e: Throwable) {
            Result.failure(e)
        }

        // The failure is logged at debug level, and the fallback render is returned instead.
        val rendered: CharSequence = result.getOrElse {
            PlusSdkLogger.debug(PlusLogTag.SDK, throwable = it)
            renderer.renderFallback(text, templates = templates)
        }

        return rendered
    }
}
