/*
 * Gson mapping of one page of backgrounds. Fragment_AllOne checks status, uses last_page to stop
 * paging, and appends getBackGround to its grid list.
 */
package traditional.couple.suit.editor.backgroundapi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_BG {
    @SerializedName("status")
    public boolean status;
    @SerializedName("data")
    public page_data data;
    public boolean isStatus() {
        return status;
    }
    public page_data getData() {
        return data;
    }

    public static class page_data {

        @SerializedName("last_page")
        public int last_page;
        /**
         * The image array sits under a second "data" key nested inside the outer "data".
         */
        @SerializedName("data")
        public ArrayList<Model_BG.page_data.data_img> BackGround;

        public ArrayList<Model_BG.page_data.data_img> getBackGround() {
            return BackGround;
        }

        public int getLast_page() {
            return last_page;
        }

        public static class data_img {

            /**
             * Each image has a thumbnail string and a full image string.
             */
            @SerializedName("thumb")
            public String thumb;

            @SerializedName("image")
            public String img;

            public String getThumb() {
                return thumb;
            }

            public String getImg() {
                return img;
            }
        }
    }
}
