package reportinfo

import retry.RetryConfig

/** Which attempt of a call this is: the retries' shared id, their config and the attempt's number (from 1). */
internal data class CallReportInfo(val retryId: String? = null, val retryConfig: RetryConfig? = null, val attempt: Int = 1)
