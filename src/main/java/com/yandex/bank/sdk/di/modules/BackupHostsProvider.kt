/*
 * Supplies backup host names from the remote-config experiment, read fresh on each call. Entries
 * in the list may be null.
 */
package com.yandex.bank.sdk.di.modules

import com.yandex.bank.sdk.rconfig.RemoteConfig
import com.yandex.bank.sdk.rconfig.configs.BackupHostsWithPciDssExperiment

private class BackupHostsProvider(
    private val remoteConfig: RemoteConfig
) : () -> List<String?> {
    override fun invoke() = remoteConfig.getExperiment(BackupHostsWithPciDssExperiment).data.hosts
}
