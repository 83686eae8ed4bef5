// Stand-in for the speech SDK's InitListener (the real SDK is not served by any registry); see README.
package com.iflytek.cloud;

public interface InitListener {

    void onInit(int code);
}
