/*
 * Stand-in for the maker's data library, which cannot be had: a list of rows, written out as JSON.
 */
package com.ailk.common.data;

import java.util.List;

public interface IDataset extends List<Object> {
}
