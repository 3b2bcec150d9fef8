/*
 * Refreshes an account's linkage by asking the backend, for each possible linkage pair, whether
 * the account may be linked with that pair's account, then stores the resulting linkage in the
 * account's stash. The linkage object taken from the account is changed in place across the loop.
 * Each request blocks the calling thread through blockingGet. What is written is the serialized
 * linkage after every pair has been checked, or after the first LINKED answer.
 */
package com.yandex.passport.internal.core.linkage

import com.dorvivex.darkside.service.LogLevel
import com.yandex.passport.common.util.blockingGet
import com.yandex.passport.internal.ModernAccount
import com.yandex.passport.internal.LinkagePairsProvider
import com.yandex.passport.internal.network.backend.requests.CheckLinkageRequest
import com.yandex.passport.internal.network.response.LinkageState
import com.yandex.passport.internal.stash.StashCell
import com.yandex.passport.internal.credentials.MasterCredentialsProvider
import logging.Log2

internal class LinkageRefresher(
    private val linkageUpdater: LinkageUpdater,
    private val checkLinkageRequest: CheckLinkageRequest,
    private val masterCredentialsProvider: MasterCredentialsProvider,
) {
    fun refreshLinkage(pairsProvider: LinkagePairsProvider, modernAccount: ModernAccount) {
        if (Log2.isEnabled()) Log2.log(LogLevel.DEBUG, null, "refreshLinkage: $modernAccount")

        // An already linked account returns before any request is made or anything is stored.
        if (modernAccount.linkage.state == LinkageState.LINKED) return

        val possibleLinkagePairs = pairsProvider.getPossibleLinkagePairs(modernAccount)
        if (possibleLinkagePairs.isEmpty()) return

        val target = possibleLinkagePairs[0].candidate
        // Only the first pair's candidate is compared. If it equals this account, no pair is
        // checked and nothing is stored.
        if (target == modernAccount) return

        if (Log2.isEnabled()) Log2.log(LogLevel.DEBUG, null, "refreshLinkage: target = $modernAccount, possibleLinkagePairs = $possibleLinkagePairs")

        val linkage = modernAccount.linkage
        for (pair in possibleLinkagePairs) {
            // Each request carries both master tokens and the client id for this account's
            // environment. Because it runs synchronously, pairs are checked one after another.
            val result = blockingGet {
                checkLinkageRequest.execute(
                    CheckLinkageRequest.Params(
                        modernAccount.masterToken.value,
                        pair.account.masterToken.value,
                        masterCredentialsProvider.getMasterCredentials(modernAccount.uid.environment).clientId,
                        modernAccount.uid.environment,
                    )
                )
            }
            if (result.isSuccess) {
                val linkageServerData = result.getOrThrow()
                if (Log2.isEnabled()) Log2.log(LogLevel.DEBUG, null, "refreshLinkage: linkage = $linkageServerData")
                when (linkageServerData.state) {
                    LinkageState.LINKED -> {
                        linkage.state = LinkageState.LINKED
                        linkage.uids.clear()
                        linkage.accounts.clear()
                        linkage.candidates.clear()
                        // Already linked: the remaining pairs need no check
                        break
                    }
                    // ALLOWED adds the pair's uid, while accounts is replaced by the latest
                    // ALLOWED response.
                    LinkageState.ALLOWED -> {
                        linkage.uids.add(pair.account.uid)
                        linkage.accounts = linkageServerData.accounts
                        linkage.state = LinkageState.ALLOWED
                    }
                    // DENIED sets the state only once no allowed uid remains. For example, with
                    // uids [A], a DENIED answer for A leaves them empty and sets DENIED; with [A,
                    // B] the state stays as it was.
                    LinkageState.DENIED -> {
                        linkage.uids.remove(pair.account.uid)
                        if (linkage.uids.isEmpty()) {
                            linkage.state = LinkageState.DENIED
                        }
                    }
                    else -> Unit
                }
            }
            // A failed request is logged and skipped. The loop goes on, and earlier changes to the
            // linkage are kept.
            result.onFailure { if (Log2.isEnabled()) Log2.log(LogLevel.ERROR, null, "refreshLinkage: fail", it) }
        }
        if (Log2.isEnabled()) Log2.log(LogLevel.DEBUG, null, "updateLinkage: linkage=$linkage modernAccount=$modernAccount")
        val serializedLinkage = linkage.serialize()
        if (Log2.isEnabled()) Log2.log(LogLevel.DEBUG, null, "updateLinkage: serializedLinkage=$serializedLinkage")
        // The stash is written even if every request failed, in which case it stores the unchanged
        // linkage.
        linkageUpdater.accountsUpdater.updateStash(modernAccount, StashCell.PASSPORT_LINKAGE to serializedLinkage)
        if (Log2.isEnabled()) Log2.log(LogLevel.DEBUG, null, "updateLinkage: refreshed")
    }
}
