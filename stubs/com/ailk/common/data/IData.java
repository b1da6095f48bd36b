/*
 * Stand-in for the maker's data library, which cannot be had: only the members this project calls,
 * handing JSON on to fastjson.
 */
package com.ailk.common.data;

import java.util.Map;

public interface IData extends Map<String, Object> {
    public String getString(String name, String defaultValue);

    public long getLong(String name);
}
