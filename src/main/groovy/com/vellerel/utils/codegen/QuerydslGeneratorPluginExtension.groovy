/*
 * Holds the settings that the generation task reads through project.querydsl: database connection,
 * output paths and packages for each layer, and table filters.
 */
package com.vellerel.utils.codegen

class QuerydslGeneratorPluginExtension {
    String driverClass
    String userName
    String password
    String jdbcUrl
    String domainSrcPath
    String domainPackageName
    String repositorySrcPath
    String repositoryPackageName
    String serviceSrcPath
    String servicePackageName
    String controllerSrcPath
    String controllerPackageName
    boolean exportForeignKeys = false
    String excludeTableNamePattern
    String includeTableNamePattern
}
