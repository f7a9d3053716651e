package compat

import android.app.Activity
import android.os.Bundle
import ye.ClassLoaderHelper

/**
 * The hook that MainActivity runs before onCreate on API 28 and 29, where a restored bundle can
 * carry the system's class loader and fail to unparcel the app's saved state: it gets the app's.
 */
object ApiCompat {
    fun beforeCreate(activity: Activity, bundle: Bundle?) {
        bundle?.classLoader = ClassLoaderHelper.classLoader
    }
}
