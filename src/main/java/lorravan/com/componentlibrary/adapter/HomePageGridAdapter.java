package lorravan.com.componentlibrary.adapter;

/**
 * Adapter slot of the home page grid (HomeGridListSysle keeps one; nothing fills it yet).
 */
public class HomePageGridAdapter {
}
