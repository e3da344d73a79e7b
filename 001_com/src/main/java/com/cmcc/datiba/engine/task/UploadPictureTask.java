/*
 * Uploads one image file as a multipart form to the server's file action and reports the outcome
 * to an UploadFileListener. The constructor wires tag, listener, URL and request params into
 * BaseUploadTask. handleUploadSuccess decides success from the response text alone.
 */
package com.cmcc.datiba.engine.task;

import android.text.TextUtils;

import com.cmcc.datiba.engine.UploadFileListener;
import com.cmcc.framework.log.LogTracer;
import com.cmcc.framework.task.BaseUploadTask;
import com.example.datiba.utils.SerUrlS;
import com.loopj.android.http.RequestParams;

import java.io.File;

import org.apache.http.Header;

/**
 * 上传图片的任务类
 */
public class UploadPictureTask extends BaseUploadTask {
    private static final String TAG = UploadPictureTask.class.getSimpleName();

    public UploadPictureTask(UploadFileListener uploadPictureListener, String filePath, String newFileName) {
        setTag(UploadPictureTask.class.getSimpleName());
        setListener(uploadPictureListener);
        setUrl(SerUrlS.SERVER_URL5 + "p/file.action");
        setRequestParams(getUploadParam(filePath, newFileName));
    }

    /**
     * Returns null when the file is missing or empty, or when adding it fails. The upload uses
     * newFileName unless that is empty or null; for example, "dir/a.jpg" with "" uploads as
     * "a.jpg".
     */
    private RequestParams getUploadParam(String filePath, String newFileName) {
        RequestParams param = null;
        File file = new File(filePath);
        if (!file.exists() || file.length() <= 0) {
            LogTracer.printLogLevelDebug(TAG, "file is null!");
            return param;
        }
        String fileName = TextUtils.isEmpty(newFileName) ? file.getName() : newFileName;

        try {
            param = new RequestParams();
            param.put("picname", fileName);
            param.put("img", file);

        } catch (Exception e) {
            LogTracer.printException(e);
            return null;
        }

        return param;
    }

    @Override
    protected void handleUploadSuccess(int statusCode, Header[] headers, byte[] response) {
        super.handleUploadSuccess(statusCode, headers, response);
        // An HTTP success still counts as a failure unless the body, decoded with the default
        // charset, equals the exact text below. Otherwise the whole body is passed on as the error
        // message.
        String result = new String(response);
        LogTracer.printLogLevelDebug(getTag(), "onSuccess result = " + result);
        if ("Upload File Success !".equals(result)) {
            notifyUploadSuccess(statusCode, null);
        } else {
            String errorMsg = result;
            notifyUploadFailed(statusCode, errorMsg, null);
        }
    }
}
