/*
 * Applies a newly selected role to the user bound at construction by launching the repository
 * update on the given scope, without waiting for its result.
 */
package com.beltara.datacollection.ui.admin

import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.entity.UserEntity
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

internal class RoleSelectedHandler(
    private val scope: CoroutineScope,
    private val repository: StetoRepository,
    private val user: UserEntity,
) : (String) -> Unit {
    override fun invoke(next: String) {
        scope.launch { repository.updateUserRole(user, next) }
    }
}
