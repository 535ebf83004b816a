/*
 * Runs the start work in a coroutine on the main thread, switching to the IO dispatcher for the
 * sync and remote value reads, then sets startSuccess and calls the view's startFinished back on
 * the main thread. An exception from the start work is logged and dropped, so the view is still
 * told. Only one start job is kept at a time, and cancelRequests cancels it and forgets it.
 */
package com.tordato.countryradios.screens.splash

import com.garlano.ituner.MyApplication
import com.garlano.ituner.usecases.sync.SyncContentUseCase
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.MainScope
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Runs the app's start task: fetches remote config (and applies it to the UI settings) and
 * brings the local content up to date, then tells the view.
 */
class SplashPresenter(
    val view: SplashView,
    private val app: MyApplication,
    private val uiRemoteConfig: CountryRadiosUIRemoteConfig,
) {
    interface SplashView {
        fun startFinished()
    }

    var startSuccess = false
        private set

    private var job: Job? = null

    fun startApp() {
        // A repeated call cancels the earlier run, so its startFinished is never delivered.
        job?.cancel()
        job = MainScope().launch {
            withContext(Dispatchers.IO) {
                // runCatching keeps a thrown sync or config error from skipping the two lines
                // after withContext.
                runCatching { startTask() }.onFailure { Timber.w(it, "start task failed") }
            }
            startSuccess = true
            view.startFinished()
        }
    }

    private suspend fun startTask() {
        FirebaseRemoteConfig.getInstance().fetchAndActivate()
        SyncContentUseCase(app)()
        uiRemoteConfig.apply {
            useFourItems = CountryRadiosUIRemoteConfig.getRemoteUseFourItems()
            showAppIcon = CountryRadiosUIRemoteConfig.getRemoteShowAppIcon()
            enablePlayerMREC = CountryRadiosUIRemoteConfig.getRemoteEnablePlayerMREC()
            enableClockMode = CountryRadiosUIRemoteConfig.getRemoteEnableClockMode()
            cmpConfiguration = CountryRadiosUIRemoteConfig.getRemoteCmpConfiguration()
            remoteShowNearMePopup = CountryRadiosUIRemoteConfig.getRemoteShowNearMePopup()
        }
    }

    fun cancelRequests() {
        job?.cancel()
        job = null
    }
}
