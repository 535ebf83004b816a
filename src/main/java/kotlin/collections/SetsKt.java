/*
 * Builds new LinkedHashSet unions without changing the input set. Each plus copies set into a
 * fresh set presized with mapCapacity, then adds the extra element or hands the collection to
 * addAll. Insertion order is kept, so the original elements come first.
 */
package kotlin.collections;

import com.pubmatic.sdk.video.R$id;

import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.Set;

public final class SetsKt extends R$id {
    public static final LinkedHashSet plus(Set set, Collection collection) {
        Number valueOf;
        int size;
        if (collection instanceof Collection) {
            valueOf = Integer.valueOf(collection.size());
        } else {
            valueOf = null;
        }
        // Sizing example: a set of 3 and a collection of 2 ask mapCapacity for 5. Without a known
        // size the estimate is twice the set's size.
        if (valueOf != null) {
            size = set.size() + valueOf.intValue();
        } else {
            size = set.size() * 2;
        }
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt__MapsJVMKt.mapCapacity(size));
        linkedHashSet.addAll(set);
        CollectionsKt__ReversedViewsKt.addAll(collection, linkedHashSet);
        return linkedHashSet;
    }

    public static final LinkedHashSet plus(Set set, Object obj) {
        LinkedHashSet linkedHashSet = new LinkedHashSet(MapsKt__MapsJVMKt.mapCapacity(set.size() + 1));
        linkedHashSet.addAll(set);
        linkedHashSet.add(obj);
        return linkedHashSet;
    }
}
