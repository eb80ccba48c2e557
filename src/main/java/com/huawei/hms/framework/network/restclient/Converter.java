/*
 * Defines a two-way conversion contract between values and REST request or response bodies.
 * Converter.convert turns an F into a T and may throw IOException. Each Factory hook returns null
 * by default, meaning this factory cannot handle the given type. Subclasses override only the
 * hooks they support, and can use the protected helpers to inspect generic types.
 */
package com.huawei.hms.framework.network.restclient;

import com.huawei.hms.framework.network.restclient.hwhttp.RequestBody;
import com.huawei.hms.framework.network.restclient.hwhttp.ResponseBody;
import com.huawei.hms.framework.network.util.Utils;

import java.io.IOException;
import java.lang.annotation.Annotation;
import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

public interface Converter<F, T> {
    T convert(F value) throws IOException;

    abstract class Factory {

        public Converter<?, RequestBody> requestBodyConverter(Type type, Annotation[] parameterAnnotations,
            Annotation[] methodAnnotations, RestClient client) {
            return null;
        }

        public Converter<?, String> stringConverter(Type type, Annotation[] annotations, RestClient client) {
            return null;
        }

        public Converter<ResponseBody, ?> responseBodyConverter(Type type, Annotation[] annotations,
            RestClient client) {
            return null;
        }

        /**
         * Delegates to Utils so that factory subclasses can read a generic argument's bound, such
         * as the element type of a List.
         */
        protected static Type getParameterUpperBound(int index, ParameterizedType type) {
            return Utils.getParameterUpperBound(index, type);
        }

        protected static Class<?> getRawType(Type type) {
            return Utils.getRawType(type);
        }
    }
}
