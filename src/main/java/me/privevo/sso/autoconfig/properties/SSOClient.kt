/*
 * Settings holder for one client's id, secret and default flag.
 */
package me.privevo.sso.autoconfig.properties

class SSOClient {
    var clientId: String? = null

    var secret: String? = null

    var default = false
}
