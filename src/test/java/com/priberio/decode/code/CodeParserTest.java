/*
 * Checks that CodeParser reads a dot-separated marking string from its right end, and that it
 * splits a decoded code into a 108-character encryption code followed by that marking string.
 */
package com.priberio.decode.code;

import com.priberio.decode.code.model.CodeDrawingInfo;
import com.priberio.decode.code.model.CrudeCode;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

public class CodeParserTest {

    /**
     * 108 'E' characters: new char[108] holds only NUL characters, and each one is replaced.
     */
    private static final String ENC = new String(new char[108]).replace('\0', 'E');

    /** Marking string: antiFakeType.decodeState.spacing(3).quality(4).vid.cid.dotSize */
    @Test
    public void markingStringFieldsAreReadFromTheEnd() {
        CodeDrawingInfo info = CodeParser.parseCodeDrawingInfo("1.10.123.0045.3.107.5");
        assertEquals("1", info.getAntiFakeType());
        assertEquals("10", info.getDecodeState());
        assertEquals("123", info.getDotSpacing());
        assertEquals("0045", info.getCodeDrawingQuality());
        assertEquals("3", info.getCode().getVid());
        assertEquals("107", info.getCode().getCid());
        // The dot size keeps its leading dot ('.5'), unlike the other fields.
        assertEquals(".5", info.getDotSize());

        // a decoded code: 108 characters of encryption code, then the marking string
        CrudeCode crude = CodeParser.parseCrudeCode(ENC + ".6.099.0100.1.73.4");
        assertEquals(ENC + ".6.099.0100.1.73.4", crude.getCrudeCode());
        assertEquals(ENC, crude.getEncryptionCode());
        assertEquals(".6.099.0100.1.73.4", crude.getMarkingString());

        info = CodeParser.parseEncryptedDrawingInfo(ENC + ".6.099.0100.1.73.4");
        // After the encryption code the marking string begins with a dot, so the field before it,
        // the anti-fake type, comes out empty.
        assertEquals("", info.getAntiFakeType());
        assertEquals("6", info.getDecodeState());
        assertEquals("099", info.getDotSpacing());
        assertEquals("0100", info.getCodeDrawingQuality());
        assertEquals("1", info.getCode().getVid());
        assertEquals("73", info.getCode().getCid());
        assertEquals(".4", info.getDotSize());
    }
}
