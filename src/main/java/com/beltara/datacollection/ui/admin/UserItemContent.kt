/*
 * Renders one user row for a lazy list's index-based item content, looking the user up by index
 * and building that row's role-change and delete handlers from the shared scope and repository.
 */
package com.beltara.datacollection.ui.admin

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import com.beltara.datacollection.data.StetoRepository
import com.beltara.datacollection.data.local.entity.UserEntity
import kotlinx.coroutines.CoroutineScope

internal class UserItemContent(
    private val items: List<UserEntity>,
    private val currentUserId: String,
    private val roleOptions: List<String>,
    private val coroutineScope: CoroutineScope,
    private val repository: StetoRepository,
) : @Composable ((LazyItemScope, Int) -> Unit) {
    @Composable
    override fun invoke(itemScope: LazyItemScope, index: Int) {
        // The index must lie within items, so the list's item count has to match items.size.
        val user = items[index]
        UserRow(user, currentUserId, roleOptions, RoleSelectedHandler(coroutineScope, repository, user), DeleteUserHandler(coroutineScope, repository, user))
    }
}
