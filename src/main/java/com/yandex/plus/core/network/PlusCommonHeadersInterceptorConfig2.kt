/*
 * Turns the outer interceptor's two header values into a Config, using empty strings when a value
 * is null.
 */
package com.yandex.plus.core.network

private class PlusCommonHeadersInterceptorConfig2(
    private val outer: PlusCommonHeadersInterceptor,
) : () -> PlusCommonHeadersInterceptor.Config {
    /**
     * Reads the provider on each call, so every Config reflects the current values.
     */
    override fun invoke() = PlusCommonHeadersInterceptor.Config(
        outer.headersProvider.primaryHeaderValue().orEmpty(),
        outer.headersProvider.secondaryHeaderValue().orEmpty()
    )
}
