/*
 * Models a web push subscription record as a PushRecord, holding an optional endpoint and auth
 * value plus a required key. Equality and hashing cover all nine constructor properties. Every
 * instance shares one companion WebPushSourceDefault as its source and destination.
 */
package com.garlano.mytunerlib.s.c

import com.garlano.mytunerlib.n.i.r.PushSource
import com.garlano.mytunerlib.s.HardwareModel
import com.garlano.mytunerlib.s.PushDestination

class WebPushSubscription(
    override val id: Long,
    override val type: String,
    override val createdAt: Long,
    val endpoint: String?,
    val auth: String?,
    override val updatedAt: Long,
    val key: String,
    val enabled: Boolean,
    override val subscription: HardwareModel
) : PushRecord() {

    /**
     * Nullable endpoint and auth compare equal when both sides are null, so two subscriptions that
     * lack them can still match.
     */
    override fun equals(other: Any?): Boolean {
        if (this === other) return true
        if (other !is WebPushSubscription) return false

        if (id != other.id) return false
        if (type != other.type) return false
        if (createdAt != other.createdAt) return false
        if (endpoint != other.endpoint) return false
        if (auth != other.auth) return false
        if (updatedAt != other.updatedAt) return false
        if (key != other.key) return false
        if (enabled != other.enabled) return false
        if (subscription != other.subscription) return false

        return true
    }

    /**
     * A null endpoint or auth contributes 0, which keeps the hash consistent with equals when
     * those values are missing.
     */
    override fun hashCode(): Int {
        var result = id.hashCode()
        result = 31 * result + type.hashCode()
        result = 31 * result + createdAt.hashCode()
        result = 31 * result + (endpoint?.hashCode() ?: 0)
        result = 31 * result + (auth?.hashCode() ?: 0)
        result = 31 * result + updatedAt.hashCode()
        result = 31 * result + key.hashCode()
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
         * A single object is reused by every WebPushSubscription, and its type has to serve as
         * both PushSource and PushDestination.
         */
        val sharedSource = WebPushSourceDefault()
    }
}
