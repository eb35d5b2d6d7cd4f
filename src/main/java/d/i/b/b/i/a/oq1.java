package d.i.b.b.i.a;

import java.util.Set;

public final class oq1 implements ks3 {
    public final ys3 a;
    public final ys3 b;
    public final ys3 c;

    public oq1(ys3 primaryProvider, ys3 setProvider, ys3 optionProvider) {
        this.a = primaryProvider;
        this.b = setProvider;
        this.c = optionProvider;
    }

    @Override
    public final Object a() {
        fq1 primary = (fq1) this.a.a();
        Set set = ((ws3) this.b).a();
        d.i.b.b.f.r.f_2 option = (d.i.b.b.f.r.f_2) this.c.a();
        return new nq1(primary, set, option);
    }
}
