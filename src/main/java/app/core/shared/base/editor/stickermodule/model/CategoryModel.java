package app.core.shared.base.editor.stickermodule.model;

/**
 * One downloadable sticker pack: its thumbnails, the zip's URL and its name (the tab, the database
 * key and the folder the zip is unpacked into).
 */
public class CategoryModel {
    private String smallThumb;
    private String bigThumb;
    /**
     * Plain holder: every field stays null until its setter is called.
     */
    private String zipUrl;
    /**
     * One value serves as tab, database key and folder, so renaming a pack changes all three.
     */
    private String name;

    public void setSmallThumb(String smallThumb) {
        this.smallThumb = smallThumb;
    }

    public String getBigThumb() {
        return bigThumb;
    }

    public void setBigThumb(String bigThumb) {
        this.bigThumb = bigThumb;
    }

    public String getZipUrl() {
        return zipUrl;
    }

    public void setZipUrl(String zipUrl) {
        this.zipUrl = zipUrl;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
