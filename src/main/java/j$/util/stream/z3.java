/*
 * Walks the output of pipeline b, either in one push or one element at a time. On a fresh
 * instance, forEachRemaining sends every element straight to the consumer through a mode 1 y3 and
 * then sets i. Once h has set up buffering, the pipeline fills a Q2 through a mode 0 y3, and a
 * reads the element at index g after e reports that one is available.
 */
package j$.util.stream;

import j$.util.function.Consumer;

final class z3 extends V2 {
    z3(w0 pipeline, j$.util.O o, boolean z) {
        super(pipeline, o, z);
    }

    z3(w0 pipeline, a_2 supplier, boolean z) {
        super(pipeline, supplier, z);
    }

    @Override
    final V2 j(j$.util.O o) {
        return new z3(this.b, o, this.a);
    }

    @Override
    final void h() {
        Q2 buffer = new Q2();
        this.h = buffer;
        this.e = this.b.x1(new y3(buffer, 0));
        this.f = new a_2(this, 7);
    }

    @Override
    public final void forEachRemaining(Consumer consumer) {
        // Once buffering has begun or a direct pass has already run, the remaining elements come
        // through a one at a time instead of a new pipeline run.
        if (this.h != null || this.i) {
            while (a(consumer)) {
            }
            return;
        }
        consumer.getClass();
        g();
        w0 pipeline = this.b;
        y3 sink = new y3(consumer, 1);
        pipeline.w1(this.d, sink);
        this.i = true;
    }

    @Override
    public final boolean a(Consumer consumer) {
        consumer.getClass();
        boolean ensureBuffer = e();
        if (ensureBuffer) {
            Q2 spinedBuffer = (Q2) this.h;
            long j = this.g;
            Object obj;
            lookup: {
                // c counts chunks beyond the first, and d[i] is the index where chunk i starts.
                // With d = {0, 16} and chunks of 16 and 32, index 20 fails 20 < 16 in chunk 0 and
                // lands in chunk 1 at slot 4.
                if (spinedBuffer.c != 0) {
                    if (j >= spinedBuffer.count()) {
                        throw new IndexOutOfBoundsException(Long.toString(j));
                    }
                    for (int i = 0; i <= spinedBuffer.c; i++) {
                        long j2 = spinedBuffer.d[i];
                        Object[] objArr = spinedBuffer.f[i];
                        if (j < objArr.length + j2) {
                            obj = objArr[(int) (j - j2)];
                            break lookup;
                        }
                    }
                    throw new IndexOutOfBoundsException(Long.toString(j));
                }
                if (j < spinedBuffer.b) {
                    obj = spinedBuffer.e[(int) j];
                } else {
                    throw new IndexOutOfBoundsException(Long.toString(j));
                }
            }
            consumer.accept(obj);
        }
        return ensureBuffer;
    }
}
