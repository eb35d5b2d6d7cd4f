package d.i.b.b.i.a;

public final class or2 implements qa1 {
    public final xq2 a;

    public or2(xq2 provider) {
        this.a = provider;
    }

    @Override
    public final void a(Object builder) {
        xq2 source = this.a;
        ((ur2) builder).t((mr2) source.a(), source.b());
    }
}
