/*
 * A serializable code and message pair that compares by value. equals and hashCode both use the
 * two fields and accept nulls through Objects, so equal objects hash alike.
 */
package com.priberio.decode.network.pojo;

import java.io.Serializable;
import java.util.Objects;

public class CheckModel implements Serializable {
    private String code;
    private String msg;

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return msg;
    }


    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }

        if (!(obj instanceof CheckModel)) {
            return false;
        }

        CheckModel other = (CheckModel) obj;
        if (!Objects.equals(this.getCode(), other.getCode())) {
            return false;
        }

        return Objects.equals(this.getMsg(), other.getMsg());
    }

    @Override
    public int hashCode() {
        int hash = Objects.hashCode(this.getCode());
        // The hash is 31*hash(code)+hash(msg); for example, an object with both fields null hashes
        // to 0.
        hash = 31 * hash + Objects.hashCode(this.getMsg());

        return hash;
    }

    @Override
    public String toString() {
        return "CheckModel{" +
                "code='" + code + '\'' +
                ", msg='" + msg + '\'' +
                '}';
    }
}
