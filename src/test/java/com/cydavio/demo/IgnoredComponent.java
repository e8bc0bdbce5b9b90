/*
 * Carries ScanIgnore, so the application's component scan skips it even though it is a Component.
 */
package com.cydavio.demo;

import com.cydavio.core.common.annotations.ScanIgnore;

import org.springframework.stereotype.Component;

@Component
@ScanIgnore
public class IgnoredComponent {
}
