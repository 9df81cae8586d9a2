/*
 * Holds a file id, an integer number, piaoType, inNo, verification and a message string. Every
 * field is private, with a plain getter and setter and no checks. Unset strings read as null, and
 * number reads as 0 until it is set.
 */
package lorravan.com.componentlibrary.entity;

public class CheckBeforeCommitResult {

  private String fileId;

  private int number;

  private String piaoType;

  private String inNo;

  private String verification;

  private String message;

  public void setFileId(String fileId) {
    this.fileId = fileId;
  }

  public String getFileId() {
    return fileId;
  }

  public void setNumber(int number) {
    this.number = number;
  }

  public int getNumber() {
    return number;
  }

  public void setPiaoType(String piaoType) {
    this.piaoType = piaoType;
  }

  public String getPiaoType() {
    return piaoType;
  }

  public void setInNo(String inNo) {
    this.inNo = inNo;
  }

  public String getInNo() {
    return inNo;
  }

  public void setVerification(String verification) {
    this.verification = verification;
  }

  public String getVerification() {
    return verification;
  }

  public void setMessage(String message) {
    this.message = message;
  }

  public String getMessage() {
    return message;
  }

}
