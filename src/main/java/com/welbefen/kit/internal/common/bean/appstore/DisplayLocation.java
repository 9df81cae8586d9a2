/*
 * Describes where an app appears: in the app center, and in two chat spots each given as an
 * IMPosition. The nested IMPosition has getters only, so its fields are filled by reflection from
 * JSON rather than by setters.
 */
package com.welbefen.kit.internal.common.bean.appstore;

/**
 * "displayLocation" of an app's config.json, read by Gson.
 */
public class DisplayLocation {

    /**
     * False unless the JSON sets it, so by default the app is not listed in the app center.
     */
    private boolean appCenter;
    /**
     * Null when the JSON has no such object, so callers must check for null before reading its
     * flags.
     */
    private IMPosition imFooter;
    private IMPosition imMore;

    public boolean isAppCenter() {
        return appCenter;
    }

    public void setAppCenter(boolean appCenter) {
        this.appCenter = appCenter;
    }

    public IMPosition getImFooter() {
        return imFooter;
    }

    public void setImFooter(IMPosition imFooter) {
        this.imFooter = imFooter;
    }

    public IMPosition getImMore() {
        return imMore;
    }

    public void setImMore(IMPosition imMore) {
        this.imMore = imMore;
    }

    /**
     * The chat screens an app is shown in.
     */
    public static class IMPosition {
        /**
         * Gson writes these private fields directly, so they need no setters; each one is false
         * when its key is absent.
         */
        private boolean imSingle;
        /**
         * The name imMuti is used as it stands and must match its JSON key.
         */
        private boolean imMuti;
        private boolean ocu;

        public boolean isImSingle() {
            return imSingle;
        }

        public boolean isImMuti() {
            return imMuti;
        }

        public boolean isOcu() {
            return ocu;
        }
    }

}
