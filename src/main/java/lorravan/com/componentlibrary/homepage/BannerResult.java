/*
 * Plain data holder for a banner payload: a banner count, an app column count and a list of banner
 * items, each with a background image URL, text, a text alignment string and an AppDescObject. The
 * setters and getters only store and return values, so the holder checks nothing and no field
 * depends on another.
 */
package lorravan.com.componentlibrary.homepage;

import java.util.List;

public class BannerResult {
    /**
     * Set on its own through setBannerCount, so nothing here keeps it equal to the size of
     * BannerItems.
     */
    private int BannerCount;
    private int AppColumnCount;
    /**
     * The setter stores the list reference it is given, and the getter hands back that same
     * reference, so changes made through either are seen by the other.
     */
    private List<BannerItems> BannerItems;


    public void setBannerCount(int Count) {
        this.BannerCount = Count;
    }

    public int getBannerCount() {
        return this.BannerCount;
    }

    public void setAppColumnCount(int Count) {
        this.AppColumnCount = Count;
    }

    public int getAppColumnCount() {
        return this.AppColumnCount;
    }

    public void setBannerItems(List<BannerItems> BannerItems) {
        this.BannerItems = BannerItems;
    }

    public List<BannerItems> getBannerItems() {
        return this.BannerItems;
    }

    /**
     * This is a non-static inner class, so every BannerItems instance needs an enclosing
     * BannerResult instance and keeps a reference to it.
     */
    public class BannerItems {
        private String BackGroundImageURL;
        private String Text;
        private String TextAlign;
        private AppDescObject AppDescObject;

        public void setBackGroundImageURL(String url) {
            this.BackGroundImageURL = url;
        }

        public String getBackGroundImageURL() {
            return this.BackGroundImageURL;
        }

        public void setText(String Text) {
            this.Text = Text;
        }

        public String getText() {
            return this.Text;
        }

        public void setTextAlign(String TextAlign) {
            this.TextAlign = TextAlign;
        }

        public String getTextAlign() {
            return this.TextAlign;
        }

        public void setAppDescObject(AppDescObject AppDescObject) {
            this.AppDescObject = AppDescObject;
        }

        public AppDescObject getAppDescObject() {
            return this.AppDescObject;
        }
    }
}
