/*
 * Collects unrelated top-level extension functions, which Java sees as static methods of OneofInfo
 * because of the file annotation. One climbs an activity's view tree to find a navigation
 * controller. Two compare media browser option bundles by their page and page-size extras, reading
 * a missing bundle or extra as -1. The rest check type constructor equality and empty strings, and
 * turn accessor names such as getFoo into property names. None keeps state, so call order does not
 * matter.
 */
@file:JvmName("OneofInfo")

package com.google.protobuf

import android.app.Activity
import android.os.Bundle
import android.support.v4.media.MediaBrowserCompat
import android.view.View
import androidx.core.app.ActivityCompat
import androidx.navigation.NavController
import emisoras.dominicanas.online.radio.R
import kotlin.reflect.jvm.internal.impl.name.Name
import kotlin.reflect.jvm.internal.impl.types.TypeConstructor
import kotlin.reflect.jvm.internal.impl.util.capitalizeDecapitalize.CapitalizeDecapitalizeKt

/**
 * Finds the [NavController] set on the nav host fragment view of this activity or on one of its parents.
 */
fun Activity.findNavController(): NavController {
    val view = ActivityCompat.requireViewById<View>(this, R.id.nav_host_fragment)
    // The search starts from the nav host view, which requireViewById demands exists, and climbs
    // parents while they are Views. It returns the first NavController tag it finds and throws if
    // there is none.
    return generateSequence(view) { it.parent as? View }
        .mapNotNull { it.getTag(R.id.nav_controller_view_tag) as? NavController }.firstOrNull()
        ?: throw IllegalStateException("Activity $this does not have a NavController set on ${R.id.nav_host_fragment}")
}

/**
 * Checks whether two option bundles request the same page and page size.
 */
fun Bundle?.areSameOptions(other: Bundle?): Boolean {
    if (this == other) {
        return true
    }
    // A missing bundle matches only a bundle that lacks both extras, since each then reads -1.
    if (this == null) {
        return other?.getInt(MediaBrowserCompat.EXTRA_PAGE, -1) == -1 && other?.getInt(
            MediaBrowserCompat.EXTRA_PAGE_SIZE,
            -1
        ) == -1
    } else if (other == null) {
        return this.getInt(MediaBrowserCompat.EXTRA_PAGE, -1) == -1 && this.getInt(
            MediaBrowserCompat.EXTRA_PAGE_SIZE,
            -1
        ) == -1
    } else {
        return this.getInt(MediaBrowserCompat.EXTRA_PAGE, -1) == other.getInt(
            MediaBrowserCompat.EXTRA_PAGE,
            -1
        ) &&
                this.getInt(
                    MediaBrowserCompat.EXTRA_PAGE_SIZE,
                    -1
                ) == other.getInt(
            MediaBrowserCompat.EXTRA_PAGE_SIZE,
            -1
        )
    }
}

/**
 * Checks whether the item ranges of the pages requested by two option bundles overlap.
 */

fun Bundle?.hasDuplicatedItems(other: Bundle?): Boolean {

    val currentPage: Int = this?.getInt(MediaBrowserCompat.EXTRA_PAGE, -1) ?: -1
    val currentSubPage: Int = other?.getInt(MediaBrowserCompat.EXTRA_PAGE, -1) ?: -1
    val currentPageSize: Int = this?.getInt(MediaBrowserCompat.EXTRA_PAGE_SIZE, -1) ?: -1
    val currentSubPageSize: Int = other?.getInt(MediaBrowserCompat.EXTRA_PAGE_SIZE, -1) ?: -1

    // A bundle lacking either extra spans items 0 to Int.MAX_VALUE, while page 2 with size 10
    // spans items 20 to 29.
    val currentPageFirstItemIndexTmp = if (currentPage != -1 && currentPageSize != -1) {
        currentPage * currentPageSize
    } else 0
    val otherPageFirstItemIndexTmp = if (currentSubPage != -1 && currentSubPageSize != -1) {
        currentSubPage * currentSubPageSize
    } else 0
    val currentPageLastItemIndexTmp = if (currentPage != -1 && currentPageSize != -1) {
        currentPageFirstItemIndexTmp + currentPageSize - 1
    } else {
        Int.MAX_VALUE
    }
    val otherPageLastItemIndexTmp = if (currentSubPage != -1 && currentSubPageSize != -1) {
        otherPageFirstItemIndexTmp + currentSubPageSize - 1
    } else {
        Int.MAX_VALUE
    }

    // The ranges overlap unless one starts after the other ends, so 20..29 against page 1 with
    // size 25 (25..49) gives true.
    return !(currentPageFirstItemIndexTmp > otherPageLastItemIndexTmp || otherPageFirstItemIndexTmp > currentPageLastItemIndexTmp)
}

fun TypeConstructor.assertEqualTypeConstructors(b: TypeConstructor): Boolean {
    return equals(b)
}

internal fun String?.isNullOrEmpty(): Boolean {
    if (this != null) {
        return this == ""
    }
    return true
}

/**
 * If this [Name] has the given prefix and the next character is not a lowercase letter, returns
 * this [Name] with the prefix removed. Otherwise returns `null`. (See [lowercaseRemainder]
 * parameter for details.)
 */
internal fun Name.propertyNameFromAccessorMethodName(
    prefix: String,
    lowercaseRemainder: Boolean = true,
    addPrefix: String? = null,
): Name? {
    if (isSpecial) {
        return null
    }

    val identifier = identifier

    // A name equal to the prefix, or one that does not start with it, gives null.
    if (!identifier.startsWith(prefix) || identifier.length == prefix.length) {
        return null
    }

    val next = identifier[prefix.length]
    // A lowercase letter after the prefix means the prefix begins a longer word, so "getter" gives
    // null.
    if (next in 'a'..'z') {
        return null
    }

    // addPrefix swaps the prefix without changing case, so "isOpen" with addPrefix "get" gives
    // "getOpen".
    if (addPrefix != null) {
        return Name.identifier(addPrefix + identifier.removePrefix(prefix))
    }

    // Here the name is returned whole, prefix included.
    if (!lowercaseRemainder) {
        return this
    }

    var newName = identifier.removePrefix(prefix)

    if (newName.isNotEmpty() && CapitalizeDecapitalizeKt.isUpperCaseCharAt(0, newName)) {
        if (newName.length == 1 || !CapitalizeDecapitalizeKt.isUpperCaseCharAt(1, newName)) {
            newName = newName.replaceFirstChar { if (it in 'A'..'Z') it.lowercaseChar() else it }
        } else {
            // All initial letters are uppercase.
            val indexOfFirstLowercase = (0 until newName.length).find { !CapitalizeDecapitalizeKt.isUpperCaseCharAt(it, newName) }

            // Both leading characters are uppercase here, so the first lowercase letter sits at
            // index 2 or later and the capital before it starts the next word. "getURLValue" gives
            // "url" plus "Value", which is "urlValue". With no lowercase letter at all, "getURL"
            // gives "url".
            val partToMakeLowercase = indexOfFirstLowercase?.let { newName.substring(0, it - 1) }
                ?: newName
            val partToKeepUppercase = indexOfFirstLowercase?.let { newName.substring(it - 1) } ?: ""

            newName = CapitalizeDecapitalizeKt.toLowerCaseAsciiOnly(partToMakeLowercase) + partToKeepUppercase
        }
    }

    // A result that is not a valid identifier gives null.
    return if (Name.isValidIdentifier(newName)) Name.identifier(newName) else null
}
