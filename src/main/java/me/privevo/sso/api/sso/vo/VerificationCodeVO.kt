/*
 * Carries a verification code's id together with its image, both as strings.
 */
package me.privevo.sso.api.sso.vo

class VerificationCodeVO(var id: String, var image: String)
