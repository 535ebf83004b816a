/*
 * Builds a boxed text table of the mediated ad networks and logs it as one string, but only when
 * debug mode is on and the blocking check is inactive. printDebugReport walks the
 * network-to-version map in key order. For each network it looks up the supported version range
 * through findVersionSupport and marks the row as a mismatch or complete. appendPadded and
 * appendSpaces centre each cell's text in a fixed column width so the rows line up with the
 * header.
 */
package sdk.core.web;

import com.mibefen.sdk.configuration.model.SdkVersionSupport;
import com.mibefen.sdk.engine.AdSdk;

import java.util.Locale;
import java.util.Map;
import java.util.TreeMap;

public final class DebugReporter {

    public static final void printDebugReport(
            TreeMap<AdSdk, String> sdkNames,
            Map<AdSdk, TreeMap<Integer, SdkVersionSupport>> versionSupport,
            Map<AdSdk, SdkMismatch> mismatches,
            boolean debugMode
    ) {
        // Nothing is built or logged unless the caller asked for debug output and BlockingChecker
        // reports inactive.
        if (!debugMode || BlockingChecker.INSTANCE.isActive()) return;

        // The version string printed in the header is parsed once here and used as the lookup key
        // in every network's support map.
        int coreSdkVersion = ClassChecker.parseVersion("2.14.0");
        StringBuilder builder = new StringBuilder(" \n" +
                "                  \n" +
                "                     +--------------------------------------------------------------------+\n" +
                "                     |##########             AD NETWORKS DEBUGGER               ##########|\n" +
                "                     |##########                    MIBEFEN                    ##########|\n" +
                "                     |##########               SDK Version - 2.14.0             ##########|\n" +
                "                     |##########       SDK Is Blocking All Test - " + getBlockingState() + "         ##########|\n" +
                "                     |########## API KEY - " + DeviceScore.INSTANCE.getApiKey() + " ##########|\n" +
                "                     +--------------------------------------------------------------------+\n" +
                "     +--------------------------------------------------------------------------------------------------------+\n" +
                "     |         NETWORKS        |   Core SDK Version  |      Supported SDK Versions    |        Status         |\n" +
                "     ----------------------------------------------------------------------------------------------------------");

        // sdkNames is a TreeMap keyed by the AdSdk enum, so rows come out in the enum's
        // declaration order; each value is the text shown in the core version column.
        for (Map.Entry<AdSdk, String> entry : sdkNames.entrySet()) {
            builder.append("\n     |");

            String sdkName;
            // Two networks get labels that differ from their display name. Every other network
            // shows its display name upper-cased with the root locale, so the label does not
            // depend on the device language.
            switch (entry.getKey()) {
                case VUNGLE: {
                    sdkName = "LiftoffMonetize(" + entry.getKey().getDisplayName().toUpperCase(Locale.ROOT) + ')';
                    break;
                }
                case FYBER: {
                    sdkName = "DTExchange (Fyber)";
                    break;
                }
                default:
                    sdkName = entry.getKey().getDisplayName().toUpperCase(Locale.ROOT);
                    break;
            }

            // The widths 25, 21, 32 and 23 match the header's cell widths, and each call also
            // writes the cell's closing pipe.
            appendPadded(sdkName, 25, builder);
            appendPadded(entry.getValue(), 21, builder);

            SdkVersionSupport sdkVersionSupport = findVersionSupport(versionSupport, entry.getKey(), coreSdkVersion);

            //support check based on version
            if (sdkVersionSupport != null) {
                appendPadded(sdkVersionSupport.getMinVersion() + " - " + sdkVersionSupport.getMaxVersion(), 32, builder);
            } else {
                // A network with no support data gets only its name and version cells, so its row
                // ends early with no range or status.
                continue;
            }

            //status check based on version mismatch
            if (mismatches.containsKey(entry.getKey())) {
                // A mismatch entry takes precedence over the default status; the two statuses
                // print in lower case as version_mismatch and complete.
                appendPadded("VERSION_MISMATCH".toLowerCase(Locale.ROOT), 23, builder);
                continue;
            }

            appendPadded("COMPLETE".toLowerCase(Locale.ROOT), 23, builder);
        }
        builder.append("\n     +--------------------------------------------------------------------------------------------------------+\n  ");

        Logger2.log(builder.toString());
    }

    /**
     * Returns "true " with a trailing space or "false", both five characters long, so the banner
     * line has the same width either way.
     */
    public static final String getBlockingState() {
        boolean blocking = PlatformState.INSTANCE.isBlocking();
        return blocking ? blocking + " " : String.valueOf(blocking);
    }

    /**
     * Picks the support entry for coreSdkVersion: the exact key if present, else the entry with
     * the greatest key below it, else the lowest entry when every key is larger. With keys 10 and
     * 20, a core of 15 gives 10's entry, 5 gives 10's, and 25 gives 20's. Returns null when the
     * network is absent, maps to null, or has an empty map.
     */
    public static final SdkVersionSupport findVersionSupport(Map<AdSdk, TreeMap<Integer, SdkVersionSupport>> versionSupport, AdSdk key, int coreSdkVersion) {

        if (!versionSupport.containsKey(key)) return null;

        SdkVersionSupport foundSupport = null;

        TreeMap<Integer, SdkVersionSupport> networkSupportMap = versionSupport.get(key);
        if (networkSupportMap != null && networkSupportMap.containsKey(coreSdkVersion)) {
            foundSupport = versionSupport.get(key).get(coreSdkVersion);
        } else {
            SdkVersionSupport greaterSupport = null;

            if (networkSupportMap != null) {
                Map.Entry<Integer, SdkVersionSupport> firstVersion = networkSupportMap.firstEntry();
                if (firstVersion != null) {
                    greaterSupport = firstVersion.getValue();
                }
            }

            if (networkSupportMap != null) {
                // Keys ascend, so the loop stops at the first key above the core version and keeps
                // the last one at or below it.
                for (Map.Entry<Integer, SdkVersionSupport> supportEntry : networkSupportMap.entrySet()) {
                    if (supportEntry.getKey() > coreSdkVersion) {
                        break;
                    }
                    greaterSupport = supportEntry.getValue();
                }
            }
            foundSupport = greaterSupport;
        }
        return foundSupport;
    }

    /**
     * Centres input in a cell of maxPadding characters followed by a pipe. appendSpaces writes
     * to+1 spaces, so the left side gets (maxPadding - length)/2 spaces, the right side the same,
     * and one more when the difference is odd. For "abcd" in 25 the difference is 21, giving 10
     * spaces left, 11 right and 25 characters in total. Input longer than the cell gets no left
     * padding and one or two spaces on the right.
     */
    public static final void appendPadded(String input, int maxPadding, StringBuilder builder) {
        int padding = (maxPadding - input.length()) / 2 - 1;
        appendSpaces(builder, padding);
        builder.append(input);
        appendSpaces(builder, padding - 1);
        builder.append(" ");
        if ((maxPadding - input.length()) % 2 != 0) {
            builder.append(" ");
        }
        builder.append("|");
    }

    /**
     * The loop includes to, so this writes to+1 spaces; a negative argument writes none.
     */
    public static final void appendSpaces(StringBuilder builder, int to) {
        int i = 0;
        while (i <= to) {
            builder.append(" ");
            i++;
        }
    }
}
