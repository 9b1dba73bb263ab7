/*
 * A serializable record of a scanned product. Its public, mutable fields default to empty strings,
 * status 0 and the CodeModel NORMAL value, and its enums cover result kinds, scan types and check
 * outcomes with string codes.
 */
package com.priberio.decode.network.pojo;

import com.priberio.decode.decode.constant.CodeModel;

import java.io.Serializable;

public class Product implements Serializable {

    public String name = "";
    public String model = "";
    public String serialNumber = "";
    public String description = CodeModel.NORMAL.value;
    public int status = 0;

    public enum ResultType {
        Normal, BlackList, NoItem, Abnormal, ReadFail, NoInfo
    }

    public enum ScanType {
        NULL(""), SCAN("0"), CHECK_1("1"), CHECK_2("2"), CHECK_3("3"), CHECK_4("4");
        public String value;
        ScanType(String value){
            this.value = value;
        }
    }

    /**
     * The codes have gaps: nothing maps to 3 to 5 or to 7 and 8.
     */
    public enum CheckResult {
        SUCCESS_0("0"),
        FAIL("1"),
        TOOBIG("2"),
        SUCCESS_6("6"),
        CODECOPY("9"),
        MODELERROR_01("10"),
        MODELERROR_02("11");

        public String value;
        CheckResult(String value) {
            this.value = value;
        }
    }

}
