/*
 * Carries one brief's editable state between layers as a mutable bean: identifier, theme, app id,
 * action flag, date, owner, type and a list of EditField entries. Nothing here validates or
 * derives values; each setter stores what it is given and each getter returns it unchanged.
 * Identifiers and the type are Strings here, while Briefing holds bfId and userId as long and
 * bfType as int, so moving values between the two needs conversion.
 */
package lorravan.com.brief.enity;

import lorravan.com.componentlibrary.entity.EditField;

import java.util.Date;
import java.util.List;

    public class BriefCaoGaoRoot {
        /**
         * Kept as a String, unlike the long bfId in Briefing and BriefEditFields.
         */
        private String bfId;
        private String bfTheme;
        private String appId;
        private String actionFlag;
        /**
         * A Date object, whereas the list-view result classes carry bfDate as a preformatted
         * String.
         */
        private Date bfDate;
        private String afterSumit;
        private String userId;
        private String bfType;
        /**
         * Holds structured EditField objects, while Briefing keeps its editFields as a single
         * String.
         */
        private List<EditField> editFields;

        public void setBfId(String bfId) {
            this.bfId = bfId;
        }
        public String getBfId() {
            return bfId;
        }

        public void setBfTheme(String bfTheme) {
            this.bfTheme = bfTheme;
        }
        public String getBfTheme() {
            return bfTheme;
        }

        public void setAppId(String appId) {
            this.appId = appId;
        }
        public String getAppId() {
            return appId;
        }

        public void setActionFlag(String actionFlag) {
            this.actionFlag = actionFlag;
        }
        public String getActionFlag() {
            return actionFlag;
        }

        public void setBfDate(Date bfDate) {
            this.bfDate = bfDate;
        }
        public Date getBfDate() {
            return bfDate;
        }

        public void setAfterSumit(String afterSumit) {
            this.afterSumit = afterSumit;
        }
        public String getAfterSumit() {
            return afterSumit;
        }

        public void setUserId(String userId) {
            this.userId = userId;
        }
        public String getUserId() {
            return userId;
        }

        public void setBfType(String bfType) {
            this.bfType = bfType;
        }
        public String getBfType() {
            return bfType;
        }
        /**
         * Stores the caller's list reference itself, so later changes to that list show up through
         * getEditFields.
         */
        public void setEditFields(List<EditField> editFields) {
            this.editFields = editFields;
        }
        public List<EditField> getEditFields() {
            return editFields;
        }
}
