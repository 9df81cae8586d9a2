/*
 * Groups one date's view of briefs by organisation: a date string, its weekday text and a list of
 * OrgData. Each OrgData in turn splits its people into submitted and not-submitted lists.
 */
package lorravan.com.brief.enity;

import java.util.List;

    public class BriefViewListResult {
        /**
         * Already a String, so any date formatting happens before this object is filled.
         */
        private String bfDate;
        private String dayWeek;
        private List<OrgData> orgData;

        public void setOrgData(List<OrgData> orgData) {
            this.orgData = orgData;
        }
        public List<OrgData> getOrgData() {
            return orgData;
        }

        public void setDayWeek(String dayWeek) {
            this.dayWeek = dayWeek;
        }
        public String getDayWeek() {
            return dayWeek;
        }

        public void setBfDate(String bfDate) {
            this.bfDate = bfDate;
        }
        public String getBfDate() {
            return bfDate;
        }
}
