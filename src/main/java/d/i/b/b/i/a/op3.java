package d.i.b.b.i.a;

public final class op3 extends IllegalArgumentException {
    public op3(int index, int length) {
        super("Unpaired surrogate at index " + index + "" + length);
    }
}
