package com.tordato.countryradios

import androidx.lifecycle.LiveData
import com.garlano.ituner.MyApplication
import com.garlano.mytuner.dataprovider.db.objects.Radio
import com.google.firebase.remoteconfig.FirebaseRemoteConfig
import com.tordato.countryradios.common.AutoPlayRadioLiveData
import com.tordato.countryradios.common.usecases.ClickedPlayUseCase
import com.tordato.countryradios.notifications.recentcontent.scheduleSuggestions
import com.tordato.countryradios.remoteconfig.CountryRadiosUIRemoteConfig

/** The app's application class: MyApplication with the UI settings of this app. */
class CountryRadiosApplication : MyApplication() {

    lateinit var uiRemoteConfig: CountryRadiosUIRemoteConfig

    override fun onCreate() {
        super.onCreate()
        app = this
        uiRemoteConfig = CountryRadiosUIRemoteConfig(this)
        // Radios are suggested a while after the app was last started
        FirebaseRemoteConfig.getInstance().getLong("SUGGESTIONS_NOTIFICATION_DELAY_SECONDS").takeIf { it >= 0 }
            ?.let { scheduleSuggestions(this, it) }
    }

    companion object {
        private lateinit var app: CountryRadiosApplication

        val instance: CountryRadiosApplication
            @JvmName("instance") get() = app

        @JvmStatic
        fun getInstance(): CountryRadiosApplication = app
    }

    // what the players start when nothing is loaded, and a user's play tap
    val autoPlayRadio: LiveData<Radio?> by lazy { AutoPlayRadioLiveData() }
    val clickedPlayUseCase: ClickedPlayUseCase by lazy { ClickedPlayUseCase(this) }
}
