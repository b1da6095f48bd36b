package com.ai.ipu.example;

import com.ai.ipu.server.frame.context.impl.AbstractContextManager;
import com.ai.ipu.server.frame.context.impl.ContextData;
import com.ai.ipu.server.frame.session.impl.AbstractSessionManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;
import com.ailk.common.data.impl.DatasetList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.util.List;

/**
 * The example's business class: each public method taking one IData is a data action of data.xml.
 */
public class ExampleBean {

    /**
     * One row for each entry of the ITEMS list.
     */
    public IDataset items(IData param) {
        List<?> entries = (List<?>) param.get("ITEMS");
        if (entries == null) {
            MobileUtility.error("缺少参数ITEMS");
        }
        IDataset rows = new DatasetList();
        for (Object entry : entries) {
            IData row = new DataMap();
            row.put("NAME", entry);
            rows.add(row);
        }
        return rows;
    }

    /**
     * The data of the Index page: the rows of items, none without ITEMS.
     */
    public IData catalog(IData param) {
        IData result = new DataMap();
        result.put("ITEMS", param.containsKey("ITEMS") ? items(param) : new DatasetList());
        return result;
    }

    public InputStream download(IData param) throws Exception {
        return new ByteArrayInputStream(param.getString("TEXT", "").getBytes("UTF-8"));
    }

    public IData login(IData param) throws Exception {
        ContextData contextData = new ContextData();
        contextData.put("USER", param.getString("USER", ""));
        IData result = new DataMap();
        result.put("SESSION_ID", AbstractSessionManager.getInstance().createSession(contextData));
        result.put("USER", contextData.get("USER"));
        return result;
    }

    /**
     * Counts the visits of the session's user in the context data, which is then written back.
     */
    public IData profile(IData param) throws Exception {
        ContextData contextData = (ContextData) AbstractContextManager.getInstance().getContext().getContextData();
        contextData.put("VISITS", contextData.getLong("VISITS") + 1);
        contextData.setDirty(true);
        IData result = new DataMap();
        result.put("USER", contextData.get("USER"));
        result.put("VISITS", contextData.get("VISITS"));
        return result;
    }

    public IData logout(IData param) throws Exception {
        AbstractSessionManager.getInstance().destorySession();
        return new DataMap();
    }
}
