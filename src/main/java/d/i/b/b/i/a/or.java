package d.i.b.b.i.a;

import android.os.IBinder;
import android.os.IInterface;
import android.os.Parcel;

import com.google.android.gms.internal.ads.zzbcv;
import com.google.android.gms.internal.ads.zzbcy;

/* Binder proxy for the ads cache service. */
public final class or extends pf implements IInterface {
    public or(IBinder binder) {
        super(binder, "com.google.android.gms.ads.internal.cache.ICacheService");
    }

    public final long P2(zzbcy request) {
        Parcel data = G();
        rf.e(data, request);
        Parcel reply = A0(3, data);
        long readLong = reply.readLong();
        reply.recycle();
        return readLong;
    }

    public final zzbcv Y4(zzbcy request) {
        Parcel data = G();
        rf.e(data, request);
        Parcel reply = A0(2, data);
        zzbcv result = (zzbcv) rf.a(reply, zzbcv.CREATOR);
        reply.recycle();
        return result;
    }

    public final zzbcv z4(zzbcy request) {
        Parcel data = G();
        rf.e(data, request);
        Parcel reply = A0(1, data);
        zzbcv result = (zzbcv) rf.a(reply, zzbcv.CREATOR);
        reply.recycle();
        return result;
    }
}
