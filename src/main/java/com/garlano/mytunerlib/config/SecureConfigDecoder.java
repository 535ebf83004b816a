package com.garlano.mytunerlib.config;

import com.garlano.mytunerlib.analytics.screen.config.ScreenConfig;
import com.garlano.mytunerlib.crypto.CipherHelper;
import com.garlano.mytunerlib.crypto.KeyBundle;
import com.garlano.mytunerlib.model.secure.config.DecryptedConfig;
import com.garlano.mytunerlib.codec.StringCodec;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.security.KeyFactory;
import java.security.PrivateKey;
import java.security.spec.PKCS8EncodedKeySpec;

import kotlin.Result;
import kotlin.ResultKt;
import kotlin.text.Charsets;

public abstract class SecureConfigDecoder {
    /**
     * Returns null for null input, or when the decrypted text is not an object or lacks one of the
     * three fields. Decoding, key and cipher failures propagate unchanged.
     */
    public static final DecryptedConfig decryptConfig(String rawConfig) {
        try {
            if (rawConfig == null) {
                return null;
            }
            String privateKeyStr = StringCodec.decode("saw_rater");
            String encryptedKeyStr = StringCodec.decode("saw_sports_page");
            ScreenConfig decoder = new ScreenConfig();
            byte[] encryptedDataBytes = decoder.decode(rawConfig);
            String keyAlgorithm = StringCodec.decode("delete_event_reminder");
            byte[] privateKeyBytes = decoder.decode(privateKeyStr);
            // The private key bytes must be PKCS#8-encoded after the ScreenConfig decoding.
            PrivateKey privateKey = KeyFactory.getInstance(keyAlgorithm).generatePrivate(new PKCS8EncodedKeySpec(privateKeyBytes));
            String keyTransformation = StringCodec.decode("delete_program_reminder");
            // Mode 2 decrypts: first the wrapped secret key, then the payload
            byte[] secretKeyBytes = CipherHelper.process(2, privateKey, decoder.decode(encryptedKeyStr), keyTransformation);
            String secretKeyAlgorithm = StringCodec.decode("delete_sports_reminder");
            String dataTransformation = StringCodec.decode("default_notification_channel");
            // The unwrapped bytes become the secret key. dataTransformation is passed both inside
            // the bundle and as the transformation argument.
            byte[] decryptedBytes = CipherHelper.process(2, new KeyBundle(dataTransformation, secretKeyAlgorithm, secretKeyBytes), encryptedDataBytes, dataTransformation);
            // The plaintext is assumed to be UTF-8 JSON.
            String decryptedJson = new String(decryptedBytes, Charsets.UTF_8);
            Object parsed;
            try {
                JsonObject json = JsonParser.parseString(decryptedJson).getAsJsonObject();
                String first = json.get(StringCodec.decode("am_radio")).getAsString();
                String third = json.get(StringCodec.decode("listen_everywhere")).getAsString();
                String second = json.get(StringCodec.decode("characteristic")).getAsString();
                // The fields are read as first, third, second, but the constructor takes first,
                // second, third. Only the argument order matters.
                parsed = new DecryptedConfig(false, first, second, third);
            } catch (Throwable th) {
                parsed = ResultKt.createFailure(th);
            }
            return (DecryptedConfig) ((parsed instanceof Result.Failure) ? null : parsed);
        } catch (Throwable undeclared) {
            // Checked exceptions leave this method undeclared, so Java callers can catch them only
            // as Exception or Throwable.
            throw sneakyThrow(undeclared);
        }
    }

    // Rethrows checked exceptions without declaring them
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        throw (T) thrown;
    }
}
