package com.yandex.passport.internal.methods.performer

import com.yandex.passport.internal.methods.PassportMethod
import kotlinx.coroutines.runBlocking

class GetLinkageStatePerformer {

    /**
     * Blocks the calling thread until getLinkage returns its Result.
     */
    fun performMethod(method: PassportMethod.GetLinkageState): Result<LinkageState> = runBlocking {
        getLinkage(method.uid1.value, method.uid2.value)
    }
}
