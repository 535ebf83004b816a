/*
 * Groups several unrelated single-method callbacks into one stateless class: a logging helper, a
 * mapper from a database to its write-ahead-logging flag, a restorer that rebuilds a TrackGroup
 * from a Bundle, and a registrar passthrough. No method shares state with another; each works only
 * on its arguments.
 */
package sdk.core.web;

import android.os.Bundle;

import androidx.arch.core.util.Function;
import androidx.media3.common.Bundleable;
import androidx.media3.common.Format;
import androidx.media3.common.TrackGroup;
import androidx.media3.common.util.BundleableUtil;
import androidx.sqlite.db.SupportSQLiteDatabase;

import com.applovin.exoplayer2.am;
import com.applovin.exoplayer2.g_2;
import com.google.common.collect.ImmutableCollection;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.RegularImmutableList;
import com.google.firebase.components.ComponentRegistrar;
import com.google.firebase.components.ComponentRegistrarProcessor;

import java.util.ArrayList;
import java.util.List;

public final class LogHelper implements Bundleable.Creator, Function, g_2.a_2, ComponentRegistrarProcessor {

    /**
     * The caller's builder is mutated, and the logged text includes everything already appended to
     * it, not just msg.
     */
    public static void log(StringBuilder builder, String msg, boolean isDebugOnly) {
        builder.append(msg);
        Logger2.log(builder.toString(), isDebugOnly);
    }

    @Override
    public Object apply(Object o) {
        // The cast is unchecked, so any argument that is not a SupportSQLiteDatabase throws
        // ClassCastException.
        return ((SupportSQLiteDatabase) o).isWriteAheadLoggingEnabled();
    }

    @Override
    public Bundleable fromBundle_2(Bundle bundle) {
        ArrayList<Bundle> formatBundles = bundle.getParcelableArrayList(TrackGroup.FIELD_FORMATS);
        ImmutableCollection collection;
        // A missing formats list gives an empty collection, so the TrackGroup is built with zero
        // formats.
        if (formatBundles == null) {
            ImmutableList.Itr itr = ImmutableList.EMPTY_ITR;
            collection = RegularImmutableList.EMPTY;
        } else {
            collection = BundleableUtil.fromBundleList(Format.CREATOR, formatBundles);
        }
        // A missing id falls back to the empty string.
        String id = bundle.getString(TrackGroup.FIELD_ID, "");
        TrackGroup trackGroup = new TrackGroup(id, (Format[]) collection.toArray(new Format[0]));
        return trackGroup;
    }

    @Override
    public g_2 fromBundle(Bundle bundle) {
        return am.$r8$lambda$MKtRW7_MtLQ_Gdkh0nsdBxjrMWw(bundle);
    }

    @Override
    public List processRegistrar(ComponentRegistrar registrar) {
        // Returns the registrar's components unchanged, with no filtering.
        return registrar.getComponents();
    }
}
