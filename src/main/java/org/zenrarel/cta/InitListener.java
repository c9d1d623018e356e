/*
 * Callback interface reporting whether a load failed, with an error message, or succeeded.
 */
package org.zenrarel.cta;

public interface InitListener {
    void onLoadFail(String errorMessage);

    /**
     * 加载成功
     */
    void onLoadSuccess();
}
