package com.hihonor.parentcontrol.parent.data.database.helper;

import java.lang.annotation.Documented;
import java.lang.annotation.ElementType;
import java.lang.annotation.Inherited;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

/**
 * 标注实体类属性对应的数据库字段。
 */
@Target(ElementType.FIELD)
@Retention(RetentionPolicy.RUNTIME)
@Documented
@Inherited
public @interface DbField {

    /**
     * 数据库字段名
     *
     * @return 数据库字段名称
     */
    String value();

    /**
     * 数据库字段对应的实体类属性对应的方法名
     *
     * @return 字段对应的方法名
     */
    String methodName() default "";
}
