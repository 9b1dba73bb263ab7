/*
 * Splits a decoded code string into its parts. parseCrudeCode cuts it at a fixed 108 characters
 * into an encryption part and a marking string. The two drawing-info parsers then walk the marking
 * string from its end. Three dot-separated fields are read first, then fixed-width slices of 5 and
 * then 4 characters, then one more dot-separated field, and whatever is left goes to the anti-fake
 * type. parseEncryptedDrawingInfo runs the same steps on the marking part of a full code and also
 * keeps the encryption part.
 */
package com.priberio.decode.code;

import com.priberio.decode.code.model.Code;
import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

/**
 * 条码解析
 */
public class CodeParser {

    /**
     * 分隔符
     */
    private static String SEPARATOR_REGEX = "\\.";
    private static String SEPARATOR = ".";

    /**
     * 将解码后返回的码解析成加密码
     * @param source 加密码
     * @return CrudeCode
     */
    public static CrudeCode parseCrudeCode(String source){
        // The source must have at least 108 characters; otherwise String.substring throws
        // StringIndexOutOfBoundsException. Everything after position 108, possibly empty, becomes
        // the marking string.
        String encryptionCode = source.substring(0, 108);

        CrudeCode crudeCode = new CrudeCode();
        crudeCode.setCrudeCode(source);
        crudeCode.setEncryptionCode(encryptionCode);
        crudeCode.setMarkingString(source.substring(108,source.length()));
        return crudeCode;
    }

    /**
     * 将标识码解析成CodeDrawingInfo
     * @param source 标识码
     * @return CodeDrawingInfo
     */
    public static CodeDrawingInfo parseCodeDrawingInfo(String source){
        //解析码字图号
        String res = source;
        String dotSize = null;
        String vid = null;
        String cid = null;

        // Each step cuts off the text from the last dot onward. Worked example with
        // "1.2.035.0.90.7.9.2": dotSize ".2" (the dot is kept), cid "9", vid "7", leaving
        // "1.2.035.0.90". Then quality "090", spacing "035", decodeType "2", fwType "1". If a
        // needed dot is missing, lastIndexOf gives -1 and substring throws.
        int dian = res.lastIndexOf(SEPARATOR);
        dotSize = res.substring(dian,res.length());
        res = res.substring(0,dian);
        dian = res.lastIndexOf(SEPARATOR);
        cid = res.substring(dian,res.length()).replace(SEPARATOR, "");
        res = res.substring(0,dian);
        dian = res.lastIndexOf(SEPARATOR);
        vid = res.substring(dian,res.length()).replace(SEPARATOR, "");
        res = res.substring(0,dian);

        Code code = new Code();
        code.setVid(vid);
        code.setCid(cid);

        //解析点阵矩阵
        String subRes = res.substring(res.length()-5,res.length());
        // The quality slice is always the last 5 characters with their dots removed, whatever
        // field boundaries they hold.
        String quality = subRes.replace(SEPARATOR,"");
        subRes = res.substring(0,res.length()-5);
        res = subRes.substring(0,subRes.length()-4);
        // The 4-character spacing slice is taken from the end before the decode-type search. So
        // the remaining text must not end in a dot, or decodeType comes out empty.
        subRes = subRes.substring(subRes.length()-4,subRes.length());
        String spacing;
        if(subRes.contains(SEPARATOR)){
            spacing = subRes.replace(SEPARATOR,"");
        } else {
            spacing = subRes;
        }

        //解析防伪类型，解码类型
        dian = res.lastIndexOf(SEPARATOR);
        String decodeType = res.substring(dian,res.length()).replace(SEPARATOR, "");
        res = res.substring(0, dian);
        // All dots left in the remainder are removed, so several leading fields merge into one
        // anti-fake type string.
        String fwType = res.replace(SEPARATOR, "");

        //创建 CodeDrawingInfo对象
        CodeDrawingInfo codeDrawingInfo = new CodeDrawingInfo();
        codeDrawingInfo.setMarkingString(source);
        codeDrawingInfo.setAntiFakeType(fwType);
        codeDrawingInfo.setCode(code);
        codeDrawingInfo.setCodeDrawingQuality(quality);
        codeDrawingInfo.setDecodeState(decodeType);
        codeDrawingInfo.setDotSpacing(spacing);
        codeDrawingInfo.setDotSize(dotSize);
        return codeDrawingInfo;
    }

    /**
     * 将条码解析成CodeDrawingInfo
     * @param source 条码
     * @return CodeDrawingInfo
     */
    public static CodeDrawingInfo parseEncryptedDrawingInfo(String source){
        // Same parsing as parseCodeDrawingInfo, but applied to the marking part only. Here the
        // stored marking string excludes the 108-character prefix, which goes to encryptionCode
        // instead.
        CrudeCode crudeCode = parseCrudeCode(source);

        String encryptionCode = crudeCode.getEncryptionCode();
        String markingString = crudeCode.getMarkingString();

        //解析码字图号
        String res = markingString;
        String dotSize = null;
        String vid = null;
        String cid = null;

        int dian = res.lastIndexOf(".");
        dotSize = res.substring(dian,res.length());
        res = res.substring(0,dian);
        dian = res.lastIndexOf(".");
        cid = res.substring(dian,res.length()).replace(".", "");
        res = res.substring(0,dian);
        dian = res.lastIndexOf(".");
        vid = res.substring(dian,res.length()).replace(".", "");
        res = res.substring(0,dian);

        Code code = new Code();
        code.setVid(vid);
        code.setCid(cid);

        //解析点阵矩阵
        String subRes = res.substring(res.length()-5,res.length());
        String quality = subRes.replace(".","");
        subRes = res.substring(0,res.length()-5);
        res = subRes.substring(0,subRes.length()-4);
        subRes = subRes.substring(subRes.length()-4,subRes.length());
        String spacing;
        if(subRes.contains(".")){
            spacing = subRes.replace(".","");
        } else {
            spacing = subRes;
        }

        //解析防伪类型，解码类型
        dian = res.lastIndexOf(".");
        String decodeType = res.substring(dian,res.length()).replace(".", "");
        res = res.substring(0, dian);
        String fwType = res.replace(".", "");

        //创建 CodeDrawingInfo对象
        CodeDrawingInfo codeDrawingInfo = new CodeDrawingInfo();
        codeDrawingInfo.setEncryptionCode(encryptionCode);
        codeDrawingInfo.setMarkingString(markingString);
        codeDrawingInfo.setAntiFakeType(fwType);
        codeDrawingInfo.setCode(code);
        codeDrawingInfo.setCodeDrawingQuality(quality);
        codeDrawingInfo.setDecodeState(decodeType);
        codeDrawingInfo.setDotSpacing(spacing);
        codeDrawingInfo.setDotSize(dotSize);
        return codeDrawingInfo;
    }

}
