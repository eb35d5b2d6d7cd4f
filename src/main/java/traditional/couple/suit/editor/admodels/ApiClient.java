package traditional.couple.suit.editor.admodels;

import android.os.Handler;
import android.os.Looper;

import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * Builds the Retrofit client of the feedback API once and reuses it.
 */
public class ApiClient {

    public static final String BASE_URL = "https://feedback.example/";
    /**
     * Built on the first getClient call and kept for the life of the process.
     */
    private static Retrofit retrofit;

    public static Retrofit getClient() {
        if (retrofit == null) {
            Retrofit.Builder builder = new Retrofit.Builder();
            // Retrofit needs the base URL to end in "/", and relative paths such as "feedback" are
            // resolved against it.
            builder.baseUrl(BASE_URL);
            builder.addConverterFactory(GsonConverterFactory.create());
            // The answers are shown on screen, so they are handled on the main thread
            builder.callbackExecutor(new Handler(Looper.getMainLooper())::post);
            retrofit = builder.build();
        }
        return retrofit;
    }
}
