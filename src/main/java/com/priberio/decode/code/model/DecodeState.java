/*
 * Maps each decode outcome to its string code and back, so a code segment can be turned into a
 * state.
 */
package com.priberio.decode.code.model;

/**
 * 解码状态，标识码中的解码类型段
 */
public enum DecodeState {
    SUCCESS_0("0"),
    FAIL("1"),
    TOOBIG("2"),
    SUCCESS_6("6"),
    CODECOPY("9"),
    MODELERROR_01("10"),
    MODELERROR_02("11"),
    /**
     * 不认识的状态
     */
    UNKNOWN("");

    private String value;

    DecodeState(String value) {
        this.value = value;
    }

    public String getValue() {
        return value;
    }

    /**
     * Scans the constants in declaration order and returns the first match; null or any unmatched
     * text falls through to UNKNOWN instead of throwing.
     */
    public static DecodeState getDecodeState(String value) {
        for (DecodeState state : values()) {
            if (state.value.equals(value)) {
                return state;
            }
        }
        return UNKNOWN;
    }
}
