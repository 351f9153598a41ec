/*
 * Registers a querydsl settings block on the project and a generateQueryDSL task that reads those
 * settings when it runs.
 */
package com.vellerel.utils.codegen

import org.gradle.api.Plugin
import org.gradle.api.Project

class QuerydslGeneratorPlugin implements Plugin<Project> {
    @Override
    void apply(Project project) {
        project.extensions.create('querydsl', QuerydslGeneratorPluginExtension)
        project.tasks.create("generateQueryDSL", QuerydslGeneratorTask.class)
    }
}
