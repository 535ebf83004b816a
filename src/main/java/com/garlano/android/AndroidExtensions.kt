/*
 * Android helpers for common UI and app chores. One reads the process name to tell whether code
 * runs in the main process. Others show and hide the soft keyboard for a view, and post centred
 * toasts to the main thread from any thread. The email helpers open a chooser, including a support
 * message pre-filled with the app name, version and device details. The Activity and Fragment
 * toast overloads both funnel into the nullable Context version, which holds the null and blank
 * checks, and the email helpers return their receiving Context so calls can be chained.
 */
package com.garlano.android

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Application
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Handler
import android.os.Looper
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Toast
import androidx.fragment.app.Fragment
import com.garlano.itunerlib.R
import java.lang.reflect.InvocationTargetException
import java.util.Date
import java.util.GregorianCalendar
import java.util.Locale
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.ensureActive

val Context.inflater: LayoutInflater get() = LayoutInflater.from(this)

/**
 * True when the process name equals the package name, which is the default name of an app's main
 * process. A null name gives false, and on older devices a reflection failure throws instead.
 */
val Application.isMainProcess: Boolean get() = getProcessNameAppCompat(this) == packageName
fun getProcessNameAppCompat(application: Application): String? {
    // From API 28 the name comes from a public static call, with no reflection.
    return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
        Application.getProcessName()
    } else {
        // Before API 28 the process name is only reachable through the hidden ActivityThread API.
        try {
            @SuppressLint("PrivateApi")
            val activityThread = Class.forName("android.app.ActivityThread")
            @SuppressLint("DiscouragedPrivateApi")
            val method = activityThread.getDeclaredMethod("currentProcessName")
            // The method is static, so invoke is given a null receiver, and the result is cast to
            // a nullable String.
            method.invoke(null) as String?
        } catch (e: ClassNotFoundException) {
            // Each reflection failure is rethrown as an unchecked RuntimeException, so callers get
            // an exception rather than a null name.
            throw RuntimeException(e)
        } catch (e: NoSuchMethodException) {
            throw RuntimeException(e)
        } catch (e: IllegalAccessException) {
            throw RuntimeException(e)
        } catch (e: InvocationTargetException) {
            throw RuntimeException(e)
        }
    }
}

fun View.hideKeyboard() {
    val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
    inputManager.hideSoftInputFromWindow(windowToken, 0)
    // Focus is cleared after hiding, so the view does not keep focus once the keyboard is gone.
    clearFocus()
}

suspend fun View.showKeyboard() {
    coroutineScope {
        val inputManager = context.getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // If the view cannot take focus, no keyboard is requested at all.
        if (requestFocus()) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                ensureActive()
                inputManager.showSoftInput(this@showKeyboard, InputMethodManager.SHOW_IMPLICIT)
            } else {
                // Before API 23 the keyboard is toggled after a 100 ms wait. ensureActive then
                // stops the call if the coroutine was cancelled during that wait.
                delay(100)
                ensureActive()
                inputManager.toggleSoftInput(
                    InputMethodManager.SHOW_IMPLICIT,
                    InputMethodManager.HIDE_IMPLICIT_ONLY
                )
            }
        }
    }
}

val currentDate: Date
    get() {
        // The calendar's time is set and then read straight back, so the result is the current
        // moment; the UK locale does not change the returned Date.
        val gc = GregorianCalendar(Locale.UK)
        gc.time = Date()
        return gc.time
    }

fun Context.sendEmail(emailTitle: String, recipient: String, subject: String, textMsg: String): Context {
    val i = Intent(Intent.ACTION_SEND)
    i.putExtra(Intent.EXTRA_EMAIL, arrayOf(recipient))
    i.putExtra(Intent.EXTRA_SUBJECT, subject)
    i.putExtra(Intent.EXTRA_TEXT, textMsg)
    // The mailto selector limits the chooser to apps that handle mailto, while the SEND intent
    // still carries the recipient, subject and body extras.
    i.selector = Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"))
    startActivity(Intent.createChooser(i, emailTitle))
    return this
}

@JvmOverloads
fun Context?.showToastOnMainThread(
    msg: String,
    length: Int = Toast.LENGTH_SHORT
) {
    // A null receiver or a blank message, meaning empty or whitespace only, is ignored. Posting to
    // the main looper lets callers on any thread show the toast.
    if (this != null && !msg.isBlank()) {
        Handler(Looper.getMainLooper()).post {
            val toast = Toast.makeText(this, msg, length)
            toast.setGravity(Gravity.CENTER, 0, 0)
            toast.show()
        }
    }
}

fun Activity.showToastOnMainThread(msg: String, length: Int = Toast.LENGTH_SHORT) {
    (this as Context).showToastOnMainThread(msg, length)
}

fun Fragment.showToastOnMainThread(msg: String, length: Int = Toast.LENGTH_SHORT) {
    // The Fragment's context is null when it is not attached, and in that case the nullable
    // overload shows nothing.
    context.showToastOnMainThread(msg, length)
}

fun Context.sendSupportEmail(versionName: String): Context {
    val applicationName: String = getString(R.string.app_name)
    val emailAddress = "help@mailbox.example"

    // The subject doubles as the chooser title; for an app named X both read "X Help".
    val subject = "$applicationName Help"
    // trimIndent removes the common indentation and the blank first and last lines, so the body
    // starts at the Application line. The blank lines after the Android version line are kept in
    // the body.
    sendEmail(
        emailTitle = subject,
        recipient = emailAddress,
        subject = subject,
        textMsg = """
        Application: $applicationName
        Version: $versionName
        Device: ${Build.MANUFACTURER} ${Build.MODEL}
        Android version: ${Build.VERSION.RELEASE}
        
        
    """.trimIndent()
    )
    return this
}
