/*
 * Adapts a Consumer to the g2 interface so that object elements can be pushed into it. The int
 * passed to the constructor selects a mode: 0 casts the consumer to Q2 before calling accept, and
 * any other value calls it as a plain Consumer. Only accept(Object) reaches the consumer. e
 * ignores the announced size, g always returns false and end does nothing, so the adapter keeps no
 * state between elements.
 */
package j$.util.stream;

import j$.util.function.Consumer;

public final class y3 implements g2 {
    /**
     * Mode fixed at construction. Every switch below reads it, but only accept(Object) acts
     * differently per mode.
     */
    public final int a;
    public final Consumer b;

    public y3(Consumer consumer, int variant) {
        this.a = variant;
        this.b = consumer;
    }

    @Override
    public final void accept(double value) {
        switch (this.a) {
            case 0:
                w0.p0();
                throw null;
            default:
                w0.p0();
                throw null;
        }
    }

    @Override
    public final void accept(int i) {
        switch (this.a) {
            case 0:
                w0.w0();
                throw null;
            default:
                w0.w0();
                throw null;
        }
    }

    @Override
    public final void accept(long i) {
        switch (this.a) {
            case 0:
                w0.x0();
                throw null;
            default:
                w0.x0();
                throw null;
        }
    }

    @Override
    public final void accept(Object value) {
        switch (this.a) {
            case 0:
                ((Q2) this.b).accept(value);
                return;
            default:
                this.b.accept(value);
                return;
        }
    }

    @Override
    public final Consumer andThen(Consumer function) {
        switch (this.a) {
            case 0:
                return g2.super.andThen(function);
            default:
                return g2.super.andThen(function);
        }
    }

    @Override
    public final void e(long j) {
    }

    @Override
    public final boolean g() {
        return false;
    }

    @Override
    public final void end() {
    }
}
