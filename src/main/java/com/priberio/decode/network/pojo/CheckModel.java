package com.priberio.decode.network.pojo;

import java.io.Serializable;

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
        if (!this.getCode().equals(other.getCode())) {
            return false;
        }

        return this.getMsg().equals(other.getMsg());
    }

    @Override
    public int hashCode() {
        int hash = this.getCode().hashCode();
        hash = 31 * hash + this.getMsg().hashCode();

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
