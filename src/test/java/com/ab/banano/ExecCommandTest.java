package com.ab.banano;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;

import java.time.Duration;

import org.junit.jupiter.api.Test;

class ExecCommandTest {
	@Test
	void sortReadsItsInputToTheEndAndKeepsTheLineBreaks() {
		ExecCommand c = assertTimeoutPreemptively(Duration.ofSeconds(20), () -> new ExecCommand("sort", "b\na"));
		assertEquals("a\nb\n", c.getOutput());
	}
}
