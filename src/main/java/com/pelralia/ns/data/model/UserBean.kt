package com.pelralia.ns.data.model

/**
 * The logged-in user as the login calls return it. isNeedSetPwd and isExistUser are filled in by
 * LoginUseCase after the password checks.
 */
data class UserBean(
    val userID: String = "",
    val name: String = "",
    val token: String = "",
    val isNeedSetPwd: Boolean = false,
    val isExistUser: Boolean = false,
) {
    /**
     * LoginUseCase sets isExistUser when existsUserPassword is false, so a user with a login
     * password has isExistUser false.
     */
    val hasUserPassword: Boolean
        get() = !isExistUser

    /** isNeedSetPwd is the negation of existsPassword. */
    val hasPassword: Boolean
        get() = !isNeedSetPwd
}
