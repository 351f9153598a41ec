/*
 * Tests the Gradle plug-in end to end against a local MariaDB database. Each test builds a
 * throwaway project, applies the plug-in, lays its own settings over shared defaults on the
 * querydsl extension and runs generateQueryDSL. It then reads the output through a returned
 * closure. All output goes to one gen directory, with the domain, repository, service and
 * controller packages named d, r, s and c.
 */
package com.vellerel.utils.codegen

import org.gradle.api.Project
import org.gradle.testfixtures.ProjectBuilder
import org.junit.Test

class QuerydslGeneratorPluginTest {
    /** Applies the plug-in as Gradle does, runs generateQueryDSL on sample/start-db.sh's database. */
    private static Closure<String> generate(Map settings) {
        Project project = ProjectBuilder.builder().build()
        project.apply plugin: 'java'
        project.apply plugin: 'com.vellerel.utils.codegen'
        assert project.querydsl instanceof QuerydslGeneratorPluginExtension && project.tasks.generateQueryDSL instanceof QuerydslGeneratorTask
        // Entries in settings replace the defaults with the same key, even when the new value is
        // null.
        String gen = "$project.projectDir/gen"
        ([driverClass: 'org.mariadb.jdbc.Driver', userName: 'querydsl', password: 'querydsl',
          jdbcUrl: 'jdbc:mariadb://localhost/querydsl?nullDatabaseMeansCurrent=true',
          domainSrcPath: gen, domainPackageName: 'd', repositorySrcPath: gen, repositoryPackageName: 'r',
          serviceSrcPath: gen, servicePackageName: 's', controllerSrcPath: gen, controllerPackageName: 'c'] + settings)
                .each { project.querydsl[it.key] = it.value }
        project.tasks.generateQueryDSL.execute()
        // A missing file reads as an empty string, which Groovy treats as false in the absence
        // checks.
        return { String path -> new File(gen, path).with { exists() ? text : '' } }
    }

    @Test
    void writesQueryClassesEntityBeansAndLayers() {
        Closure<String> written = generate([:])
        // Splits the file into blank-line-separated blocks, each keyed by its last token. The
        // class header lands under '{' and each field under its name with a semicolon, such as
        // 'id;'.
        Map parts = written('d/Author.java').split('\n\n').collectEntries { [it.tokenize().last(), it] }
        assert parts['{'] =~ /@Entity\n/ && parts['{'].contains('@Table(name="author")')
        assert parts['id;'] =~ /@Id\n/ && parts['id;'].contains('GenerationType.IDENTITY)') && !parts['name;'].contains('@Id')
        assert written('r/BookRepository.java') =~ /import d.Book;[\s\S]*BookRepository extends JpaRepository<Book, java.lang.Integer>/
        assert written('s/BookService.java') =~ /@Service\n[\s\S]*@Autowired\n    private BookRepository /
        assert written('c/BookController.java') =~ /@RestController\n[\s\S]*@Autowired\n    private BookService /
    }

    @Test
    void includeAndExcludePatternsChooseTheTables() {
        Closure<String> included = generate([includeTableNamePattern: 'auth.*'])
        Closure<String> excluded = generate([excludeTableNamePattern: 'auth.*'])
        // The include and exclude patterns pick opposite tables from the same two.
        assert included('d/QAuthor.java') && !included('d/QBook.java')
        assert !excluded('d/QAuthor.java') && excluded('d/QBook.java')
    }

    @Test
    void foreignKeysAreExportedOnlyWhenSet() {
        assert generate([exportForeignKeys: true])('d/QBook.java').contains('ForeignKey<')
        assert !generate([:])('d/QBook.java').contains('ForeignKey<')
    }

    @Test
    void failsBeforeConnectingWhenDriverClassUserNameOrPasswordIsUnset() {
        ['driverClass', 'userName', 'password'].each { setting ->
            try { // nothing listens on port 1
                // Port 1 is there so that the expected failure is the missing setting, not the
                // connection.
                generate([jdbcUrl: 'jdbc:mariadb://localhost:1/q', (setting): null])
                assert false
            } catch (Exception e) {
                // The task wraps the failure, so the NullPointerException shows up as the cause.
                assert e.cause instanceof NullPointerException
            }
        }
    }
}
