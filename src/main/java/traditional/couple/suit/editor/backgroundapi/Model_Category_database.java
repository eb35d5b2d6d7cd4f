/*
 * Holds a category name and its id, both as strings, through plain getters and setters.
 */
package traditional.couple.suit.editor.backgroundapi;

public class Model_Category_database {

    public String Name;
    public String Ids;



    public String getName() {
        return Name;
    }
    public void setName(String name) {
        this.Name = name;
    }
    public String getIds() {
        return Ids;
    }

    public void setIds(String ids) {
        Ids = ids;

    }
}
