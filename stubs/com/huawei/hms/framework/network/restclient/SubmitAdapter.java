/* Stand-in for the HMS network framework interface restclient.SubmitAdapter (not served by any registry): turns a
   Submit<R> into the type a service method returns. */
package com.huawei.hms.framework.network.restclient;

import java.lang.annotation.Annotation;
import java.lang.reflect.Type;

public interface SubmitAdapter<R, T> {
    Type responseType();

    T adapt(Submit<R> submit);

    abstract class Factory {
        public abstract SubmitAdapter<?, ?> get(Type returnType, Annotation[] annotations, RestClient client);
    }
}
