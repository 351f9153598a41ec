/*
 * Supplies a JPA GeneratedValue annotation as a plain object, fixed to database identity-column
 * key generation.
 */
package com.vellerel.utils.codegen.annotation;

import java.lang.annotation.Annotation;

import javax.persistence.GeneratedValue;
import javax.persistence.GenerationType;

public class GeneratedValueImpl implements GeneratedValue {
    @Override
    public GenerationType strategy() {
        return GenerationType.IDENTITY;
    }

    @Override
    public String generator() {
        // Gives no generator name, so readers of this value must accept null.
        return null;
    }

    @Override
    public Class<? extends Annotation> annotationType() {
        return GeneratedValue.class;
    }
}
