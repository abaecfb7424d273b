/*
 * Maintains users and their role links, and works out what a user may see. Role owns the join to
 * users, so grants are written through Role.userList via addUser, and grantRole and appendRole
 * then evict the user's "user:role" cache entry. Permission reads go through CacheService: the
 * user's roles, then each role's resources, merged into menus, codes and applications. Passwords
 * are stored as BCrypt hashes and checked with BCrypt.checkpw.
 */
package me.privevo.sso.business.user.service

import cn.hutool.crypto.digest.BCrypt
import com.querydsl.core.types.Projections
import com.querydsl.core.types.dsl.BooleanExpression
import com.querydsl.jpa.JPAExpressions
import me.privevo.common.core.exception.ServiceException
import me.privevo.common.core.jpa.JpaHelper
import me.privevo.common.core.jpa.querydsl.applyPagination
import me.privevo.common.core.jpa.querydsl.fetchPage
import me.privevo.common.utils.BeanFieldCopyUtils
import me.privevo.sso.api.open.vo.FieldCheckVO
import me.privevo.sso.api.open.vo.UserGrantRoleVO
import me.privevo.sso.api.open.vo.UserLoginVO
import me.privevo.sso.api.open.vo.UserSearchVO
import me.privevo.sso.api.user.vo.MenuAndResourceVO
import me.privevo.sso.api.user.vo.UserCreateVO
import me.privevo.sso.api.user.vo.UserListVO
import me.privevo.sso.api.user.vo.toTree
import me.privevo.sso.api.user.vo.toUserMenuVO
import me.privevo.sso.business.application.po.Application
import me.privevo.sso.business.application.repository.ApplicationRepository
import me.privevo.sso.business.cache.CacheService
import me.privevo.sso.business.cache.vo.ResourceCacheVO
import me.privevo.sso.business.enterprise.po.Enterprise
import me.privevo.sso.business.enterprise.po.QEnterprise
import me.privevo.sso.business.enterprise.repository.EnterpriseRepository
import me.privevo.sso.business.role.po.QRole
import me.privevo.sso.business.role.po.Role
import me.privevo.sso.business.role.repository.RoleRepository
import me.privevo.sso.business.user.po.QUser
import me.privevo.sso.business.user.po.User
import me.privevo.sso.business.user.repository.UserRepository
import org.springframework.cache.CacheManager
import org.springframework.data.domain.Page
import org.springframework.stereotype.Service
import org.springframework.transaction.annotation.Transactional

@Service
class UserService(
    private val userRepository: UserRepository,
    private val enterpriseRepository: EnterpriseRepository,
    private val roleRepository: RoleRepository,
    private val applicationRepository: ApplicationRepository,
    private val cacheService: CacheService,
    private val cacheManager: CacheManager
) {
    private val userDomain = QUser.user
    private val roleDomain = QRole.role
    private val enterpriseDomain = QEnterprise.enterprise

    @Transactional
    fun create(vo: UserCreateVO): User {
        ServiceException.requireNotNullOrBlank(vo.userName) { "用户名不能为空" }
        ServiceException.requireNotNullOrBlank(vo.password) { "密码不能为空" }
        // User names must be unique among live users only, so the name of a soft-deleted user can
        // be taken again.
        ServiceException.requireTrue(loadUserByUserName(vo.userName!!) == null) { "用户名已被使用!" }
        val user = User()
        // An enterprise is required: a null or unknown customerCode throws before anything is
        // saved.
        user.enterprise = loadEnterprise(vo.customerCode)
        BeanFieldCopyUtils.copyProperties(vo, user, "userName", "nickName", "mobile", "email")
        // hashpw makes a new salt on each call, so the same password gives different stored
        // hashes.
        user.password = BCrypt.hashpw(vo.password)
        return userRepository.save(user)
    }

    @Transactional
    fun modify(vo: UserCreateVO) {
        val user = loadUser(vo.id!!)
        // userName and password are not copied, so neither can change here.
        BeanFieldCopyUtils.copyProperties(vo, user, "nickName", "mobile", "email")
        // A blank customerCode keeps the current enterprise. The "user:enterprise" entry is
        // evicted in either case.
        if (!vo.customerCode.isNullOrBlank()) user.enterprise = loadEnterprise(vo.customerCode)
        userRepository.save(user)
        cacheManager.getCache("user:enterprise")?.evict(user.id!!)
    }

    @Transactional(readOnly = true)
    fun list(vo: UserSearchVO): Page<UserListVO> {
        var condition = userDomain.delete.isFalse
        if (!vo.ids.isNullOrEmpty()) condition = condition.and(userDomain.id.`in`(vo.ids))
        // Each role filter is a separate EXISTS. So roleId 5 with roleCode admin keeps users who
        // hold role 5 and also some live role coded admin, which may be a different role.
        if (vo.roleId != null) condition = condition.and(holdsRole { it.id.eq(vo.roleId) })
        if (!vo.roleCode.isNullOrBlank()) condition = condition.and(holdsRole { it.code.eq(vo.roleCode) })
        if (vo.tenantId != null) condition = condition.and(userDomain.enterprise.tenant.id.eq(vo.tenantId))
        if (!vo.tenantDomain.isNullOrBlank()) condition = condition.and(userDomain.enterprise.tenant.domain.eq(vo.tenantDomain))
        // userName is a prefix match, userNames is an exact match and nickName is a substring
        // match.
        if (!vo.userName.isNullOrBlank()) condition = condition.and(userDomain.userName.startsWith(vo.userName))
        if (!vo.userNames.isNullOrEmpty()) condition = condition.and(userDomain.userName.`in`(vo.userNames))
        if (!vo.nickName.isNullOrBlank()) condition = condition.and(userDomain.nickName.contains(vo.nickName))

        // The left join keeps users with no enterprise, whose enterpriseName is then null.
        // Ordering by creation time and then by id keeps pages stable.
        return JpaHelper.getJPAQueryFactory()
            .select(
                Projections.bean(
                    UserListVO::class.java,
                    userDomain.id,
                    userDomain.userName,
                    userDomain.password,
                    userDomain.nickName,
                    userDomain.mobile,
                    userDomain.email,
                    userDomain.disable,
                    userDomain.delete,
                    userDomain.createdTime,
                    userDomain.createdUser,
                    userDomain.modifiedTime,
                    userDomain.modifiedUser,
                    enterpriseDomain.name.`as`("enterpriseName")
                )
            )
            .from(userDomain)
            .leftJoin(userDomain.enterprise, enterpriseDomain)
            .where(condition)
            .orderBy(userDomain.createdTime.asc(), userDomain.id.asc())
            .applyPagination(vo.pageable)
            .fetchPage()
    }

    /**
     * The user holds a live role that matches the condition.
     */
    private fun holdsRole(roleCondition: (QRole) -> BooleanExpression): BooleanExpression {
        // Separate aliases keep the subquery's role and user apart from the outer query's user.
        // The condition holder.id = userDomain.id ties each match back to the outer row.
        val role = QRole("filterRole")
        val holder = QUser("roleHolder")
        return JPAExpressions.selectOne().from(role).innerJoin(role.userList, holder)
            .where(holder.id.eq(userDomain.id), role.delete.isFalse, roleCondition(role))
            .exists()
    }

    /**
     * Returns the live users whose names are in the list; names with no match are simply absent.
     */
    @Transactional(readOnly = true)
    fun loadUserByUserNames(userNames: List<String>): List<User> =
        userRepository.findAll(userDomain.delete.isFalse.and(userDomain.userName.`in`(userNames))).toList()

    @Transactional
    fun lock(vo: User) {
        val user = loadUser(vo.id!!)
        user.disable = vo.disable
        userRepository.save(user)
    }

    @Transactional
    fun passwordReset(vo: UserLoginVO) {
        // Does no verification of its own; AuthService.passwordModify validates the code before
        // calling. Only live users can be reset.
        ServiceException.requireNotNullOrBlank(vo.password) { "密码不能为空" }
        val user = loadUserByUserName(vo.username.orEmpty()) ?: throw ServiceException("用户未找到")
        user.password = BCrypt.hashpw(vo.password)
        userRepository.save(user)
    }

    @Transactional
    fun delete(ids: List<Long>) {
        // Soft-deletes each user and evicts its role cache entry; the roles' user lists are left
        // as they are.
        ids.forEach {
            userRepository.softDelete(it)
            evictUserRoles(it)
        }
    }

    /**
     * Roles linked to the user, leaving out soft-deleted roles.
     */
    @Transactional(readOnly = true)
    fun userRoleList(userId: Long): List<Role> =
        roleRepository.findAll(roleDomain.delete.isFalse.and(roleDomain.userList.any().id.eq(userId))).toList()

    /**
     * The user's roles become exactly the live roles vo.roleIds.
     */
    @Transactional
    fun grantRole(vo: UserGrantRoleVO) {
        val user = loadUser(vo.userId!!)
        val granted = roleRepository.findAll(roleDomain.delete.isFalse.and(roleDomain.id.`in`(vo.roleIds))).toList()
        // Every linked role that was not granted, soft-deleted ones included, drops the user.
        // Example: a user holding R1 and R2 with roleIds [R2, R3] ends with R2 and R3, and addUser
        // skips R2 because it is already present.
        roleRepository.findAll(roleDomain.userList.any().id.eq(user.id)).filter { it !in granted }.forEach { role ->
            role.userList = role.userList.orEmpty().filter { it.id != user.id }
        }
        granted.forEach { addUser(it, user) }
        evictUserRoles(user.id!!)
    }

    /**
     * The live roles whose codes are vo.codes join the user's roles.
     */
    @Transactional
    fun appendRole(vo: UserGrantRoleVO) {
        val user = loadUser(vo.userId!!)
        // Only adds roles: roles already held stay, and codes with no live role are ignored.
        roleRepository.findAll(roleDomain.delete.isFalse.and(roleDomain.code.`in`(vo.codes))).forEach { addUser(it, user) }
        evictUserRoles(user.id!!)
    }

    /**
     * Compares users by id, so a listed user is not added twice. The list is replaced rather than
     * changed in place, and nothing is saved or evicted here.
     */
    fun addUser(role: Role, user: User) {
        if (role.userList.orEmpty().none { it.id == user.id }) role.userList = role.userList.orEmpty() + user
    }

    fun evictUserRoles(userId: Long) {
        cacheManager.getCache("user:role")?.evict(userId)
    }

    /**
     * 用户角色下的全部资源, 每个资源一次
     */
    fun getUserResource(userId: Long): List<ResourceCacheVO> =
        cacheService.getUserRoles(userId)
            .flatMap { cacheService.getRoleResources(it.id!!).orEmpty() }
            .distinctBy { it.id }

    /**
     * Built on getUserResource, where distinctBy keeps the first copy of a shared resource: roles
     * R1 {A, B} and R2 {B, C} give A, B, C. The menu tree and the code list both come from that
     * one list. Resources without a code are left out of the codes, and encrypt is passed on to
     * toTree.
     */
    fun getUserMenuAndResource(userId: Long, encrypt: Boolean = true): MenuAndResourceVO {
        val resources = getUserResource(userId)
        return MenuAndResourceVO(resources.toUserMenuVO().toTree(encrypt), resources.mapNotNull { it.code }.toMutableList())
    }

    /**
     * Applications are matched by the distinct clientIds of the user's resources, through a
     * derived query that also requires delete to be false.
     */
    @Transactional(readOnly = true)
    fun getUserApplication(userId: Long): MutableList<Application> =
        applicationRepository.findAllByClientIdInAndDeleteFalse(getUserResource(userId).mapNotNull { it.clientId }.distinct())
            .toMutableList()

    /**
     * 校验用户名密码, 返回该用户
     */
    @Transactional(readOnly = true)
    fun checkPassword(vo: UserLoginVO): User {
        val user = loadUserByUserName(vo.username.orEmpty())
        // An unknown user, a missing password and a wrong password all give the same message.
        if (user?.password == null || vo.password == null || !BCrypt.checkpw(vo.password, user.password)) {
            throw ServiceException("用户名或密码错误")
        }
        return user
    }

    @Transactional(readOnly = true)
    fun columnValidCheck(data: FieldCheckVO) {
        // Only these three columns can be checked; any other type is rejected as an illegal
        // argument.
        val column = when (data.type) {
            "userName" -> userDomain.userName
            "mobile" -> userDomain.mobile
            "email" -> userDomain.email
            else -> throw ServiceException("非法参数", type = ServiceException.Exceptions.ILLEGAL_ARGUMENT)
        }
        var condition = userDomain.delete.isFalse.and(column.eq(data.data))
        // Excluding id lets an edited user keep its own value. For example, type email with id 7
        // fails only when another live user has that email.
        if (data.id != null) condition = condition.and(userDomain.id.ne(data.id))
        ServiceException.requireTrue(!userRepository.exists(condition)) { "${data.data}已被使用!" }
    }

    /**
     * findOne expects at most one live match, and it returns null when there is none.
     */
    fun loadUserByUserName(userName: String): User? =
        userRepository.findOne(userDomain.delete.isFalse.and(userDomain.userName.eq(userName))).orElse(null)

    private fun loadUser(id: Long): User = userRepository.findActiveOne(id) ?: throw ServiceException("用户未找到")

    /**
     * A null code and an unknown code both throw the same not-found error.
     */
    private fun loadEnterprise(code: String?): Enterprise =
        code?.let { enterpriseRepository.findFirstByCodeEqualsAndDeleteFalse(it) } ?: throw ServiceException("机构未找到")
}
