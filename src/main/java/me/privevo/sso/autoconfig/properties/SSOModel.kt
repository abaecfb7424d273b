package me.privevo.sso.autoconfig.properties

/**
 * Bound from customize.sso.model; CENTER applies when the property is unset.
 */
enum class SSOModel {
    // 独立模式
    STANDALONE,
    // with sso 集中模式
    CENTER
}
