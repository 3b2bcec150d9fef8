/*
 * Wraps a non-nullable connector list in one immutable, serializable reply value.
 */
package ru.elranor.android.sdk.navigator.models.response

import java.io.Serializable

import ru.elranor.android.sdk.navigator.models.data.ConnectorInfo

data class ConnectorsInfoResponse(
    val connectors: List<ConnectorInfo>
) : Serializable
