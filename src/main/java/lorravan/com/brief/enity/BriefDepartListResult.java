/*
 * Describes one department entry returned by a department listing. Each entry carries its own
 * orgId and a parentOrgId, so a caller can rebuild the hierarchy by matching the two, and it can
 * order siblings by displayOrder. Every setter and getter passes its value through unchanged.
 */
package lorravan.com.brief.enity;

    public class BriefDepartListResult {
        private String orgName;//	String	部门名称
        private String orgShortname;//String	部门简称
        /**
         * A primitive long, so an unset value reads as 0 rather than null, and a caller cannot
         * tell "no parent" apart from a parent id of 0 without a separate rule.
         */
        private long parentOrgId;//long	上级机构ID
        private String orgCode;//	String	普通单位编码
        private long orgId;//	long	组织机构ID
        /**
         * Defaults to 0 when never set, which puts such entries at the same position as any entry
         * explicitly ordered 0.
         */
        private int displayOrder;//int	条目在结构树的显示顺序
        /**
         * An int here, whereas Briefing keeps its own statusFlag as a String.
         */
        private int statusFlag;// int	状态

        public void setOrgName(String orgName) {
            this.orgName = orgName;
        }
        public String getOrgName() {
            return orgName;
        }

        public void setOrgShortname(String orgShortname) {
            this.orgShortname = orgShortname;
        }
        public String getOrgShortname() {
            return orgShortname;
        }

        public void setParentOrgId(long parentOrgId) {
            this.parentOrgId = parentOrgId;
        }
        public long getParentOrgId() {
            return parentOrgId;
        }

        public void setOrgCode(String orgCode) {
            this.orgCode = orgCode;
        }
        public String getOrgCode() {
            return orgCode;
        }

        public void setDisplayOrder(int displayOrder) {
            this.displayOrder = displayOrder;
        }
        public int getDisplayOrder() {
            return displayOrder;
        }

        public void setOrgId(long orgId) {
            this.orgId = orgId;
        }
        public long getOrgId() {
            return orgId;
        }

        public void setStatusFlag(int statusFlag) {
            this.statusFlag = statusFlag;
        }
        public int getStatusFlag() {
            return statusFlag;
        }
}
