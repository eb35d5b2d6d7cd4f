package d.i.b.b.i.a;

public abstract class ot0 {

}
