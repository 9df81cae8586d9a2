/*
 * Static helpers: changeTextSize forces a fixed font scale onto an activity's resources, and
 * changeConfig fills a text template with a user's details. changeConfig first converts the
 * SYS_User into an OrgUser through copyOrgUser. It then walks the template one brace pair at a
 * time, reads each {name} placeholder as a declared OrgUser field by reflection, reformats gender
 * and phone values, and splices the results back between the literal text. The template keys
 * therefore depend on the OrgUser field names that copyOrgUser fills. No state is kept between
 * calls.
 */
package lorravan.com.componentlibrary.unit;

import android.app.Activity;
import android.content.res.Configuration;
import android.util.DisplayMetrics;

import lorravan.com.componentlibrary.api.Constant;
import lorravan.com.componentlibrary.entity.OrgUser;
import lorravan.com.componentlibrary.entity.SYS_User;

import java.lang.reflect.Field;

public class ConfigStyleUtil {
    /**
     * 处理通讯录的文字大小
     * @param activity
     */
    public static void changeTextSize(Activity activity){
        // The font scale is overwritten with the constant rather than kept from the system
        // setting. scaledDensity is then recomputed from it, because sp sizes are converted to
        // pixels through scaledDensity, not fontScale.
        Configuration configuration = activity.getResources().getConfiguration(); // 获取设置对象
        configuration.fontScale = Constant.TEXTVIEWSIXE;
        DisplayMetrics metrics = new DisplayMetrics(); // 获取屏幕分辨率对象
        activity.getWindowManager().getDefaultDisplay().getMetrics(metrics); // 取得窗口属性
        // With fontScale 1.2 and density 2.0, scaledDensity becomes 2.4, so a 10sp text is drawn
        // 24px tall.
        metrics.scaledDensity = configuration.fontScale * metrics.density;
        // Pushing both objects back into the base context's resources makes later sp lookups
        // through those resources use the new scale.
        activity.getBaseContext().getResources().updateConfiguration(configuration, metrics); // 设置sp相对大小
    }

    /**
     * 处理通讯录的配置
     * @param strSearch
     * @return
     */
    public static  String changeConfig(String strSearch,SYS_User mSYS_Users){
        String strResult = "";
        // Copying happens outside the try, so a non-numeric user id makes copyOrgUser throw
        // straight to the caller instead of yielding "".
        OrgUser mOrgUser= copyOrgUser(mSYS_Users);
        // Dots become underscores before scanning, so "{org.name}" resolves the field org_name;
        // dots in the literal text are converted too.
        strSearch = strSearch.replace(".", "_");
        try {
            StringBuffer sb = new StringBuffer();
            int index0 = -1;
            int index1 = 0;
            int offset = -1;
            // Each pass finds the next '{' and the next '}' after the previous ones, so pairs are
            // taken in order. The loop ends once neither is found, and a pass where only one of
            // them is found appends nothing.
            while ((index0 != -1) || (index1 != -1)) {
                index0 = index0 + 1;
                index0 = strSearch.indexOf("{", index0);
                index1 = index1 + 1;
                index1 = strSearch.indexOf("}", index1);
                if ((index1 != -1) && (index0 != -1)) {
                    String fieldName = strSearch.substring(index0 + 1,index1);
                    Field field = mOrgUser.getClass().getDeclaredField(fieldName);
                    // 参数值为true，禁止访问控制检查
                    field.setAccessible(true);
                    String value ="";
                    try {
                         // Concatenating with "" turns a null field into the text "null"; a read
                         // failure leaves value empty.
                         value = "" + field.get(mOrgUser);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // Gender codes are mapped to display text: "1" to 男, "2" to 女, and anything
                    // else, including "null", to 未知.
                    if(fieldName.equalsIgnoreCase("gender")){
                        if(value.equals("1")){
                            value = "男";
                        }else if(value.equals("2")){
                            value = "女";
                        }else{
                            value = "未知";
                        }
                    }
                    // A phone field may hold several numbers. The first separator found decides
                    // the split, checked in the order comma, colon, semicolon or bar, space,
                    // full-width comma. Each piece goes through DensityUtil.cellPhone, and the
                    // pieces are rejoined with that separator.
                    if(fieldName.equalsIgnoreCase("mobile_phone")||fieldName.equalsIgnoreCase("office_phone")||fieldName.equalsIgnoreCase("home_phone")){
                        if(value.contains(",")){
                            String value1 = "";
                            String[] strarry =value.split(",");
                            for(String str : strarry){
                                value1 += DensityUtil.cellPhone(str, fieldName) +",";
                            }
                            value = value1;
                        }
                        else if(value.contains(":")){
                            String value1 = "";
                            String[] strarry =value.split(":");
                            for(String str : strarry){
                                value1 += DensityUtil.cellPhone(str, fieldName) +":";
                            }
                            value = value1;
                        }
                        else if(value.contains(";")||value.contains("|")){
                            String value1 = "";
                            // Both ';' and '|' split here, but the pieces are rejoined with ';'
                            // only, so "1|2" comes back as cellPhone("1") + ";" + cellPhone("2").
                            String[] strarry =value.split("[;|]");
                            for(String str : strarry){
                                value1 += DensityUtil.cellPhone(str, fieldName) +";";
                            }
                            value = value1;
                        }
                        else if(value.contains(" ")){
                            String value1 = "";
                            String[] strarry =value.split(" ");
                            for(String str : strarry){
                                value1 += DensityUtil.cellPhone(str, fieldName) +" ";
                            }
                            value = value1;
                        }
                        else if(value.contains("，")){
                            String value1 = "";
                            String[] strarry =value.split("，");
                            for(String str : strarry){
                                value1 += DensityUtil.cellPhone(str, fieldName) +"，";
                            }
                            value = value1;
                        }
                        else{
                            // A single number also gets a trailing comma so the substring below
                            // can always drop the last character, e.g. "138" becomes
                            // cellPhone("138") + "," and then loses the comma.
                            value = DensityUtil.cellPhone(value, fieldName) +",";
                        }
                        // 去掉末尾的分隔符
                        value = value.substring(0, value.length()-1);
                    }
                    // offset starts at -1, so the first chunk starts at index 0; after that each
                    // chunk starts one past the previous '}'.
                    offset = offset + 1;
                    // Each pass appends the text after the previous '}', up to and including this
                    // one, with its placeholder replaced. For "{user_name}({org_name})" the passes
                    // give the name, then "(" plus the org name. Text after the last '}' is
                    // appended once the loop ends.
                    sb.append(strSearch.substring(offset, index1 + 1).replaceAll("\\{[^}]*\\}", value));
                    // Recording this '}' lets the next chunk, and the tail appended after the
                    // loop, begin just after it.
                    offset = index1;
                }
            }
            // offset is still -1 only when no brace pair was found. In that case nothing was
            // appended and the result is "".
            if (offset != -1) {
                sb.append(strSearch.substring(offset + 1));
            }
            strResult = sb.toString();
        } catch (Exception e) {
            // Any failure inside, such as an unknown field name, discards the partial output and
            // returns an empty string.
            strResult = "";
            e.printStackTrace();
        }
        return strResult;
    }
    /**
     * Builds the OrgUser whose field names are the keys changeConfig looks up. A template
     * therefore uses names such as user_name (from getFullName), user_pyname (from getSuoxie),
     * mobile_phone (from getMobile) and office_phone (from getOffice). Long.parseLong throws
     * NumberFormatException when the user id is null or not a number.
     */
    public static OrgUser copyOrgUser(SYS_User mSYS_User) {
        OrgUser mOrgUser =new OrgUser();
        mOrgUser.setUser_id( Long.parseLong( mSYS_User.getUserId()));
        mOrgUser.setOrg_name(mSYS_User.getOrg_name());
        mOrgUser.setTree_name(mSYS_User.getTree_name());
        mOrgUser.setUser_name(mSYS_User.getFullName());
        // The user type is cast to short, so it must fit the short range to keep its value.
        mOrgUser.setUser_type((short) mSYS_User.getUserType());
        mOrgUser.setAdmin_type(mSYS_User.getAdminType());
        mOrgUser.setEmi_type(mSYS_User.getEmiType());
        mOrgUser.setUser_nickname(mSYS_User.getUserNickname());
        mOrgUser.setUser_pyname(mSYS_User.getSuoxie());
        mOrgUser.setDisplay_order(mSYS_User.getDisplay_order());
        mOrgUser.setMobile_phone(mSYS_User.getMobile());
        mOrgUser.setOffice_phone(mSYS_User.getOffice());
        mOrgUser.setPic_path(mSYS_User.getPhotosurl());
        mOrgUser.setRemark(mSYS_User.getRemark());
        mOrgUser.setGender(mSYS_User.getGender());
        mOrgUser.setTitle(mSYS_User.getTitle());
        mOrgUser.setBirthday(mSYS_User.getBirthday());
        mOrgUser.setHome_phone(mSYS_User.getHome_phone());
        mOrgUser.setOffice_address(mSYS_User.getOffice_address());
        mOrgUser.setPostal_code(mSYS_User.getPostal_code());
        mOrgUser.setPic_path(mSYS_User.getPhotosurl());
        mOrgUser.setHead_type(mSYS_User.getHeadType());
        mOrgUser.setLogin_name(mSYS_User.getLogin_name());
        mOrgUser.setOrg_user_org_fax(mSYS_User.getOrg_user_org_fax());
        mOrgUser.setOrg_user_org_office_phone(mSYS_User.getOrg_user_org_office_phone());
        mOrgUser.setOrg_user_org_org_title(mSYS_User.getOrg_user_org_org_title());
        mOrgUser.setOrg_user_org_user_titlename(mSYS_User.getOrg_user_org_user_titlename());
        mOrgUser.setFax(mSYS_User.getFax());
        mOrgUser.setEfn1(mSYS_User.getEfn1());
        mOrgUser.setEfn2(mSYS_User.getEfn2());
        mOrgUser.setEfn3(mSYS_User.getEfn3());
        mOrgUser.setEfi1(mSYS_User.getEfi1());
        mOrgUser.setEfi2(mSYS_User.getEfi2());
        mOrgUser.setEfi3(mSYS_User.getEfi3());
        mOrgUser.setEfi4(mSYS_User.getEfi4());
        mOrgUser.setEfi5(mSYS_User.getEfi5());
        mOrgUser.setEfd1(mSYS_User.getEfd1());
        mOrgUser.setEfd2(mSYS_User.getEfd2());
        mOrgUser.setEfs1(mSYS_User.getEfs1());
        mOrgUser.setEfs2(mSYS_User.getEfs2());
        mOrgUser.setEfs3(mSYS_User.getEfs3());
        mOrgUser.setEfs4(mSYS_User.getEfs4());
        mOrgUser.setEfs5(mSYS_User.getEfs5());
        mOrgUser.setEfs6(mSYS_User.getEfs6());
        mOrgUser.setEfs7(mSYS_User.getEfs7());
        mOrgUser.setEfs8(mSYS_User.getEfs8());
        mOrgUser.setEfs9(mSYS_User.getEfs9());
        mOrgUser.setEfs10(mSYS_User.getEfs10());
        mOrgUser.setEmail(mSYS_User.getEmail());
        return mOrgUser;
    }
}
