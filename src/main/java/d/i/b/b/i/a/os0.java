package d.i.b.b.i.a;

public final class os0 {
    public dq0 a;
    public du0 b;
    public xr2 c;
    public qu0 d_3;
    public po2 e;

    public os0(ns0 unused) {
    }

    public final aq0 a() {
        ts3.c(this.a, dq0.class);
        ts3.c(this.b, du0.class);
        if (this.c == null) {
            this.c = new xr2();
        }
        if (this.d_3 == null) {
            this.d_3 = new qu0();
        }
        if (this.e == null) {
            this.e = new po2();
        }
        return new lr0(this.a, this.b, this.c, this.d_3, this.e, null);
    }

    public final os0 b(dq0 m) {
        this.a = m;
        return this;
    }

    public final os0 c(du0 m) {
        this.b = m;
        return this;
    }
}
