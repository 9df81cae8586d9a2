/*
 * Attachment request fields: kind, file id, file name, app id and an OAConText.
 */
package lorravan.com.componentlibrary.entity;

import lorravan.com.componentlibrary.api.OAConText;

public class AttachmentInfoParameters {
   public String Kind;
   public String FileID;
   public String ParafileName;
   public String app_id;
   public OAConText context;
}
