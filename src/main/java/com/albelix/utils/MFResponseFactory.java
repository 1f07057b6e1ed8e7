/*
 * Abstract base that turns a raw response into success or error callbacks. didReceiveResponse asks
 * the subclass for a response type. It then either reads the JSON through readIO and hands the
 * subclass's model to the listener, or fills a lazily created GSResponseError and reports it.
 * Error titles and summaries come from the JSON when present, otherwise from the subclass's
 * fallback text. An optional server log hears about successes and about errors other than
 * NETWORK_ERROR. The error object is kept on the instance and reused across calls.
 */
package com.albelix.utils;

import android.util.Log;

import com.albelix.myfitapplib.model.JSONReadable;

import org.json.JSONObject;

public abstract class MFResponseFactory implements JSONReadable {

    public int responseType;
    public Listener listener;
    private GSResponseError error;

    private int tag;

    public interface Listener<E> {

        public void onSuccessResponse(MFResponseFactory factory, E model);

        public void onErrorResponse(GSResponseError error);
    }

    public interface GSResponseType {
        int NETWORK_ERROR = 102;
        int SUCCESS = 0;
        int SERVER_SIDE_ERROR = 103;
        int API_ERR_NETWORK_ERROR = 100;
        int API_ERR_NETWORK_UNREACHABLE = 101;
        int UNKNOWN_ERROR = 100;
        int INVALID_AUTHENTICATION = 101;
        int NETWORK_TIME_OUT_ERROR = 104;
    }

    //logging

    public interface GSResponseServerLog {
        void logSuccessResponse();

        void logErrorResponse(GSResponseError error);
    }

    private GSResponseServerLog responseServerLog;

    public abstract int gatResponseType(JSONObject jsonObject);

    public abstract Object getModal(JSONObject jsonObject);

    public void didReceiveResponse(Object object) {

        // Anything that is not a JSONObject, including null, is treated as a network error with no
        // body.
        if (!(object instanceof JSONObject)) {
            this.responseType = GSResponseType.API_ERR_NETWORK_ERROR;
            handleErrorResponse(null);
            return;
        }

        this.responseType = gatResponseType((JSONObject) object);

        if (this.responseType == GSResponseType.SUCCESS) {
            handleSuccessResponse((JSONObject) object);
        } else {
            handleErrorResponse((JSONObject) object);
        }
    }

    protected void handleSuccessResponse(JSONObject jsonObject) {
        try {
            // Any exception from readIO, getModal or the listener sends this response down the
            // error path instead.
            this.readIO(jsonObject);
            listener.onSuccessResponse(this, getModal(jsonObject));
        } catch (Exception e) {
            this.responseType = GSResponseType.API_ERR_NETWORK_ERROR;
            handleErrorResponse(null);
        }

        // This log call runs after the try whether or not it failed.
        if (this.responseServerLog != null) {
            this.responseServerLog.logSuccessResponse();
        }

    }

    protected void handleErrorResponse(JSONObject jsonObject) {

        // Only NETWORK_ERROR skips reading the body. A null body from the other paths makes
        // getString throw, which is ignored, so both fallbacks apply: for example,
        // didReceiveErrorResponse sets type 100, the title stays null, and getErrorTitleFor(100)
        // fills it.
        if (this.responseType == GSResponseType.NETWORK_ERROR) {
        } else {

            try {
                this.getError().errorTitle = jsonObject.getString("errorTitle");
                this.getError().errorSummary = jsonObject.getString("errorDescription");
            } catch (Exception ignored) {
            }

        }

        getError().setErrorType(this.responseType);

        // Fallbacks only fill null fields, so a title or summary left from an earlier response on
        // this instance is kept.
        if (getError().getErrorTitle() == null) {
            getError().setErrorTitle(getErrorTitleFor(this.responseType));
        }

        if (getError().getErrorSummary() == null) {
            getError().setErrorSummary(getErrorMessageFor(this.responseType));
        }


        listener.onErrorResponse(getError());

        // Errors of type 102 are not sent to the server log.
        if (responseServerLog != null && getError().getErrorType() != GSResponseType.NETWORK_ERROR) {
            responseServerLog.logErrorResponse(getError());
        }

    }

    public abstract String getErrorMessageFor(int code);

    public abstract String getErrorTitleFor(int code);

    public void didReceiveErrorResponse(Exception nwExp) {
        // The exception is not inspected; every transport failure is reported as type 100.
        this.responseType = GSResponseType.API_ERR_NETWORK_ERROR;
        handleErrorResponse(null);
    }

    public class GSResponseError {

        public String getErrorTitle() {
            return errorTitle;
        }

        public void setErrorTitle(String errorTitle) {
            this.errorTitle = errorTitle;
        }

        public int getErrorType() {
            return errorType;
        }

        public void setErrorType(int errorType) {
            this.errorType = errorType;
        }

        protected String errorTitle;

        public String getErrorSummary() {
            return errorSummary;
        }

        public void setErrorSummary(String errorSummary) {
            this.errorSummary = errorSummary;
        }

        protected String errorSummary;

        private int errorType;
    }

    protected GSResponseError getError() {
        // Created on first use and reused afterwards.
        if (this.error == null) {
            this.error = new GSResponseError();
        }
        return this.error;
    }


    @Override
    protected void finalize() throws Throwable {
        Log.d("TAG", "------------------------------------------finalize------------------------------------");
        Log.d("TAG", "MFResponseFactory");
        Log.d("TAG", "------------------------------------------finalize------------------------------------");
        super.finalize();
    }


    public GSResponseServerLog getResponseServerLog() {
        return responseServerLog;
    }

    public void setResponseServerLog(GSResponseServerLog responseServerLog) {
        this.responseServerLog = responseServerLog;
    }

    public MFResponseFactory(Listener listener) {
        this.listener = listener;
    }

    public int getTag() {
        return tag;
    }

    public void setTag(int tag) {
        this.tag = tag;
    }
}
