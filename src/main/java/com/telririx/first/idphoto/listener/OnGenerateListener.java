/*
 * Success and failure callbacks for a generation step, carrying no data.
 */
package com.telririx.first.idphoto.listener;

public interface OnGenerateListener {
    void onGenerateSuccess();

    void onGenerateFail();
}
