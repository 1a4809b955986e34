// Stand-in for the iFlytek MSC speech SDK (not served by any registry): a speech service that understands only the result a test gives it.
package com.iflytek.cloud;

public interface InitListener {
    void onInit(int code);
}
