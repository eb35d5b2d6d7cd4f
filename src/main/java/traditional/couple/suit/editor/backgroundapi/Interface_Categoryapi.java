/*
 * Retrofit endpoints for the category list and for one page of a category's backgrounds; both
 * fragments build them on BASE_URL1 and send the key in the AuthorizationKey header.
 */
package traditional.couple.suit.editor.backgroundapi;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.Header;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface Interface_Categoryapi {

    String BASE_URL = "https://backgrounds.example/api/";
    String BASE_URL1 = "https://backgrounds.example/api/";

    @GET("auto-cut/category")
    Call<Model_Category> getCatmodel(@Header("AuthorizationKey") String token);

    @GET("auto-cut/background/{category_id}/")
    Call<Model_BG> getBGmodel(@Path("category_id") int category_id, @Query("page") int page, @Header("AuthorizationKey") String token);

}
