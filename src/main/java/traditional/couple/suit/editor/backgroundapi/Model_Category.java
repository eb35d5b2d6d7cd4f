/*
 * Gson mapping of the category list. Fragment_Background stores each id and category_name in
 * DataHelper and makes one tab for each.
 */
package traditional.couple.suit.editor.backgroundapi;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class Model_Category {
    @SerializedName("status")
    public boolean status;
    /**
     * Read from the reply's "data" key; each entry's id stays a string until Fragment_AllOne
     * parses its stored copy.
     */
    @SerializedName("data")
    public ArrayList<Datass> Category;


    public ArrayList<Datass> getCategory() {
        return Category;
    }

    public boolean isStatus() {
        return status;
    }

    public static class Datass {

        public final  String id;
        public final String category_name;

        public Datass(String id, String category_name) {
            this.id = id;
            this.category_name = category_name;
        }

        public String getId() {
            return id;
        }

        public String getCategory_name() {
            return category_name;
        }

    }
}
