package calls

import okhttp3.Request
import okio.Timeout
import retrofit2.Call
import retrofit2.Response

/** A call answering [R] for [delegate]'s answer: the request and its state are the delegate's; it answers through enqueue only. */
internal abstract class DelegatingCall<T, R>(private val delegate: Call<T>) : Call<R> {

    override fun execute(): Response<R> = throw UnsupportedOperationException("Answers through enqueue only")

    override fun isExecuted() = delegate.isExecuted

    override fun cancel() = delegate.cancel()

    override fun isCanceled() = delegate.isCanceled

    override fun request(): Request = delegate.request()

    override fun timeout(): Timeout = delegate.timeout()
}
