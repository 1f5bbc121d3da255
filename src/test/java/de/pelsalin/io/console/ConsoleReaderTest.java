/*
 * Checks ConsoleReader by feeding typed lines through System.in and asserting which answer each
 * read method settles on. Lines that don't fit are expected to be skipped until one does. Running
 * out of input is expected to throw NoSuchElementException, or to give null for ReadLine.
 */
package de.pelsalin.io.console;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTimeoutPreemptively;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.NoSuchElementException;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class ConsoleReaderTest {
    
    /**
     * Kept so that each test's replacement of System.in is undone afterwards.
     */
    private final InputStream systemIn = System.in;
    
    /** The reader takes System.in when it is constructed, so the input is set first. */
    private ConsoleReader typing(String lines) {
        System.setIn(new ByteArrayInputStream(lines.getBytes(StandardCharsets.UTF_8)));
        return new ConsoleReader();
    }
    
    @AfterEach
    void restoreSystemIn() {
        System.setIn(systemIn);
    }
    
    @Test
    void numbersAreReadAgainUntilOneFitsTheRange() {
        // abc is not a number and 0 and 11 lie outside 1..10, so the fourth line, 7, is returned;
        // the next read shows that the upper bound 10 is accepted.
        assertEquals(7, typing("abc\n0\n11\n7\n").ReadIntInRange(1, 10, "Zahl: "));
        assertEquals(10, typing("10\n").ReadIntInRange(1, 10));
        // NaN and 9 are both refused before 2.5 is accepted.
        assertEquals(2.5, typing("NaN\n9\n2.5\n").ReadDoubleInRange(0, 5));
        assertEquals(1.5f, typing("x\n1.5\n").ReadFloatInRange(1, 2));
        // The line " 5" with its leading space is not taken as an int, so -3 is read.
        assertEquals(-3, typing(" 5\n-3\n").ReadInt());
    }
    
    @Test
    void yesNoAnswersFollowTheirFlags() {
        // Answers are matched regardless of case: J counts as yes, and No as no.
        assertTrue(typing("vielleicht\nJ\n").ReadBoolean());
        assertFalse(typing("No\n").ReadBoolean("Weiter? "));
        assertTrue(typing("TRUE\n").ReadBoolean(false, false));
        // Yes/no words are refused without their flag, 1/0 without theirs.
        assertFalse(typing("yes\n0\n").ReadBoolean(false, true));
        assertFalse(typing("1\nn\n").ReadBoolean(true, false));
    }
    
    @Test
    void ownKeysAndTheEnterDefault() {
        // With own keys, x is skipped and upper-case N still matches the key n.
        assertFalse(typing("x\nN\n").ReadBoolean('j', 'n'));
        // An empty line gives the passed default.
        assertTrue(typing("\n").ReadBoolean('j', 'n', true));
        assertFalse(typing("\n").ReadBoolean('j', 'n', false, "Weiter? "));
        assertTrue(typing("?\nj\n").ReadBoolean('j', 'n', "Weiter? "));
    }
    
    @Test
    void charLineAndDate() throws Exception {
        // Neither a two-character line nor an empty one gives a char.
        assertEquals('x', typing("ab\n\nx\n").ReadChar());
        ConsoleReader reader = typing("eine Zeile\n\n");
        assertEquals("eine Zeile", reader.ReadLine());
        reader.WaitForEnter();
        // Dates use the pattern dd.MM.yyyy, and a word such as morgen is skipped.
        assertEquals(new SimpleDateFormat("dd.MM.yyyy").parse("24.12.2026"), typing("morgen\n24.12.2026\n").ReadDate());
    }
    
    @Test
    void theEndOfInputEndsEveryRead() {
        // Preemptive, so a read that loops forever at the end of input fails the test instead of
        // hanging the run.
        assertTimeoutPreemptively(Duration.ofSeconds(10), () -> {
            assertThrows(NoSuchElementException.class, () -> typing("ab\n").ReadChar("Zeichen: "));
            assertThrows(NoSuchElementException.class, () -> typing("abc\n").ReadIntInRange(1, 10));
            assertThrows(NoSuchElementException.class, () -> typing("x\n").ReadDouble());
            assertThrows(NoSuchElementException.class, () -> typing("vielleicht\n").ReadBoolean());
            assertThrows(NoSuchElementException.class, () -> typing("x\n").ReadBoolean('j', 'n', true));
            assertThrows(NoSuchElementException.class, () -> typing("morgen\n").ReadDate());
            assertNull(typing("").ReadLine());
        });
    }
}
