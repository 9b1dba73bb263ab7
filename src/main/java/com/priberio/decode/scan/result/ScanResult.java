/*
 * Result record with public mutable fields and no constructor logic. Ints default to 0 and
 * references to null until the producer fills them, so an untouched state of 0 reads as a pass.
 */
package com.priberio.decode.scan.result;

import com.priberio.decode.code.model.CodeInfo;
import com.priberio.decode.scan.result.info.TestInfo;

/**
 * 交给OnScanListener的扫码结果
 */
public class ScanResult {
    /**
     * 结果文字：二维码内容、商品地址或错误说明
     */
    public String result;
    /**
     * 状态：1二维码成功，0查验通过，其余交给onError（错误码）
     */
    public int state;
    /**
     * 扫码模式，见ScanType
     */
    public int scanType;
    /**
     * 测试模式下的扫码参数
     */
    public TestInfo testInfo;
    public CodeInfo codeInfo;
}
