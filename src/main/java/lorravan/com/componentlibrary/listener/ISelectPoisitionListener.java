package lorravan.com.componentlibrary.listener;

/**
 * Opens the place search of a form's position field (input 7001).
 */
public interface ISelectPoisitionListener {

    void startSchedulePoiSearchContext();
}
