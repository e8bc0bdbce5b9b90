/*
 * Starts the Spring Boot application with a component scan that leaves out any class annotated
 * with ScanIgnore; CoreJobsTest checks that such a class gets no bean.
 */
package com.cydavio;

import com.cydavio.core.common.annotations.ScanIgnore;

import org.springframework.boot.SpringApplication;
import org.springframework.boot.autoconfigure.SpringBootApplication;
import org.springframework.context.annotation.ComponentScan;

@SpringBootApplication
@ComponentScan(excludeFilters = @ComponentScan.Filter(ScanIgnore.class))
public class CydavioApplication {

    public static void main(String[] args) {
        SpringApplication.run(CydavioApplication.class, args);
    }
}
