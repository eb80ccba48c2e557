/*
 * Default adapter that returns the Submit unchanged. It only records the response type, which
 * Utils.getSubmitResponseType derives from the declared return type.
 */
package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.util.Utils;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

final class DefaultSubmitAdapterFactory extends SubmitAdapter.Factory {
    /**
     * Stateless, so one shared instance serves every lookup.
     */
    static final SubmitAdapter.Factory INSTANCE = new DefaultSubmitAdapterFactory();

    @Override
    public SubmitAdapter<?, ?> get(Type returnType, Annotation[] annotations, RestClient client) {
        final Type responseType = Utils.getSubmitResponseType(returnType);
        return new SubmitAdapter<Object, Submit<?>>() {
            @Override
            public Type responseType() {
                return responseType;
            }

            @Override
            public Submit<Object> adapt(Submit<Object> submit) {
                return submit;
            }
        };
    }
}
