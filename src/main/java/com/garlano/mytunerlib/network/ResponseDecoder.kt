package com.garlano.mytunerlib.network

import com.garlano.mytunerlib.analytics.remote.encoding.ScreenConfig
import com.garlano.mytunerlib.security.CipherProcessor
import com.garlano.mytunerlib.text.lookup.codec.crypto.EncryptedPayload
import java.io.ByteArrayInputStream
import java.io.ByteArrayOutputStream
import java.util.zip.GZIPInputStream
import javax.crypto.Cipher

// Turns an encoded, encrypted and gzipped response body back into text.
internal class ResponseDecoder(
    private val cipherKey: EncryptedPayload,
    private val owner: RemoteApi,
) : (String) -> String {
    /**
     * Order matters: text is turned into bytes, decrypted, then gunzipped, the reverse of how the
     * body was packed.
     */
    override fun invoke(raw: String): String {
        val k = cipherKey.key
        val decrypted = CipherProcessor.process(
            Cipher.DECRYPT_MODE,
            k,
            (owner.crypto as ScreenConfig).toBytes(raw),
            k.algorithm,
        )
        val inflated =
            GZIPInputStream(ByteArrayInputStream(decrypted)).use { s ->
                val out = ByteArrayOutputStream(maxOf(8192, s.available()))
                val buf = ByteArray(8192)
                var n = s.read(buf)
                // read returns -1 only at end of stream; a 0-byte read writes nothing and loops.
                while (n >= 0) {
                    out.write(buf, 0, n)
                    n = s.read(buf)
                }
                out.toByteArray()
            }
        return String(inflated, Charsets.UTF_8)
    }
}
