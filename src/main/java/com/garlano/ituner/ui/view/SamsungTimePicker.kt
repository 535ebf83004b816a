package com.garlano.ituner.ui.view

import android.content.Context
import android.widget.TimePicker

/** The time picker of the app's time dialogs. */
class SamsungTimePicker(context: Context) : TimePicker(context)
