/*
 * Stand-in for the maker's data library, which cannot be had: a list of rows whose toString gives
 * JSON array text.
 */
package com.ailk.common.data.impl;

import com.ailk.common.data.IDataset;
import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

public class DatasetList extends ArrayList<Object> implements IDataset {
    private static final long serialVersionUID = 1L;

    @Override
    public String toString() {
        return JSON.toJSONString(this);
    }
}
