package d.i.b.b.i.a;

public abstract class oq2 {
    public static final pq2 a = new pq2();

    public static pq2 a() {
        return a;
    }
}
