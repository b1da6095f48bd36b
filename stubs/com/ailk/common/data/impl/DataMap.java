/*
 * Stand-in for the maker's data library, which cannot be had: a map built from JSON object text,
 * whose toString gives JSON again.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IData;
import com.alibaba.fastjson.JSON;

import java.util.HashMap;

public class DataMap extends HashMap<String, Object> implements IData {
    private static final long serialVersionUID = 1L;

    public DataMap() {
    }

    public DataMap(String json) {
        putAll(JSON.parseObject(json));
    }

    public String getString(String name, String defaultValue) {
        Object value = get(name);
        return value == null ? defaultValue : value.toString();
    }

    public long getLong(String name) {
        Object value = get(name);
        return value == null ? 0L : Long.parseLong(value.toString());
    }

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
