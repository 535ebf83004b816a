/*
 * Holds the result of checking a URL against a block list and turns it into an ad state. The
 * constructors store the match flag, checked URL, domain, bcid, rdType and needToSend, and pass
 * the version code to updateCode, which also extracts the block reason after '#'. The main
 * constructor then sets stateResult. computeDecision reads the first character of version together
 * with needToSend to choose block, report or verify, and resolveState maps only the block
 * decisions to BLOCKED.
 */
package sdk.core.web;

import android.text.TextUtils;

import androidx.annotation.Nullable;

import com.mibefen.sdk.engine.AdBlockReason;
import com.mibefen.sdk.engine.AdStateResult;

import java.util.Objects;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BlockListMatch {

    public final Boolean match;

    public final String originalCheckedUrl;

    public final String domain;

    /**
     * Unboxed by computeDecision whenever match is true and version starts with '0' or '1', so it
     * must be non-null then; true selects the _AND_SEND decisions.
     */
    public final Boolean needToSend;

    public String version;

    public String bcid;

    public AdBlockReason reason;

    public AdStateResult stateResult;
    public Integer rdType;

    /**
     * With no version, either branch of the main constructor leaves stateResult VERIFIED.
     */
    public BlockListMatch(Boolean bool) {
        this(bool, (String) null, (String) null, (String) null, (String) null, (Integer) null, (Boolean) null);
    }

    public BlockListMatch(Boolean bool, String str, String str2, String str3, boolean z10) {
        this(bool, str, str2, str3, (String) null, (Integer) null, Boolean.valueOf(z10));
    }

    /**
     * A null or empty code is ignored and keeps the previous version and reason; a later call does
     * not recompute stateResult, which only resolveState sets.
     */
    public final void updateCode(@Nullable String str) {
        if (TextUtils.isEmpty(str)) {
            return;
        }
        this.version = str;
        parseBlockReason();
    }

    public AdStateResult getStateResult() {
        return this.stateResult;
    }

    /**
     * Example: domain "a.bc" gives "cb.a"; domain must not be null.
     */
    public String getReversedDomain() {
        return new StringBuilder(this.domain).reverse().toString();
    }

    @Nullable
    public AdBlockReason getBlockReason() {
        return this.reason;
    }

    public boolean isMatch() {
        Boolean bool = this.match;
        return bool != null ? bool.booleanValue() : false;
    }

    @Override // java.lang.Object
    public boolean equals(Object obj) {
        if (this != obj) {
            if (obj == null || getClass() != obj.getClass()) {
                return false;
            }
            BlockListMatch other = (BlockListMatch) obj;
            // needToSend and stateResult are left out here, matching hashCode.
            return Objects.equals(this.match, other.match) && Objects.equals(this.domain, other.domain) && Objects.equals(this.version, other.version) && Objects.equals(this.bcid, other.bcid) && Objects.equals(this.rdType, other.rdType) && Objects.equals(this.originalCheckedUrl, other.originalCheckedUrl) && this.reason == other.reason;
        }
        return true;
    }

    public final void resolveState() {
        if (!isMatch()) {
            this.stateResult = AdStateResult.VERIFIED;
            return;
        }
        // REPORT_ONLY and REPORT_AND_SEND fall to default, so report-only matches still count as
        // VERIFIED.
        switch (computeDecision(false)) {
            case BLOCK_AND_SEND:
            case BLOCK_ONLY:
                this.stateResult = AdStateResult.BLOCKED;
                return;
            default:
                this.stateResult = AdStateResult.VERIFIED;
                return;
        }
    }

    // The reason code follows the '#' in the version string
    public final void parseBlockReason() {
        // Example: version "1.2#5" matches "1.2#5", splits into "1.2" and "5", and reason becomes
        // AdBlockReason.valueOf(5); a version with no '#' followed by digits leaves reason
        // unchanged.
        Matcher matcher = Pattern.compile("([0-9]|\\.)+#\\d+").matcher(this.version);
        if (matcher.find() && matcher.group(0) != null) {
            this.reason = AdBlockReason.valueOf(Integer.valueOf(Integer.parseInt(matcher.group(0).split("#")[1])));
        }
    }

    @Override
    public int hashCode() {
        return Objects.hash(this.match, this.domain, this.version, this.bcid, this.rdType, this.originalCheckedUrl, this.reason);
    }

    @Override
    public String toString() {
        return "BLMatch{match=" + this.match + ", bdmn='" + this.domain + "', ver='" + this.version + "', bcid='" + this.bcid + "', rdType=" + this.rdType + ", needToSend=" + this.needToSend + ", originalCheckedUrl='" + this.originalCheckedUrl + "', reason=" + this.reason + '}';
    }

    public BlockListMatch(Boolean bool, String str, String str2, String str3, String str4, Integer num, Boolean bool2) {
        this.match = bool;
        this.originalCheckedUrl = str;
        this.domain = str2;
        updateCode(str3);
        this.bcid = str4;
        this.rdType = num;
        this.needToSend = bool2;
        // This must follow the needToSend assignment because computeDecision unboxes it, and match
        // itself must be non-null here.
        if (bool.booleanValue()) {
            resolveState();
        } else {
            this.stateResult = AdStateResult.VERIFIED;
        }
    }

    public BlockListMatch(Boolean bool, String str, String str2, String str3, String str4, boolean z10) {
        this(bool, str, str2, str3, str4, (Integer) null, Boolean.valueOf(z10));
    }

    public BlockDecision getDecision() {
        return computeDecision(false);
    }

    // A version starting with '0' only reports, one starting with '1' blocks
    public BlockDecision computeDecision(boolean withReportFlag) {
        BlockDecision result = BlockDecision.VERIFIED;
        Boolean bool = this.match;
        if (bool != null && bool.booleanValue() && this.version != null && !this.version.isEmpty()) {
            char charAt = this.version.charAt(0);
            if (charAt == '0') {
                return this.needToSend.booleanValue() ? BlockDecision.REPORT_AND_SEND : BlockDecision.REPORT_ONLY;
            } else if (charAt != '1') {
                return result;
            } else {
                if (this.needToSend.booleanValue()) {
                    return withReportFlag ? BlockDecision.REPORT_AND_SEND : BlockDecision.BLOCK_AND_SEND;
                }
                return withReportFlag ? BlockDecision.REPORT_ONLY : BlockDecision.BLOCK_ONLY;
            }
        }
        return result;
    }
}
