package com.garlano.ituner.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

/** A row that opens a dialog with its title and message. */
class SupportPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs)
