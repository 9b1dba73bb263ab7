package com.fenrivia.cable.data;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * assets/address.json: {"province":[{"n":..,"i":..}], "city":{"<provinceCode>":[..]},
 * "district":{"<cityCode>":[..]}}, with n the name and i the code ("xx0000" a province,
 * "xxxx00" a city).
 */
public class YwpAddressBean {
    private List<AddressItemBean> province;
    private Map<String, List<AddressItemBean>> city;
    private Map<String, List<AddressItemBean>> district;

    public List<AddressItemBean> getProvince() {
        return province;
    }

    /**
     * The cities of a province; an unknown code (none picked yet) gives an empty list.
     */
    public List<AddressItemBean> getCitysById(String provinceCode) {
        List<AddressItemBean> list = city.get(provinceCode);
        return list == null ? new ArrayList<AddressItemBean>() : list;
    }

    /**
     * The districts of a city; an unknown code (none picked yet) gives an empty list.
     */
    public List<AddressItemBean> getDistrictsById(String cityCode) {
        List<AddressItemBean> list = district.get(cityCode);
        return list == null ? new ArrayList<AddressItemBean>() : list;
    }

    public static class AddressItemBean {
        private String n;
        private String i;

        public String getN() {
            return n;
        }

        public String getI() {
            return i;
        }
    }
}
