/* Stand-in for the account SDK interface CloudRequestHandler (not served by any registry): a Bundle result or an error. */
package com.hihonor.cloudservice.common.handler;

import android.os.Bundle;

import com.hihonor.honorid.core.helper.handler.ErrorStatus;

public interface CloudRequestHandler {
    void onError(ErrorStatus errorStatus);

    void onFinish(Bundle bundle);
}
