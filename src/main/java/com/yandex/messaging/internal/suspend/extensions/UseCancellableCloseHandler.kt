package com.yandex.messaging.internal.suspend.extensions

import java.io.Closeable
import kotlinx.coroutines.CoroutineDispatcher
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

// Closes the resource on the cancel dispatcher; the completion cause is ignored.
internal class UseCancellableCloseHandler(private val closeable: Closeable?, private val cancelDispatcher: CoroutineDispatcher) : Function1<Throwable?, Unit> {
   override fun invoke(it: Throwable?) {
      // The close is launched outside the cancelled coroutine, and runs whether or not a cause is
      // given.
      GlobalScope.launch(cancelDispatcher) {
         if (closeable != null) {
            closeable.close();
         }
      };
   }
}
