package com.utils;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

/**
 * Collects the lines that the native stand-in prints through System.out while a test runs, each
 * behind the name of the thread that printed it.
 */
final class NativeOutput implements AutoCloseable {
    private final PrintStream original = System.out;
    private final ByteArrayOutputStream printed = new ByteArrayOutputStream();

    NativeOutput() {
        System.setOut(new PrintStream(printed, true) {
            @Override
            public void println(String line) {
                super.println(Thread.currentThread().getName() + ": " + line);
            }
        });
    }

    /** Waits up to five seconds for the line, and tells whether it came. */
    boolean awaitLine(String line) throws InterruptedException {
        for (int i = 0; i < 100; i++) {
            if (printed.toString().contains(line + System.lineSeparator()))
                return true;
            Thread.sleep(50);
        }
        return false;
    }

    @Override
    public void close() {
        System.setOut(original);
        original.print(printed);
    }
}
