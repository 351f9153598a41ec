/*
 * Supplies a JPA Id annotation as a plain object, marking a primary key.
 */
package com.vellerel.utils.codegen.annotation;

import java.lang.annotation.Annotation;

import javax.persistence.Id;

public class IdImpl implements Id {

    @Override
    public Class<? extends Annotation> annotationType() {
        return Id.class;
    }
}
