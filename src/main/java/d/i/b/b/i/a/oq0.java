package d.i.b.b.i.a;

public final class oq0 implements ks3 {
    public oq0(dq0 module) {
    }

    @Override
    public final Object a() {
        String string = d.i.b.b.a.c0.a.s.d();
        ts3.b(string);
        return string;
    }
}
