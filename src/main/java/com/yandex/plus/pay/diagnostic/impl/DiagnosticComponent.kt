/*
 * Acts as the DiagnosticProvider for pay diagnostics, handing out one diagnostic object per area,
 * each built around the same PayEvgenDiagnostic passed to the constructor. Every object is created
 * by a lazy delegate on its first request, and that one instance is returned on every later call.
 * The getters only return these cached fields; the reporting work is done inside each
 * implementation.
 */
package com.yandex.plus.pay.diagnostic.impl

import com.yandex.plus.pay.evgen.PayEvgenDiagnostic
import unnamed.CameraListener2
import diagnostic.DiagnosticProvider
import com.yandex.plus.pay.common.internal.google.GooglePlayDiagnostic
import diagnostic.GraphQLDiagnostic
import diagnostic.SubscriptionsRestApiDiagnostic
import diagnostic.UpsaleDiagnostic
import diagnosticimpl.GraphQLDiagnosticImpl
import diagnosticimpl.SubscriptionsRestApiDiagnosticImpl
import diagnosticimpl.TarifficatorGooglePlayDiagnosticImpl
import diagnosticimpl.TransactionsGooglePlayDiagnosticImpl
import diagnosticimpl.UpsaleDiagnosticImpl

@Suppress("NullableToStringCall")
internal class DiagnosticComponent(
    diagnostic: PayEvgenDiagnostic,
) : DiagnosticProvider {

    /**
     * Kotlin's default lazy is synchronized, so concurrent first calls still build a single
     * instance.
     */
    private val tarifficatorGooglePlayDiagnostic by lazy {
        TarifficatorGooglePlayDiagnosticImpl(diagnostic)
    }

    private val tarifficatorGraphQLDiagnostic by lazy {
        GraphQLDiagnosticImpl(diagnostic)
    }

    private val tarifficatorUpsaleDiagnostic by lazy {
        UpsaleDiagnosticImpl(diagnostic)
    }

    private val subscriptionsRestApiDiagnostic by lazy {
        SubscriptionsRestApiDiagnosticImpl(diagnostic)
    }

    private val transactionsGooglePlayDiagnostic by lazy {
        TransactionsGooglePlayDiagnosticImpl(diagnostic)
    }

    private val transactionsRestApiDiagnostic by lazy {
        CameraListener2(diagnostic)
    }

    override fun graphQLDiagnostic(): GraphQLDiagnostic {
        return tarifficatorGraphQLDiagnostic
    }

    /**
     * Returns a different GooglePlayDiagnostic instance from tarifficatorGooglePlayDiagnostic(),
     * though both share the interface type.
     */
    override fun transactionsGooglePlayDiagnostic(): GooglePlayDiagnostic {
        return transactionsGooglePlayDiagnostic
    }

    override fun upsaleDiagnostic(): UpsaleDiagnostic {
        return tarifficatorUpsaleDiagnostic
    }

    override fun subscriptionsRestApiDiagnostic(): SubscriptionsRestApiDiagnostic {
        return subscriptionsRestApiDiagnostic
    }

    override fun tarifficatorGooglePlayDiagnostic(): GooglePlayDiagnostic {
        return tarifficatorGooglePlayDiagnostic
    }
}
