/*
 * Supplies a Unix timestamp in seconds, preferring a value fetched once from a remote source and
 * falling back to the device clock. getTimestamp checks the cache, builds the request URL from the
 * decrypted source, and goes through fetchJson, fetchDecodedText and downloadText. The body is
 * decoded in layers before its "ts" field is read. Any failure along that path leaves the cache
 * empty, so the device time is returned and the next call tries the network again.
 */
package com.tappx.session;

import android.util.Base64;

import com.google.firebase.perf.network.FirebasePerfUrlConnection;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;

public class TimestampFetcher {

    /**
     * An empty string means nothing has been fetched yet; once set, the value is returned on every
     * later call without a new request.
     */
    private String cachedTimestamp = "";

    private String getSourceUrl() { return StringCipher.decrypt("L6AMiu9M3Gzzgb1DcC9zrNWKirwrdRZWS7ho5031f9E0pLEIRwh4cyjVdbI6wKX/"); }

    // Devuelve el timestamp del dispositivo, en segundos.
    public String currentTimestamp() {
        DebugLog.notice("Using device timestamp!");
        // Integer division truncates, so 5,999 ms since the epoch gives "5".
        return "" + (System.currentTimeMillis() / 1000);
    }

    public String getTimestamp() {
        // Si ya tengo el valor en la caché, lo devuelvo sin más.
        if (!("".equals(cachedTimestamp)))
            return cachedTimestamp;

        // Obtengo la URL para pedir el Timestamp.
        try {
            String timestampSource = getSourceUrl();
            // Si la URL no es válida, se devuelve el del dispositivo.
            if (!timestampSource.isEmpty() && timestampSource.contains("tappx.com")) {
                // Ahora pido el Timestamp desde la URL.
                JSONObject timestampData = fetchJson(timestampSource + "ts", 2, 6);

                // getString throws when "ts" is absent; the catch below then leaves the cache
                // empty.
                cachedTimestamp = timestampData.getString("ts");
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        // Si la URL es incorrecta, o si no se obtuvo nada válido, devuelve el valor de Timestamp del dispositivo.
        return ("".equals(cachedTimestamp) ? currentTimestamp() : cachedTimestamp);
    }

    private JSONObject fetchJson(String url, int depth, int discard) throws java.io.IOException, org.json.JSONException {
        String tempTxt = fetchDecodedText(url, depth, discard);
        JSONObject tempObj = new JSONObject(tempTxt);
        return tempObj;
    }

    private static String decodeBase64(String inputString) {
        String returnString = "";

        try {
            byte[] bytes = Base64.decode(inputString, Base64.DEFAULT);
            // Returns "" only if UTF-8 is unsupported; malformed Base64 throws
            // IllegalArgumentException, which reaches getTimestamp's catch.
            returnString = new String(bytes, "UTF-8");
        } catch (UnsupportedEncodingException e) {
        }

        return returnString;
    }

    private String fetchDecodedText(String url, int depth, int discard) throws java.io.IOException {
        String returnString = downloadText(url);
        // Each round drops the first discard characters and Base64-decodes the rest; with depth 2
        // and discard 6 this happens twice. A body shorter than discard makes substring throw.
        for (int i = 0; i < depth; i++) {
            returnString = returnString.substring(discard);
            returnString = decodeBase64(returnString);
        }
        return returnString;
    }

    public String downloadText(String urlString) throws IOException {
        URL url = new URL(urlString);
        // The connection is wrapped by Firebase Performance instrumentation, so the request is
        // recorded by that library's network monitoring.
        HttpURLConnection connection = (HttpURLConnection) FirebasePerfUrlConnection.instrument(url.openConnection());

        connection.setDoInput(true);
        connection.setDoOutput(false);
        connection.setAllowUserInteraction(false);
        connection.setUseCaches(true);
        connection.connect();

        InputStreamReader in = null;
        BufferedReader buff = null;

        String line;
        String text = "";

        try {
            in = new InputStreamReader((InputStream) connection.getContent());
            buff = new BufferedReader(in);

            while ((line = buff.readLine()) != null) {
                // Lines are joined without separators, which also strips line breaks that would
                // otherwise sit inside the Base64 text.
                text += line;
            }
        } finally {
            try {
                if (buff != null) buff.close();
                if (in != null) in.close();
                connection.disconnect();
            } catch (Exception ex) {
            }
        }

        return text;
    }
}
