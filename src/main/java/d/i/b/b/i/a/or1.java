package d.i.b.b.i.a;

import org.json.JSONException;
import org.json.JSONObject;

public final class or1 {
    public final String b;
    public Long a;
    public String c;
    public Integer d_3;
    public String e;
    public Integer f;

    public or1(String eventCategory, nr1 builder) {
        this.b = eventCategory;
    }

    public static String a(or1 event) {
        String method = (String) d.i.b.b.a.c0.a.u.c().b(lw.j7);
        JSONObject json = new JSONObject();
        try {
            json.putOpt("objectId", event.a);
            json.put("eventCategory", event.b);
            json.putOpt("event", event.c);
            json.putOpt("errorCode", event.d_3);
            json.putOpt("rewardType", event.e);
            json.putOpt("rewardAmount", event.f);
        } catch (JSONException e) {
            ei0.g("Could not convert parameters to JSON.");
        }
        return method + "" + json.toString() + ");";
    }

    public static void b(or1 event, Integer errorCode) {
        event.d_3 = errorCode;
    }

    public static void c(or1 event, String event_val) {
        event.c = event_val;
    }

    public static void d(or1 event, Long objectId) {
        event.a = objectId;
    }

    public static void e(or1 event, Integer rewardAmount) {
        event.f = rewardAmount;
    }

    public static void f(or1 event, String rewardType) {
        event.e = rewardType;
    }
}
