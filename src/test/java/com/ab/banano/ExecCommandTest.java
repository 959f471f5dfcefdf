/*
 * Runs sort on two input lines, failing if it takes over 20 seconds, and expects sorted output. A
 * program that cannot start gives empty output and an error that names it.
 */
package com.ab.banano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ExecCommandTest {
	@Test
	void sortReadsItsInputToTheEndAndAMissingProgramSaysWhy() {
		ExecCommand c = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new ExecCommand("sort", "b\na"));
		assertEquals("a\nb\n", c.getOutput());
		ExecCommand missing = new ExecCommand("no-such-program-here", "x");
		assertEquals("", missing.getOutput());
		assertTrue(missing.getError().contains("no-such-program-here"), missing.getError());
	}
}
