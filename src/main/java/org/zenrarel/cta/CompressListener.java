/*
 * Callback interface for a compression run: failure, success and progress each deliver a message
 * string.
 */
package org.zenrarel.cta;

public interface CompressListener {
    /*压缩失败*/
    void onExecFail(String errorMessage);

    void onExecSuccess(String successMessage);

    void onExecProgress(String progressMessage);
}
