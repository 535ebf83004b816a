package com.tordato.countryradios.screens.preferences

/** The settings screen over the full player, in a dialog window (its theme in the manifest). */
class SettingsDialogActivity : SettingsActivity()
