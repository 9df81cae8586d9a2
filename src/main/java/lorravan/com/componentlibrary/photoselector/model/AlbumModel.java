package lorravan.com.componentlibrary.photoselector.model;

/**
 * A photo album on the device: its name, how many photos it has and its newest photo.
 */
public class AlbumModel {

    private final String name;
    private final int count;
    private final String recent;

    public AlbumModel(String name, int count, String recent) {
        this.name = name;
        this.count = count;
        this.recent = recent;
    }

    public String getName() {
        return name;
    }

    public int getCount() {
        return count;
    }

    public String getRecent() {
        return recent;
    }

    /** Shown in the album list: the name and the number of photos. */
    @Override
    public String toString() {
        return name + " (" + count + ")";
    }
}
