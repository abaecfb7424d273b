/*
 * Search body for the application list, carrying only inherited paging fields.
 */
package me.privevo.sso.api.application.vo

import me.privevo.common.core.entity.PageableVO

class ApplicationSearchVO : PageableVO()
