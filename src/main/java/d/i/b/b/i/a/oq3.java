package d.i.b.b.i.a;

public final class oq3 extends om3 implements bo3 {

    public oq3(rp3 unused) {
        super(qq3.F());
    }
}
