/*
 * Plain holder for the three strings that CodeParser.parseCrudeCode fills: the whole decoded
 * string, its first 108 characters and the remainder after them.
 */
package com.priberio.decode.code.model;

/**
 * crude code 粗加密码
 */
public class CrudeCode {
    private String CrudeCode;       //解码后得到的编码
    private String encryptionCode;  //加密码
    private String markingString;   //标识码

    public String getCrudeCode() {
        return CrudeCode;
    }

    public void setCrudeCode(String crudeCode) {
        // The field has the same name as the class and no parameter shadows it, so the assignment
        // works without "this".
        CrudeCode = crudeCode;
    }

    public String getEncryptionCode() {
        return encryptionCode;
    }

    public void setEncryptionCode(String encryptionCode) {
        this.encryptionCode = encryptionCode;
    }

    public String getMarkingString() {
        return markingString;
    }

    public void setMarkingString(String markingString) {
        this.markingString = markingString;
    }
}
