// Stand-in for the customer-service SDK's JsonType: the cmd value of an attachment class.
package com.qiyukf.unicorn.protocol.annotation;

import java.lang.annotation.ElementType;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.lang.annotation.Target;

@Retention(RetentionPolicy.RUNTIME)
@Target(ElementType.TYPE)
public @interface JsonType {

    int value();
}
