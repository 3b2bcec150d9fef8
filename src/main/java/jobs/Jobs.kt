package jobs

import kotlinx.coroutines.cancelChildren
import java.util.concurrent.CancellationException
import kotlin.coroutines.CoroutineContext

/** Cancels the jobs running under context's job, keeping the job itself. */
fun cancelJobs(context: CoroutineContext, cause: CancellationException?) = context.cancelChildren(cause)
