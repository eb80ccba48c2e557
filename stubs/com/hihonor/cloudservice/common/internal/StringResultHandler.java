/* Stand-in for the account SDK interface StringResultHandler (not served by any registry): a text result or an error. */
package com.hihonor.cloudservice.common.internal;

import com.hihonor.honorid.core.helper.handler.ErrorStatus;

public interface StringResultHandler {
    void onFinish(String result);

    void onError(ErrorStatus errorStatus);
}
