package d.i.b.b.i.a;

public final class op1 implements zr {
    public final String a;

    public op1(String text) {
        this.a = text;
    }

    @Override
    public final void a(ot builder) {
        builder.C(this.a);
    }
}
