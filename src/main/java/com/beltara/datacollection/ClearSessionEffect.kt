/*
 * Adapts a suspending session-clearing callback into a block that scope.launch can run directly.
 */
package com.beltara.datacollection

import kotlinx.coroutines.CoroutineScope

internal class ClearSessionEffect(
    private val clearSession: suspend () -> Unit,
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(coroutineScope: CoroutineScope) {
        clearSession()
    }
}
