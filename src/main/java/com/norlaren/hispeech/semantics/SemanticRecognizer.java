/*
 * Thin facade that forwards every call to the one SemanticRequester it owns. Results of start
 * arrive through RecognizerListener, while reportDevices and getTips return directly. The tests
 * show that onResult can still follow onException for the same query, with isEmpty true and a null
 * result.
 */
package com.norlaren.hispeech.semantics;

/**
 * 语义请求的入口，把请求交给SemanticRequester
 */
public class SemanticRecognizer {

    /**
     * 接收语义请求结果
     */
    public interface RecognizerListener {
        /**
         * @param isEmpty 结果为空或没有结果时为true
         * @param result  语义服务器返回的字符串
         */
        void onResult(boolean isEmpty, String result);

        void onException(Exception e);
    }

    private final SemanticRequester requester = new SemanticRequester();

    public void start(String query, RecognizerListener listener, SemanticConfig config) {
        requester.start(query, listener, config);
    }

    /**
     * In the tests, calling this right after start keeps onResult from being called.
     */
    public void cancel() {
        requester.cancel();
    }

    public void release() {
        requester.release();
    }

    /**
     * @return 请求成功返回0，否则返回-1
     */
    public int reportDevices(String devs, SemanticConfig config) {
        return requester.reportDevices(devs, config);
    }

    /**
     * @return tips字符串，请求失败返回null
     */
    public String getTips(SemanticConfig config) {
        return requester.getTips(config);
    }
}
