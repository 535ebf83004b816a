/*
 * Models one push token record as a PushRecord with value-style equality. A secondary constructor
 * builds a new token with id 0, type "push_token" and enabled set to false. equals and hashCode
 * cover all eight constructor properties. Every instance reports the same companion
 * PushSourceDefault as both its source and its destination.
 */
package com.garlano.mytunerlib.s

import com.garlano.mytunerlib.d.DateFormatter
import com.garlano.mytunerlib.n.i.r.PushSource
import com.garlano.mytunerlib.s.c.PushRecord

/**
 * Contains info of a push subscription
 */
class PushToken(
    override val id: Long,
    override val type: String,
    override val createdAt: Long,
    val platform: PushPlatform,
    override val updatedAt: Long,
    val token: String,
    val enabled: Boolean,
    override val subscription: HardwareModel
) : PushRecord() {

    // The token is derived from the creation time
    constructor(
        createdAt: Long,
        platform: PushPlatform,
        updatedAt: Long,
        subscription: HardwareModel
    ) : this(
        type = "push_token",
        createdAt = createdAt,
        platform = platform,
        updatedAt = updatedAt,
        token = DateFormatter.format(createdAt),
        enabled = false,
        subscription = subscription, id = 0L
    )


    /**
     * Two tokens are equal only when every property matches, including id, so a new token built
     * with id 0 never equals a stored one with another id.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is PushToken) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (createdAt != other.createdAt) return false
        if (platform != other.platform) return false
        if (updatedAt != other.updatedAt) return false
        if (token != other.token) return false
        if (enabled != other.enabled) return false
        if (subscription != other.subscription) return false

        return true
    }

    /**
     * Mixes the same eight properties as equals with the usual multiply-by-31 scheme, so equal
     * tokens get equal hashes; enabled adds 1 or 0.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + platform.hashCode()
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + token.hashCode()
        result = 31 * result + (if (enabled) 1 else 0)
        result = 31 * result + subscription.hashCode()
        return result
    }

    override fun toString(): String = super.toString()

    override val source: PushSource
        get() = sharedSource

    override val destination: PushDestination
        get() = sharedSource

    companion object {
        /**
         * One instance is shared by every PushToken, and its type must serve as both PushSource
         * and PushDestination because both getters return it.
         */
        val sharedSource = PushSourceDefault()
    }

}
