/*
 * Declares the Querydsl-enabled data access repository for User entities, keyed by Long.
 */
package me.privevo.sso.business.user.repository

import me.privevo.common.core.repository.QuerydslBaseRepository
import me.privevo.sso.business.user.po.User

interface UserRepository : QuerydslBaseRepository<User, Long>
