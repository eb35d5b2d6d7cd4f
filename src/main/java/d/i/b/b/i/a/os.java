package d.i.b.b.i.a;

public final class os extends rm3 implements bo3 {
    private static final os zzb;
    private int zze;
    private ss zzg;
    private us zzh;
    private int zzf;

    static {
        os settings = new os();
        zzb = settings;
        rm3.z(os.class, settings);
    }

    public static ms F() {
        return (ms) zzb.B();
    }

    public static os G() {
        return zzb;
    }

    public static void H(os settings, ss s) {
        s.getClass();
        settings.zzg = s;
        settings.zze |= 2;
    }

    public static void I(os settings, us u) {
        u.getClass();
        settings.zzh = u;
        settings.zze |= 4;
    }

    public static void J(os settings, int value) {
        settings.zzf = 1;
        settings.zze |= 1;
    }

    // Dispatches the generated-message operation selected by the method code.
    @Override
    public final Object D(int method, Object arg1, Object arg2) {
        int i = method - 1;
        if (i == 0) {
            return (byte) 1;
        }
        if (i == 2) {
            Object[] objects = {"", "", qs.a, "", ""};
            return rm3.y(zzb, "", objects);
        }
        if (i == 3) {
            return new os();
        }
        if (i == 4) {
            return new ms(null);
        }
        if (i != 5) {
            return null;
        }
        return zzb;
    }
}
