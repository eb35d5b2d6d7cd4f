package d.i.b.b.i.a;

public final class ot extends om3 implements bo3 {

    public ot(hs unused) {
        super(pt.I());
    }

    public final ot A(vs value) {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.R((pt) this.m, value);
        return this;
    }

    public final ot B(gt builder) {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.N((pt) this.m, (ht) builder.r());
        return this;
    }

    public final ot C(String str) {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.K((pt) this.m, str);
        return this;
    }

    public final ot D(lu value) {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.P((pt) this.m, value);
        return this;
    }

    public final ot E(tv value) {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.Q((pt) this.m, value);
        return this;
    }

    public final String F() {
        return ((pt) this.m).J();
    }

    public final ls v() {
        return ((pt) this.m).F();
    }

    public final ht w() {
        return ((pt) this.m).G();
    }

    public final ot x(Iterable iterable) {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.L((pt) this.m, iterable);
        return this;
    }

    public final ot y() {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.M((pt) this.m);
        return this;
    }

    public final ot z(ks builder) {
        if (this.n) {
            u();
            this.n = false;
        }
        pt.O((pt) this.m, (ls) builder.r());
        return this;
    }
}
