/*
 * A stateless object that serves several callback interfaces. It rebuilds Player.Commands from a
 * Bundle, acts as the result listener for NativeAdReporter's report tasks, delegates a second
 * Bundle creator, and returns a fixed interval.
 */
package sdk.core.web;

import android.content.res.Resources;
import android.os.Bundle;
import android.util.SparseBooleanArray;

import androidx.media3.common.Bundleable;
import androidx.media3.common.FlagSet;
import androidx.media3.common.Player;

import com.applovin.exoplayer2.g_2;
import com.tordato.countryradios.screens.common.adapters.GetAdapterAdInterval;

import java.util.ArrayList;

public final /* synthetic */ class NativeAdReporterLambda3 implements GetAdapterAdInterval, Bundleable.Creator, g_2.a_2, ReportResultListener {
    public /* synthetic */ NativeAdReporterLambda3() {
    }

    public Bundleable fromBundle_2(Bundle bundle) {
        ArrayList<Integer> integerArrayList = bundle.getIntegerArrayList(Player.Commands.FIELD_COMMANDS);
        Player.Commands commands;
        // A missing list yields Player.Commands.EMPTY, not a null value.
        if (integerArrayList == null) {
            commands = Player.Commands.EMPTY;
        } else {
            SparseBooleanArray array = new SparseBooleanArray();
            for (int i = 0; i < integerArrayList.size(); i++) {
                // Each integer becomes a set flag; the list [1, 3] gives flags 1 and 3 true.
                // SparseBooleanArray.append is fastest for ascending keys but still handles any
                // order.
                array.append(integerArrayList.get(i).intValue(), true);
            }
            commands = new Player.Commands(new FlagSet(array));
        }
        return commands;
    }

    @Override
    public void onResult(ReportSender adObject, String url, Object response) {
        // Every result goes to onFailureCallback, which does nothing, so report-task outcomes are
        // discarded.
        NativeAdReporter.onFailureCallback(adObject, url, (ReportResponse) response);
    }

    @Override
    public g_2 fromBundle(Bundle bundle) {
        return com.applovin.exoplayer2.h.ac.$r8$lambda$3yD5w5X7IYda14ORt2C9iYsbEhQ(bundle);
    }

    @Override
    public /* synthetic */ int invoke(Resources resources) {
        // The resources are not read; the interval is always 15.
        return 15;
    }
}
