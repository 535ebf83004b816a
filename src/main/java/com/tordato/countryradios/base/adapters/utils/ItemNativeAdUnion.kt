/*
 * A list entry that is either an item of type T or a native ad.
 */
package com.tordato.countryradios.base.adapters.utils

import com.garlano.ituner.ad.natives.AdvancedNativeAd

sealed interface ItemNativeAdUnion<out T> {
    data class NativeAd<T>(val nativeAd: AdvancedNativeAd) : ItemNativeAdUnion<T>
    data class Item<T>(val value: T) : ItemNativeAdUnion<T>
}
