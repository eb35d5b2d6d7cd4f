package traditional.couple.suit.editor.model;

/**
 * One saved creation or one album of them: the type name from the file name, the image path, the
 * album number and, for an album, how many photos it holds.
 */
public class AlbumItem {
    private final String name;
    private final String path;
    private final int albumId;
    private final int photoCount;

    /**
     * All four values are fixed here and never change; nothing in this class checks them, so a
     * null name or path is kept as given.
     */
    public AlbumItem(String name, String path, int albumId, int photoCount) {
        this.name = name;
        this.path = path;
        this.albumId = albumId;
        this.photoCount = photoCount;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public int getAlbumId() {
        return albumId;
    }

    public int getPhotoCount() {
        return photoCount;
    }
}
