/*
 * Sorts int elements. H1 copies the upstream output into an int array, sorts it and wraps it in
 * b1, while K1 chains E2 when the SIZED flag is set and w2 otherwise. Both skip sorting when
 * SORTED is already set.
 */
package j$.util.stream;

import java.util.Arrays;

final class z2 extends c0 {
    z2(c pipeline) {
        super(pipeline, U2.q | U2.o);
    }

    @Override
    public final F0 H1(j$.util.O o, j$.util.function.M m, c pipeline) {
        if (U2.SORTED.d(pipeline.g1())) {
            return pipeline.y1(o, false, m);
        }
        int[] array = (int[]) ((C0) pipeline.y1(o, true, m)).c();
        Arrays.sort(array);
        return new b1(array);
    }

    @Override
    public final g2 K1(int i, g2 sink) {
        sink.getClass();
        if (U2.SORTED.d(i)) {
            return sink;
        }
        if (U2.SIZED.d(i)) {
            return new E2(sink);
        }
        return new w2(sink);
    }
}
