package me.privevo.sso.business.role.repository

import me.privevo.common.core.repository.QuerydslBaseRepository
import me.privevo.sso.business.role.po.Role

/**
 * @description 角色持久层
 */
interface RoleRepository : QuerydslBaseRepository<Role, Long>
