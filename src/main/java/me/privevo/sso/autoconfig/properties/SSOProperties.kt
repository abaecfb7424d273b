/*
 * Binds customize.sso settings: the mode, which defaults to CENTER, a URL, and a client list that
 * starts empty.
 */
package me.privevo.sso.autoconfig.properties

import org.springframework.boot.context.properties.ConfigurationProperties

@ConfigurationProperties(prefix = "customize.sso")
class SSOProperties {
    var model: SSOModel = SSOModel.CENTER

    var url: String? = null

    var clients: List<SSOClient> = mutableListOf()
}
