package com.tordato.countryradios.screens.main

import androidx.lifecycle.LiveData
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.ViewModel

/** What the main activity's screens ask the activity to do. */
class MainActivityViewModel : ViewModel() {

    sealed class UserAction {
        object OpenDrawer : UserAction()
        object OpenPro : UserAction()
    }

    val mutableUserActions = MutableLiveData<UserAction>()
    val userActions: LiveData<UserAction> get() = mutableUserActions

    fun openDrawer() {
        mutableUserActions.value = UserAction.OpenDrawer
    }

    /** The pro upgrade's purchase. */
    fun openPro() {
        mutableUserActions.value = UserAction.OpenPro
    }
}
