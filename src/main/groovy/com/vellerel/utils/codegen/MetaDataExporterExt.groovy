/*
 * The Querydsl exporter with table-name filters, also writing each table's Spring layers.
 */
package com.vellerel.utils.codegen

import com.querydsl.codegen.EntityType
import com.querydsl.sql.SchemaAndTable
import com.querydsl.sql.codegen.DefaultNamingStrategy
import com.querydsl.sql.codegen.MetaDataExporter
import com.querydsl.sql.codegen.support.PrimaryKeyData

import java.sql.DatabaseMetaData

/**
 * createEntityType records each table's type during the inherited export. The layers for the
 * recorded types are written only after that export has finished.
 */
class MetaDataExporterExt extends MetaDataExporter {
    /**
     * Setting any of the *SrcPath properties to null skips that layer. The package name is still
     * used in the imports of the next layer.
     */
    String repositorySrcPath
    String repositoryPackageName
    String serviceSrcPath
    String servicePackageName
    String controllerSrcPath
    String controllerPackageName
    /**
     * Both patterns are matched against the whole table name (==~), not a part of it.
     */
    String excludeTableNamePattern
    String includeTableNamePattern

    private final List<EntityType> exported = []

    MetaDataExporterExt() {
        setNamingStrategy(new DefaultNamingStrategy() {
            @Override
            boolean shouldGenerateClass(SchemaAndTable schemaAndTable) {
                String table = schemaAndTable.table
                // A table is kept only if the default check passes, the include pattern is unset
                // or matches, and the exclude pattern is unset or does not match. For example,
                // include 'auth.*' keeps author and drops book.
                super.shouldGenerateClass(schemaAndTable) && (!includeTableNamePattern || table ==~ includeTableNamePattern) &&
                        !(excludeTableNamePattern && table ==~ excludeTableNamePattern)
            }
        })
    }

    @Override
    protected EntityType createEntityType(SchemaAndTable schemaAndTable, String className) {
        EntityType type = super.createEntityType(schemaAndTable, className)
        // The list is kept in creation order and is never cleared.
        exported << type
        type
    }

    @Override
    void export(DatabaseMetaData md) {
        // This must run first, because it is the call that fills exported.
        super.export(md)
        exported.each { writeLayers(it) }
    }

    private void writeLayers(EntityType bean) {
        String name = bean.simpleName
        String variable = name.uncapitalize()
        // Only the first column of the first key is used, so a composite key yields just one
        // column. This is null when there is no key.
        String keyColumn = bean.data[PrimaryKeyData]?.find()?.columns?.first()
        // Falls back to Object when there is no key column or no matching property. For example,
        // Book's integer id gives JpaRepository<Book, java.lang.Integer>.
        String keyType = bean.properties.find { it.data.COLUMN.name == keyColumn }?.type?.fullName ?: 'Object'
        write(repositorySrcPath, repositoryPackageName, "${name}Repository", """\
import org.springframework.data.jpa.repository.JpaRepository;
import ${bean.fullName};

public interface ${name}Repository extends JpaRepository<${name}, ${keyType}> {
}
""")
        write(serviceSrcPath, servicePackageName, "${name}Service", """\
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.stereotype.Service;
import ${repositoryPackageName}.${name}Repository;

@Service
public class ${name}Service {
    @Autowired
    private ${name}Repository ${variable}Repository;
}
""")
        write(controllerSrcPath, controllerPackageName, "${name}Controller", """\
import org.springframework.beans.factory.annotation.Autowired;
import org.springframework.web.bind.annotation.RestController;
import ${servicePackageName}.${name}Service;

@RestController
public class ${name}Controller {
    @Autowired
    private ${name}Service ${variable}Service;
}
""")
    }

    private static void write(String srcPath, String packageName, String className, String body) {
        if (srcPath == null) {
            return
        }
        // Dots in the package become directories, so package r and BookRepository give
        // srcPath/r/BookRepository.java.
        File file = new File(srcPath, packageName.replace('.', '/') + "/${className}.java")
        file.parentFile.mkdirs()
        // Prepends the package line and overwrites any existing file.
        file.setText("package ${packageName};\n\n${body}", 'UTF-8')
    }
}
