/*
 * Folds double elements into a single value. e resets the running value a to the seed b, each
 * accept(double) replaces a with c.applyAsDouble(a, d), and get returns a boxed. j merges a
 * partial result from another z1 by feeding its value through the same operator, so with a sum
 * operator and seed 0, parts holding 3 and 4 combine to 7.
 */
package j$.util.stream;

final class z1 implements P1, d2 {
    private double a;
    final double b;
    final j$.util.function.i c;

    z1(double d, j$.util.function.i operator) {
        this.b = d;
        this.c = operator;
    }

    @Override
    public final void accept(double d) {
        this.a = this.c.applyAsDouble(this.a, d);
    }

    @Override
    public final void accept(int i) {
        w0.w0();
        throw null;
    }

    @Override
    public final void accept(long j) {
        w0.x0();
        throw null;
    }

    @Override
    public final void accept(Object obj) {
        w0.r0(this, obj);
    }

    @Override
    public final void o(Double d) {
        w0.q0(this, d);
    }

    @Override
    public final void e(long j) {
        this.a = this.b;
    }

    @Override
    public final boolean g() {
        return false;
    }

    @Override
    public final void end() {
    }

    @Override
    public final j$.util.function.m m(j$.util.function.m after) {
        after.getClass();
        return new j$.util.function.j(this, after);
    }

    @Override
    public final Object get() {
        return this.a;
    }

    @Override
    public final void j(P1 other) {
        // The cast requires other to be a z1, and its total is treated as one more element.
        accept(((z1) other).a);
    }
}
