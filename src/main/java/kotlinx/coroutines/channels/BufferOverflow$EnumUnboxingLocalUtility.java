/*
 * Bundles four small unrelated helpers. evaluate always returns false. getScore gives 1 to codecs
 * whose name starts with "OMX.google" and 0 to all others. apply serializes a PerfMetric to its
 * protobuf bytes, and stringValueOf names the values 1 to 3.
 */
package kotlinx.coroutines.channels;

import androidx.media3.exoplayer.mediacodec.MediaCodecInfo;
import androidx.media3.exoplayer.mediacodec.MediaCodecUtil;
import androidx.media3.extractor.metadata.id3.Id3Decoder;

import com.google.android.datatransport.Transformer;
import com.google.firebase.perf.v1.PerfMetric;

import java.util.regex.Pattern;

public final class BufferOverflow$EnumUnboxingLocalUtility implements MediaCodecUtil.ScoreProvider, Id3Decoder.FramePredicate, Transformer {

    @Override
    public boolean evaluate(int i, int i2, int i3, int i4, int i5) {
        return false;
    }

    @Override
    public int getScore(Object obj) {
        MediaCodecInfo mediaCodecInfo = (MediaCodecInfo) obj;
        Pattern pattern = MediaCodecUtil.PROFILE_PATTERN;
        return mediaCodecInfo.name.startsWith("OMX.google") ? 1 : 0;
    }

    public static String stringValueOf(int i) {
        if (i == 1) {
            return "SUSPEND";
        }
        if (i == 2) {
            return "DROP_OLDEST";
        }
        if (i == 3) {
            return "DROP_LATEST";
        }
        // Any other input, such as 0 or 4, yields the text "null", not a null reference.
        return "null";
    }

    @Override
    public Object apply(Object obj) {
        return ((PerfMetric) obj).toByteArray();
    }
}
