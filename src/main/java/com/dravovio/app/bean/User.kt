package com.dravovio.app.bean

/** The signed-in user as the backend sends it; kept as JSON under "user_json" in Prefs. */
data class User(
    val uid: String? = null,
    val nickname: String? = null,
    val avatar: String? = null,
    val openId: String? = null,
    val token: String? = null,
    val refreshToken: String? = null
)
