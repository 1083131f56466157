package com.zalbezo.gp.facebook

/**
 * Facebook /me profile, as FacebookManager.getUserInfo hands it over.
 */
data class FBUserInfo(
    val id: String?,
    val name: String?,
    val first_name: String?,
    val last_name: String?,
    val email: String?
)
