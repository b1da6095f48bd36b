/*
 * Prepares a business result and writes it back to the HTTP client. transfData adds a result code,
 * an info text and a record count to an IData, or to the first row of an IDataset, and keeps any
 * value already set. doResponse then either streams an InputStream as raw bytes or writes the
 * value's text, encrypting it when the data action is set up for that. getTemplateEngine picks a
 * template engine from a type string, and the before/after hooks do nothing here.
 */
package com.ai.ipu.server.frame.handle.impl;

import com.ai.ipu.server.config.DataConfig;
import com.ai.ipu.server.engine.ITemplateEngine;
import com.ai.ipu.server.engine.impl.BeetlTemplateEngine;
import com.ai.ipu.server.engine.impl.MustacheTemplateEngine;
import com.ai.ipu.server.engine.impl.VelocityTemplateEngine;
import com.ai.ipu.server.frame.handle.IServletHandler;
import com.ai.ipu.server.servlet.ServletManager;
import com.ai.ipu.server.util.MobileUtility;
import com.ailk.common.data.IData;
import com.ailk.common.data.IDataset;
import com.ailk.common.data.impl.DataMap;

import java.io.InputStream;

import javax.servlet.ServletOutputStream;
import javax.servlet.http.HttpServletResponse;

import org.apache.log4j.Logger;

public class DefaultServletHandler implements IServletHandler {
    protected final transient Logger log = Logger.getLogger(getClass());
    /**
     * These three keys hold the status fields added to each result; a key that already has a value
     * is never overwritten.
     */
    private static final String X_RECORDNUM = "X_RECORDNUM";
    private static final String X_RESULTCODE = "X_RESULTCODE";
    private static final String X_RESULTINFO = "X_RESULTINFO";

    // 成功的返回码
    private static final String SUCCESS_CODE = "0";

    public DefaultServletHandler() {
    }

    public Object transfData(Object obj) throws Exception {
        // 没有返回值
        if (obj == null) {
            // A null result becomes an empty map, so the client still receives code 0, info NULL
            // and record count 0.
            obj = new DataMap();
        }
        // 返回值为IData
        if (obj instanceof IData) {
            IData result = (IData) obj;
            // An empty map reports NULL and 0, and any non-empty map reports OK and 1; for
            // example, a map holding only a NAME entry gets X_RECORDNUM 1.
            String info = result.isEmpty() ? "NULL" : "OK";
            int num = result.isEmpty() ? 0 : 1;
            // 赋值code
            if (result.get(X_RESULTCODE) == null) {
                result.put(X_RESULTCODE, SUCCESS_CODE);
            }
            // 赋值info
            if (result.get(X_RESULTINFO) == null) {
                result.put(X_RESULTINFO, info);
            }

            // 赋值record num
            if (result.get(X_RECORDNUM) == null) {
                result.put(X_RECORDNUM, num);
            }
        }
        // 返回值为IDataset
        else if (obj instanceof IDataset) {
            IDataset results = (IDataset) obj;
            // 返回的数据集为空
            if (results.size() == 0) {
                // An empty dataset gets a placeholder row to carry the status fields, so its
                // record count then reads 1, not 0.
                results.add(new DataMap());
            }
            IData result = (IData) results.get(0);
            // 赋值code
            if (result.get(X_RESULTCODE) == null) {
                result.put(X_RESULTCODE, SUCCESS_CODE);
            }
            // 赋值info
            if (result.get(X_RESULTINFO) == null) {
                result.put(X_RESULTINFO, "OK");
            }

            //赋值record num
            if (result.get(X_RECORDNUM) == null) {
                // The count is the dataset size, including the row that carries the status, so
                // three rows give X_RECORDNUM 3.
                result.put(X_RECORDNUM, results.size());
            }
        }

        // A value that is neither IData nor IDataset is returned unchanged.
        return obj;
    }

    /**
     * 获取对应返回模板引擎及返回界面
     */
    public ITemplateEngine getTemplateEngine(String engineType, String templateFile) throws Exception {
        ITemplateEngine engine = null;
        // Type names are matched exactly and with case; an unknown type is reported through
        // MobileUtility, and engine stays null.
        if ("mustable".equals(engineType)) {
            engine = new MustacheTemplateEngine(templateFile);
        } else if ("beetl".equals(engineType)) {
            engine = new BeetlTemplateEngine(templateFile);
        } else if ("velocity".equals(engineType)) {
            engine = new VelocityTemplateEngine(templateFile);
        } else {
            MobileUtility.error("没有匹配的模板引擎");
        }
        return engine;
    }

    public void doResponse(Object out) throws Exception {
        //若返回二进制文件输出流，则组合成文件包下载
        if (out instanceof InputStream) {
            InputStream inputStream = (InputStream) out;
            ServletOutputStream sos = null;
            try {
                int byteread = 0;
                // The loop copies in 1 KB chunks until read returns -1, and writes only the byte
                // count actually read into the chunk.
                byte[] tempbytes = new byte[1024];
                sos = ServletManager.getResponse().getOutputStream();
                while ((byteread = inputStream.read(tempbytes)) != -1) {
                    sos.write(tempbytes, 0, byteread);
                }
                sos.flush();
            } catch (Exception e) {
                MobileUtility.error("下载文件失败!", e);
            } finally {
                if (inputStream != null) {
                    inputStream.close();
                }
                if (sos != null) {
                    sos.close();
                }
            }
            return;
        }

        String outstr = out == null ? null : out.toString();
        HttpServletResponse response = ServletManager.getResponse();
        String dataAction = ServletManager.getDataAction();
        if (outstr != null) {
            // 参数加密
            if (DataConfig.isEncrypt(dataAction)) {
                if (log.isDebugEnabled()) {
                    StringBuilder logStr = new StringBuilder();
                    logStr.append(">>> doResponse plaintext: ").append(outstr);
                    log.debug(logStr.toString());
                }
                outstr = ServletManager.getSecurityHandle().responseEncrypt(outstr);
            }
        } else {
            // A null output is sent as the four-character text null.
            outstr = "null";
        }

        response.setHeader("content-type", "text/html; charset=" + ServletManager.encode);
        // The length is counted in bytes of the configured encoding, not characters; in UTF-8, two
        // three-byte characters give 6.
        response.setHeader("Content-Length", String.valueOf(outstr.getBytes(ServletManager.encode).length));

        if (log.isDebugEnabled()) {
            log.debug(">>> doResponse outstr: " + outstr);
        }

        response.getWriter().print(outstr);
        response.getWriter().flush();
    }

    @Override
    public void beforeBizData(String action, IData param) throws Exception {

    }

    @Override
    public void afterBizData(String action, IData param, Object output) throws Exception  {

    }
}
