/*
 * Deletes the user bound at construction via the repository, launched on the given scope; invoking
 * returns at once and reports no result.
 */
package com.beltara.datacollection.ui.admin

import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.entity.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class DeleteUserHandler(
    private val scope: CoroutineScope,
    private val repository: StetoRepository,
    private val user: UserEntity,
) : () -> Unit {
    override fun invoke() {
        scope.launch { repository.deleteUser(user) }
    }
}
