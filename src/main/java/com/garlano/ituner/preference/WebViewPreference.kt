package com.garlano.ituner.preference

import android.content.Context
import android.util.AttributeSet
import androidx.preference.DialogPreference

/** A row whose dialog shows its message as a web page (HTML). */
class WebViewPreference(context: Context, attrs: AttributeSet?) : DialogPreference(context, attrs)
