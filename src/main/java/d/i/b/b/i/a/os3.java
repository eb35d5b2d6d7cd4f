package d.i.b.b.i.a;

import java.util.Collections;
import java.util.Map;
import java.util.Set;

public final class os3 extends gs3 {

    static {
        ls3.b(Collections.emptyMap());
    }

    public os3(Map map, ms3 unused) {
        super(map);
    }

    public static ns3 c(int i) {
        return new ns3(i, null);
    }

    // Resolves every provider in the map into its value.
    @Override
    public final Map a() {
        Map result = hs3.b(b().size());
        for (Map.Entry entry : (Set<Map.Entry>) b().entrySet()) {
            result.put(entry.getKey(), ((ys3) entry.getValue()).a());
        }
        return Collections.unmodifiableMap(result);
    }
}
