/*
 * Connects to a database using the querydsl settings and writes Java sources generated from its
 * metadata. The settings are read only when the task runs, and a null driverClass, userName or
 * password fails before any connection is made. A MetaDataExporterExt is given the per-layer paths
 * and packages, MySQL templates, type overrides and table filters. It then exports from the
 * connection's metadata, and the connection is closed afterwards.
 */
package com.vellerel.utils.codegen

import com.querydsl.codegen.JavaTypeMappings
import com.querydsl.sql.Configuration
import com.querydsl.sql.MySQLTemplates
import com.querydsl.sql.SQLTemplates
import com.querydsl.sql.codegen.MetaDataSerializer

import java.sql.Driver

import org.gradle.api.DefaultTask
import org.gradle.api.Task
import org.gradle.api.tasks.TaskAction

class QuerydslGeneratorTask extends DefaultTask {

    @TaskAction
    def run() {
        String driverClass = project.querydsl.driverClass
        String userName = project.querydsl.userName
        String password = project.querydsl.password
        String jdbcUrl = project.querydsl.jdbcUrl
        String domainSrcPath = project.querydsl.domainSrcPath
        String domainPackageName = project.querydsl.domainPackageName
        String repositorySrcPath = project.querydsl.repositorySrcPath
        String repositoryPackageName = project.querydsl.repositoryPackageName
        String serviceSrcPath = project.querydsl.serviceSrcPath
        String servicePackageName = project.querydsl.servicePackageName
        String controllerSrcPath = project.querydsl.controllerSrcPath
        String controllerPackageName = project.querydsl.controllerPackageName
        boolean exportForeignKeys = project.querydsl.exportForeignKeys
        String excludeTableNamePattern = project.querydsl.excludeTableNamePattern
        String includeTableNamePattern = project.querydsl.includeTableNamePattern

        // The driver is loaded by name, so its class must be loadable from this class's class
        // loader.
        Driver driver = (Driver) Class.forName(driverClass).newInstance()
        Properties properties = new Properties()
        properties.setProperty("user", userName)
        properties.setProperty("password", password)
        properties.setProperty("remarks", "true") // 使用包含注释

        // Driver.connect returns null for a URL the driver does not accept, so a mismatched
        // jdbcUrl surfaces at connection.metaData.
        def connection = driver.connect(jdbcUrl, properties)
        def exporter = new MetaDataExporterExt()

        exporter.setPackageName(domainPackageName)
        exporter.setRepositorySrcPath(repositorySrcPath)
        exporter.setRepositoryPackageName(repositoryPackageName)

        exporter.setServiceSrcPath(serviceSrcPath)
        exporter.setServicePackageName(servicePackageName)

        exporter.setControllerSrcPath(controllerSrcPath)
        exporter.setControllerPackageName(controllerPackageName)

        // 生成的Java 类输出的路径
        File outputDir = new File(domainSrcPath)
        // Adding the output folder to compileJava makes generated classes compile with the
        // project; getByName throws when no compileJava task exists.
        Task javaCompileTask = project.tasks.getByName("compileJava")
        javaCompileTask.source(outputDir)
        exporter.setTargetFolder(outputDir)

        exporter.setSerializerClass(MetaDataSerializer.class)
        exporter.setBeanSerializerClass(EntityBeanSerializer.class)

        SQLTemplates templates = new MySQLTemplates()
        Configuration configuration = new Configuration(templates)
        // Columns of these SQL types map to these Java types: json becomes String, while datetime
        // and date both become java.util.Date.
        configuration.registerType("json", String.class)
        configuration.registerType("datetime", Date.class)
        configuration.registerType("date", Date.class)

        // Primary keys are always exported, but foreign keys only when exportForeignKeys is set,
        // which defaults to false.
        exporter.setExportPrimaryKeys(true)
        exporter.setExportForeignKeys(exportForeignKeys)
        exporter.setConfiguration(configuration)
        exporter.setTypeMappings(new JavaTypeMappings())

        exporter.setExcludeTableNamePattern(excludeTableNamePattern)
        exporter.setIncludeTableNamePattern(includeTableNamePattern)
        exporter.setColumnAnnotations(true)
        try {
            exporter.export(connection.metaData)
        } finally {
            connection?.close()
        }
    }
}
