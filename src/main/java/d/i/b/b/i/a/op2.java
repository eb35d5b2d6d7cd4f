package d.i.b.b.i.a;

import android.content.Context;

import com.google.android.gms.internal.ads.zzfdv;

import java.util.HashMap;

public final class op2 {
    public final HashMap a;

    public op2() {
        this.a = new HashMap();
    }

    public final np2 a(ep2 key, Context context, wo2 options, up2 listener) {
        np2 entry = (np2) this.a.get(key);
        if (entry == null) {
            bp2 resource = new bp2(zzfdv.h(key, context));
            wp2 wrapper = new wp2(resource, options, listener);
            entry = new np2(resource, wrapper);
            this.a.put(key, entry);
        }
        return entry;
    }
}
