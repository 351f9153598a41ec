/*
 * Writes each table's bean as a JPA entity, with @Id and @GeneratedValue on its primary key.
 */
package com.vellerel.utils.codegen

import com.mysema.codegen.CodeWriter
import com.querydsl.codegen.BeanSerializer
import com.querydsl.codegen.EntityType
import com.querydsl.codegen.SerializerConfig
import com.querydsl.sql.codegen.support.PrimaryKeyData
import com.vellerel.utils.codegen.annotation.GeneratedValueImpl
import com.vellerel.utils.codegen.annotation.IdImpl

import java.lang.annotation.Annotation
import java.lang.reflect.InvocationHandler
import java.lang.reflect.Proxy
import javax.persistence.Entity
import javax.persistence.Table

/**
 * Adds the annotations to the model in place before the inherited serializer writes it, so they
 * come out with the rest of the bean.
 */
class EntityBeanSerializer extends BeanSerializer {

    @Override
    void serialize(EntityType model, SerializerConfig config, CodeWriter writer) {
        // This flattens the columns of every primary key. It is null when the table has no key,
        // and then Groovy's in is false for every column name, so no property gets @Id.
        List<String> keyColumns = model.data[PrimaryKeyData]?.collectMany { it.columns }
        // With a composite key, every key column gets both annotations.
        model.properties.findAll { it.data.COLUMN.name in keyColumns }.each {
            it.addAnnotation(new IdImpl())
            it.addAnnotation(new GeneratedValueImpl())
        }
        model.addAnnotation(annotation(Entity, [:]))
        // For example, the author table gives [name: 'author'], which shows up as
        // @Table(name="author").
        model.addAnnotation(annotation(Table, [name: model.data.table]))
        super.serialize(model, config, writer)
    }

    /** An annotation whose members not in values keep their defaults. */
    private static Annotation annotation(Class<? extends Annotation> type, Map values) {
        // Returns the annotation type for annotationType so the writer can name it. Other members
        // return the value in values or the member's default.
        Proxy.newProxyInstance(type.classLoader, [type] as Class[], { proxy, method, args ->
            method.name == 'annotationType' ? type : values.getOrDefault(method.name, method.defaultValue)
        } as InvocationHandler)
    }
}
