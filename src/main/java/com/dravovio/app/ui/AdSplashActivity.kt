/*
 * show starts this activity from the application context, which needs FLAG_ACTIVITY_NEW_TASK
 * because there is no calling activity's task to join. onCreate reads the ad key and launches a
 * coroutine on the main thread. The coroutine waits for AdManager's showAd, then finishes the
 * activity.
 */
package com.dravovio.app.ui

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import appcontext.AppContext
import kb.AdManager
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch

/**
 * Shows one loaded full-screen ad through the mediator, then closes.
 */
class AdSplashActivity : Activity() {

    companion object {
        private const val EXTRA_AD_KEY = "ad_key"

        fun show(adKey: String) {
            val context = AppContext.getContext()
            context.startActivity(
                Intent(context, AdSplashActivity::class.java)
                    .putExtra(EXTRA_AD_KEY, adKey)
                    .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            )
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val adKey = intent.getStringExtra(EXTRA_AD_KEY) ?: ""
        MainScope().launch {
            AdManager.getInstance().api.showAd(this@AdSplashActivity, adKey, null)
            // Runs only after showAd has returned, so the activity stays open until then.
            finish()
        }
    }
}
