/* Stand-in for the HMS network framework interface restclient.hwhttp.HttpUrlCallback (not served by any
   registry). */
package com.huawei.hms.framework.network.restclient.hwhttp;

import com.huawei.hms.framework.network.restclient.Submit;

public interface HttpUrlCallback {
    void onResponse(Submit<?> submit, Response response);

    void onFailure(Submit<?> submit, Throwable throwable);
}
