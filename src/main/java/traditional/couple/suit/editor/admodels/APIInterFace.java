package traditional.couple.suit.editor.admodels;

import retrofit2.Call;
import retrofit2.http.Field;
import retrofit2.http.FormUrlEncoded;
import retrofit2.http.POST;

/**
 * The feedback API: one form post, answered with a status and a message.
 */
public interface APIInterFace {

    /**
     * Sent as a form-encoded body; every field, including sdk and version, goes as a string.
     */
    @FormUrlEncoded
    @POST("feedback")
    Call<Feedback_model> sendfeedback(@Field("app_name") String app_name, @Field("package_name") String package_name,
                                      @Field("title") String title, @Field("description") String description,
                                      @Field("model") String model, @Field("sdk") String sdk, @Field("version") String version);
}
