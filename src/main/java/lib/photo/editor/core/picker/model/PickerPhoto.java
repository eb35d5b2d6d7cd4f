package lib.photo.editor.core.picker.model;

/**
 * One photo of the picker grid: the file path MediaStore gives for it.
 */
public class PickerPhoto {

    private final String path;

    public PickerPhoto(String path) {
        this.path = path;
    }

    public String getPath() {
        return path;
    }
}
