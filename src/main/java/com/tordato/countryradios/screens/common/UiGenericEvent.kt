package com.tordato.countryradios.screens.common

/** What a list screen hears from the app's events: a favourite or recent changed, or list/grid. */
sealed class UiGenericEvent {
    object UserSelectableChanged : UiGenericEvent()
    object ListPresentationTypeChanged : UiGenericEvent()
}
