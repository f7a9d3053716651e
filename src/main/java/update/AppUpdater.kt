package update

import android.app.Activity
import android.content.Intent
import com.google.android.play.core.appupdate.AppUpdateInfo
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import com.google.android.play.core.appupdate.AppUpdateOptions
import com.google.android.play.core.install.model.AppUpdateType
import com.google.android.play.core.install.model.UpdateAvailability
import mh.LogUtil

/**
 * Play in-app updates for the main activity: checkAppUpdate asks Play for the update info and keeps
 * it; startAppUpdate starts the immediate update flow when that info has an update available;
 * onResume resumes an immediate update that is still in progress. Without the Play Store the
 * library answers with an InstallException, which is logged.
 */
object AppUpdater {
    private const val TAG = "AppUpdater"
    private const val REQUEST_CODE_UPDATE = 1001

    private lateinit var activity: Activity
    private lateinit var manager: AppUpdateManager
    private var updateInfo: AppUpdateInfo? = null

    fun init(activity: Activity) {
        this.activity = activity
        manager = AppUpdateManagerFactory.create(activity)
    }

    fun checkAppUpdate() {
        manager.appUpdateInfo
            .addOnSuccessListener { info ->
                updateInfo = info
                LogUtil.info(TAG, "update availability ${info.updateAvailability()}")
            }
            .addOnFailureListener { LogUtil.error(TAG, "update check failed", it) }
    }

    fun startAppUpdate() {
        val info = updateInfo
        if (info != null && info.updateAvailability() == UpdateAvailability.UPDATE_AVAILABLE) {
            startImmediateUpdate(info)
        } else {
            LogUtil.info(TAG, "no update available")
        }
    }

    fun onResume() {
        manager.appUpdateInfo
            .addOnSuccessListener { info ->
                if (info.updateAvailability() == UpdateAvailability.DEVELOPER_TRIGGERED_UPDATE_IN_PROGRESS) {
                    startImmediateUpdate(info)
                }
            }
            .addOnFailureListener { LogUtil.error(TAG, "update check failed", it) }
    }

    fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == REQUEST_CODE_UPDATE && resultCode != Activity.RESULT_OK) {
            LogUtil.warn(TAG, "update flow ended with result $resultCode")
        }
    }

    private fun startImmediateUpdate(info: AppUpdateInfo) {
        manager.startUpdateFlowForResult(
            info, activity, AppUpdateOptions.defaultOptions(AppUpdateType.IMMEDIATE), REQUEST_CODE_UPDATE
        )
    }
}
