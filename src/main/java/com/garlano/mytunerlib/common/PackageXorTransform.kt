package com.garlano.mytunerlib.common

import android.content.Context

internal object PackageXorTransform {

    /** XORs the UTF-8 bytes of [text] with the package name and formats each resulting byte. */
    fun applyPackageKeyXor(context: Context, text: String): String {
        val inputBytes = text.toByteArray()
        val keyBytes = context.packageName.toByteArray()

        val output = ByteArray(inputBytes.size)
        for (i in inputBytes.indices) {
            val keyByte = keyBytes[i % keyBytes.size]
            output[i] = (inputBytes[i].toInt() xor keyByte.toInt()).toByte()
        }

        // Empty text gives an empty result.
        return output.joinToString(separator = "") { ByteFormatter(it) }
    }
}
