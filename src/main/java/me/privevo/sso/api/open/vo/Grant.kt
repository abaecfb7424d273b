package me.privevo.sso.api.open.vo

/**
 * 分配验证组
 *
 */
interface Grant
