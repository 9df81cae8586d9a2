/*
 * Holds a title, a centre title and the data for a pie chart.
 */
package lorravan.com.componentlibrary.entity;

public class PicDataResult {

    public Titles title;
    public CenterTitle center_title;
    public PicDataMessage pieData;

    /**
     * Creates and stores an empty Titles on first access when none is set, so callers never get
     * null from here.
     */
    public Titles getTitle() {
        if(title==null){
            title =new Titles();
        }

        return title;
    }

    public void setTitle(Titles title) {
        this.title = title;
    }

    /**
     * Creates and stores a CenterTitle in the same lazy way as getTitle.
     */
    public CenterTitle getCenter_title() {
        if(center_title==null){
            center_title =new CenterTitle();
        }

        return center_title;
    }

    public void setCenter_title(CenterTitle center_title) {
        this.center_title = center_title;
    }

    /**
     * Unlike the two title getters, this one creates nothing and can return null.
     */
    public PicDataMessage getPieData() {
        return pieData;
    }

    public void setPieData(PicDataMessage pieData) {
        this.pieData = pieData;
    }
}
