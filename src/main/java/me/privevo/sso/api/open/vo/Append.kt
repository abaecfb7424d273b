package me.privevo.sso.api.open.vo

/**
 * 追加验证组
 *
 */
interface Append
