package com.garlano.mytunerlib.network

import com.garlano.mytunerlib.analytics.remote.encoding.ScreenConfig
import com.garlano.mytunerlib.analytics.remote.encoding.report.ReportFormatter
import com.garlano.mytunerlib.common.KeyParams
import com.garlano.mytunerlib.data.NetworkRequestCoroutine
import com.garlano.mytunerlib.data.PlaybackErrorEvent
import com.garlano.mytunerlib.data.PlaybackEvent
import com.garlano.mytunerlib.data.SuccessResult
import com.garlano.mytunerlib.data.payload.PayloadCompressor
import com.garlano.mytunerlib.data.payload.PayloadDefaults
import com.garlano.mytunerlib.data.payload.PayloadEncryptor
import com.garlano.mytunerlib.data.payload.PayloadHeaderBuilder
import com.garlano.mytunerlib.data.payload.PayloadKeyGenerator
import com.garlano.mytunerlib.data.payload.PayloadPipeline
import com.garlano.mytunerlib.data.payload.PayloadTextEncoder
import com.garlano.mytunerlib.data.payload.encoding.cipher.EventPayloadEncoder
import com.garlano.mytunerlib.database.ActionDns
import com.garlano.mytunerlib.database.ClearAction
import com.garlano.mytunerlib.database.PauseAction
import com.garlano.mytunerlib.database.PlayerAction
import com.garlano.mytunerlib.database.ProgressAction
import com.garlano.mytunerlib.database.ResetAction
import com.garlano.mytunerlib.database.StopAction
import com.garlano.mytunerlib.database.config.http.EventSettings
import com.garlano.mytunerlib.database.interceptor.CallbackInterceptor
import com.garlano.mytunerlib.database.interceptor.header.UserAgentInterceptor
import com.garlano.mytunerlib.model.ReportEntry
import com.garlano.mytunerlib.security.encoding.decoder.ByteDecoder
import com.garlano.mytunerlib.service.core.urls.WrappingProxySelector
import com.garlano.mytunerlib.model.StringKeys
import com.garlano.mytunerlib.codec.StringCodec
import java.net.ProxySelector
import java.util.concurrent.TimeUnit
import kotlin.jvm.internal.Ref
import kotlin.system.measureTimeMillis
import kotlinx.coroutines.coroutineScope
import okhttp3.Dns
import okhttp3.HttpUrl
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody.Companion.toRequestBody

/**
 * Sends encrypted requests to host over https through one lazily built shared client.
 */
public class RemoteApi (
    internal val api: EventSettings,
    crypto: ScreenConfig,
    private val clientIdProvider: ()->String,
    private val userAgentProvider: ()->String,
    private val tokenProvider: () -> String,
    private val host: String,
    private val clientCustomizer: (OkHttpClient.Builder) -> OkHttpClient.Builder,
) {

    /**
     * Stored as ByteDecoder; ResponseDecoder casts it back to ScreenConfig.
     */
    internal val crypto: ByteDecoder = crypto

    internal val params = KeyParams()

    /**
     * Built on first use, so userAgentProvider is read only once and later changes are not seen.
     */
    private val client: OkHttpClient by lazy {
        OkHttpClient().newBuilder()
            .run {
                addInterceptor(UserAgentInterceptor(userAgentProvider()))
                // Timeouts from api are taken as milliseconds.
                readTimeout(api.readTimeout, TimeUnit.MILLISECONDS)
                writeTimeout(api.writeTimeout, TimeUnit.MILLISECONDS)
                connectTimeout(api.connectTimeout, TimeUnit.MILLISECONDS)

                val selector = WrappingProxySelector(ProxySelector.getDefault())
                proxySelector(selector)
                // The customizer runs last, so it can override the interceptor, timeouts and proxy
                // set above.
                clientCustomizer(this).build()
            }
    }

    /**
     * Uses an empty token and leaves the client builder unchanged.
     */
    public constructor(
        api: EventSettings,
        crypto: ScreenConfig,
        clientIdProvider: () -> String,
        userAgentProvider: () -> String,
        host: String,
    ) : this(api, crypto, clientIdProvider, userAgentProvider, { "" }, host, { it })

    public suspend fun execute(
        name: String,
        path: String,
        type: String,
        subject: String,
        headers: Map<String, String> = emptyMap(),
        fields: Map<String, String>,
        dns: Dns? = null,
    ): PlaybackEvent {
        val handler = ErrorHandler(this)
        val defaults = PayloadDefaults.value
        val payload = EventPayloadEncoder.encryptPayload(
            PayloadPipeline(
                handler,
                PayloadKeyGenerator,
                PayloadCompressor,
                PayloadEncryptor,
                PayloadTextEncoder,
                PayloadHeaderBuilder,
            ),
            crypto,
            subject,
            tokenProvider(),
            name,
            type,
            fields,
        )
        val url: String =
            HttpUrl
                .Builder()
                .scheme("https")
                .host(host)
                .addPathSegment(path)
                .build()
                .toString()

        val request: Request.Builder = Request.Builder().url(url)
        val mediaType =
            StringKeys.get("custom_radio", params)
                .toMediaTypeOrNull()
        try {
            request.post(payload.body.toRequestBody(mediaType))
        } catch (_: Throwable) {
            @Suppress("DEPRECATION")
            request.post(payload.body.toRequestBody(mediaType))
        }
        // Payload headers are added after the caller's, so on a name clash the payload value wins.
        val merged = LinkedHashMap(headers)
        merged.putAll(payload.headers)
        // header() replaces any earlier value with the same name.
        for (entry in merged.entries) request.header(entry.key, entry.value)

        // Shared by the response listener and the IO-exception callback for this one call.
        val len = Ref.LongRef()
        val ioCallback = TimeRecorder(len)

        // Per-call copy of the shared client; the listener and optional dns apply only to this
        // request.
        val client =
            client
                .newBuilder()
                .addInterceptor(CallbackInterceptor(ResponseListener(len)))
                .apply {
                    if (dns != null) dns(dns)
                }.build()
        return coroutineScope(
            NetworkRequestCoroutine (
                url = url,
                onException = null,
                onIOException = ioCallback,
                decryptAction = ResponseDecoder(payload, this@RemoteApi),
                client = client,
                request = request.build()
            )
        )
    }

    suspend fun executeTimed(input: PlayerAction): PlaybackEvent {
        // Exhaustive over PlayerAction, so a new action type must be placed here to compile.
        val flush = when (input) {
            ClearAction, ResetAction, StopAction -> true
            PauseAction, ProgressAction -> false
        }
        val dns = ActionDns(input, flush)
        // Start time is taken before the probe; duration covers only dns.send.
        val now = System.currentTimeMillis()
        var reachable = false
        val duration = measureTimeMillis { reachable = dns.send(host) }
        return if (reachable) {
            SuccessResult(reachable.toString(), 0L, now, host, duration, emptySet())
        } else {
            PlaybackErrorEvent(0L, IllegalStateException(), now, host, duration)
        }
    }

    /**
     * The fallback runs only when the probe succeeds; a probe error is returned without calling
     * it.
     */
    suspend fun runOrFallback(input: PlayerAction, fallback: suspend (PlayerAction)->PlaybackEvent): PlaybackEvent =
        executeTimed(input).let { result ->
            when (result) {
                is SuccessResult -> fallback(input)
                is PlaybackErrorEvent -> result
            }
        }

    suspend fun showEmptyList(event: ReportEntry): PlaybackEvent {
        val headers = emptyMap<String, String>()
        val type = StringKeys.get("disable_ads", params)
        val path = StringCodec.decode("empty_item_list_tv")
        val subject = ReportFormatter.buildText(event)
        return execute(
            name = path,
            path = "empty_item_list_tv",
            type = subject,
            subject = type,
            headers = headers,
            fields = emptyMap(),
        )
    }
}
