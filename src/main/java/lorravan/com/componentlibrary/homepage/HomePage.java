/*
 * Singleton that holds at most one PortalHomeFragmentActivity, set through setHome, and forwards
 * badge refreshes to it.
 */
package lorravan.com.componentlibrary.homepage;

/**
 * 当前打开的列表式首页，供推送到达时刷新它的待办角标
 */
public class HomePage {
    private static final HomePage INSTANCE = new HomePage();
    private PortalHomeFragmentActivity home;

    public static HomePage getInstance() {
        return INSTANCE;
    }

    void setHome(PortalHomeFragmentActivity home) {
        this.home = home;
    }

    /**
     * 首页打开着时重新取它各流程应用的待办数
     */
    public void setAngleNumber() {
        // Read once into a local, so the null check and the posted call use the same screen;
        // runOnUiThread lets any thread call this.
        final PortalHomeFragmentActivity current = home;
        if (current != null) {
            current.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    current.refreshAngleNumbers();
                }
            });
        }
    }
}
