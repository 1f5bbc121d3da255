/*
 * Reads typed values from standard input through one shared BufferedReader, and every method waits
 * until the user types an acceptable line. Each numeric, character and boolean method runs a retry
 * loop: a line that fails to parse, falls outside the range or has the wrong shape is dropped, and
 * another line is read. The variants that take a text print it before every attempt, so the prompt
 * appears again after each rejected line. The overloads without a text read silently, so the user
 * gets no sign that input was rejected.
 */
package de.pelsalin.io.console;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.NoSuchElementException;

/**
 * Easy Console reading
 *
 */
public class ConsoleReader {
    
    /**
     * Every read method uses this reader, so lines are taken from System.in strictly in call order
     * and any text already buffered by one call is seen by the next.
     */
    BufferedReader br;
    
    public ConsoleReader() {
        br = new BufferedReader(new InputStreamReader(System.in));
    }
    
    private String ReadNextLine() throws IOException {
        String readed = br.readLine();
        if (readed == null) {
            throw new NoSuchElementException("End of input");
        }
        return readed;
    }
    
    public void ClearConsole() {
        // Prints 50 lines, each holding only a backspace character, so earlier output scrolls out
        // of view; nothing is actually erased.
        for (int i = 0; i < 50; i++) {
            System.out.println("\b");
        }
    }
    
    public void WaitForEnter() {
        try {
            // Reads and discards one whole line, so any text typed before Enter is thrown away
            // too; an IOException is ignored and the method simply returns.
            br.readLine();
        } catch (IOException ex) {

        }
    }
    
    public char ReadChar() {
        // The outer loop retries after an IOException; the inner loop rejects every line that is
        // not exactly one character long, so "ab" and an empty line are read again, while "x"
        // returns 'x'.
        while (true) {
            try {
                String readed;
                do {
                    readed = ReadNextLine();
                } while (readed.length() != 1);
            return readed.charAt(0);
            } catch (IOException ex) { }
        }
    }
    
    public char ReadChar(String text) {
        while (true) {
            try {
                String readed;
                do {
                    // The prompt sits inside the inner loop, so it is printed again before each
                    // re-read line.
                    System.out.print(text);
                    readed = ReadNextLine();
                } while (readed.length() != 1);
            return readed.charAt(0);
            } catch (IOException ex) { }
        }
    }
    
    public int ReadInt() {
        while (true) {
            try {
                // Any parse failure, such as "12a", "3.5" or " 5" (parseInt does not trim spaces),
                // is caught and the next line is read.
                return Integer.parseInt(ReadNextLine());
            } catch (IOException | NumberFormatException e) { }
        }
    }
    
    public int ReadInt(String text) {
        while (true) {
            try {
                System.out.print(text);
                return Integer.parseInt(ReadNextLine());
            } catch (IOException | NumberFormatException e) { }
        }
    }
    
    public int ReadIntInRange(int min, int max) {
        while (true) {
            try {
                int result;
                do {
                    // Both bounds are inclusive: with min 1 and max 10, "0" and "11" are read
                    // again, "10" is returned. If min exceeds max, no value is ever accepted.
                    result = Integer.parseInt(ReadNextLine());
                } while (result > max || result < min);
                
                return result;
            } catch (IOException | NumberFormatException e) { }
        }
    }
    
    public int ReadIntInRange(int min, int max, String text) {
        while (true) {
            try {
                int result;
                do {
                    System.out.print(text);
                    // Out-of-range values and unparsable lines both lead back to the prompt, one
                    // through the inner loop and one through the catch.
                    result = Integer.parseInt(ReadNextLine());
                } while (result > max || result < min);
                
                return result;
            } catch (IOException | NumberFormatException e) { }
        }
    }
    
    public String ReadLine() {
        while (true) {
            try {
                // Returns the line without its line terminator; an empty line is returned as an
                // empty string, and only an IOException causes a retry.
                return br.readLine();
            } catch (IOException ex) { }
        }
    }
    
    public String ReadLine(String text) {
        while (true) {
            try {
                System.out.print(text);
                return br.readLine();
            } catch (IOException ex) { }
        }
    }
    
    public double ReadDouble() {
        while (true) {
            try {
                // Double.parseDouble also accepts forms such as "1e3", "NaN" and "Infinity", so
                // those count as valid input here.
                return Double.parseDouble(ReadNextLine());
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public double ReadDouble(String text) {
        while (true) {
            try {
                System.out.print(text);
                return Double.parseDouble(ReadNextLine());
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public double ReadDoubleInRange(double min, double max) {
        while (true) {
            try {
                double result;
                do {
                    // The check is written with negations so that NaN, which fails every
                    // comparison, is re-read: for "NaN" both parts are true and the loop repeats,
                    // while a plain result > max test would let it through.
                    result = Double.parseDouble(ReadNextLine());
                } while (!(result <= max) || !(result >= min));
                return result;
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public double ReadDoubleInRange(double min, double max, String text) {
        while (true) {
            try {
                double result;
                do {
                    System.out.print(text);
                    result = Double.parseDouble(ReadNextLine());
                } while (!(result <= max) || !(result >= min));
                return result;
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public float ReadFloat() {
        while (true) {
            try {
                // Same retry rule as ReadDouble, but the text is parsed at float precision, so
                // very large values such as "1e40" become infinity instead of failing.
                return Float.parseFloat(ReadNextLine());
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public float ReadFloat(String text) {
        while (true) {
            try {
                System.out.print(text);
                return Float.parseFloat(ReadNextLine());
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public float ReadFloatInRange(float min, float max) {
        while (true) {
            try {
                float result;
                do {
                    // The negated comparisons reject NaN here as well, just as in
                    // ReadDoubleInRange.
                    result = Float.parseFloat(ReadNextLine());
                } while (!(result <= max) || !(result >= min));
                return result;
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public float ReadFloatInRange(float min, float max, String text) {
        while (true) {
            try {
                float result;
                do {
                    System.out.print(text);
                    result = Float.parseFloat(ReadNextLine());
                } while (!(result <= max) || !(result >= min));
                return result;
            } catch (IOException | NumberFormatException e) {  }
        }
    }
    
    public boolean ReadBoolean() {
        // Accepts every spelling: true/false, the one-letter and word forms and 1/0.
        return this.ReadBoolean(true, true);
    }
    
    public boolean ReadBoolean(String text) {
        return this.ReadBoolean(true, true, text);
    }

    public boolean ReadBoolean(boolean allow_yes_no, boolean allow_one_zero) {
        while (true) {
            try {
                String readed = ReadNextLine();
                try {
                    // "true" and "false" are always accepted whatever the flags. Any other word
                    // throws on purpose to reach the catch below, which tries the other spellings;
                    // if none matches, the catch ends and the outer loop reads a new line.
                    if (readed.equalsIgnoreCase("true")) {
                        return true;
                    } else if (readed.equalsIgnoreCase("false")) {
                        return false;
                    } else {
                        // fall through to the alternative spellings below
                        throw new Exception();
                    }
                } catch (Exception e) {
                    // The case-insensitive list also takes "j" for true, so "J", "y", "YES" give
                    // true and "n", "No" give false; with the flag off, these lines are re-read.
                    if (allow_yes_no) {
                        if ("j".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("y".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("yes".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("n".equalsIgnoreCase(readed)) {
                            return false;
                        } else if ("no".equalsIgnoreCase(readed)) {
                            return false;
                        }
                    }
                    
                    // Only the exact strings "1" and "0" count; "01" or " 1" match nothing and are
                    // read again.
                    if (allow_one_zero) {
                        if ("1".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("0".equalsIgnoreCase(readed)) {
                            return false;
                        }
                    }
                    
                }
            } catch (IOException e) { }
        }
    }
    
    public boolean ReadBoolean(char yes_key, char no_key) {
        while (true) {
            try {
                String readed;
                do {
                    readed = ReadNextLine();
                    // Appending "" turns the char into a one-character string. Yes is tested
                    // before no, so if both keys are the same letter the result is always true;
                    // any other line is read again.
                    if (readed.equalsIgnoreCase(yes_key + "")) {
                        return true;
                    }
                } while (!readed.equalsIgnoreCase(no_key + ""));
                return false;
            } catch (IOException e) {  }
        }
    }
    
    public boolean ReadBoolean(char yes_key, char no_key, boolean if_empty) {
        while (true) {
            try {
                String readed;
                do {
                    readed = ReadNextLine();
                    // An empty line (just Enter) is handled first and returns the given default,
                    // which makes Enter choose the preset answer.
                    if (readed.length() == 0) {
                        return if_empty;
                    }
                    if (readed.equalsIgnoreCase(yes_key + "")) {
                        return true;
                    }
                } while (!readed.equalsIgnoreCase(no_key + ""));
                return false;
            } catch (IOException e) {  }
        }
    }

    
    public boolean ReadBoolean(boolean allow_yes_no, boolean allow_one_zero, String text) {
        while (true) {
            try {
                // The prompt is printed at the top of the outer loop, so it appears again whenever
                // a line matches no allowed spelling.
                System.out.print(text);
                String readed = ReadNextLine();
                try {
                    if (readed.equalsIgnoreCase("true")) {
                        return true;
                    } else if (readed.equalsIgnoreCase("false")) {
                        return false;
                    } else {
                        // fall through to the alternative spellings below
                        throw new Exception();
                    }
                } catch (Exception e) {
                    if (allow_yes_no) {
                        if ("j".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("y".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("yes".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("n".equalsIgnoreCase(readed)) {
                            return false;
                        } else if ("no".equalsIgnoreCase(readed)) {
                            return false;
                        }
                    }
                    
                    if (allow_one_zero) {
                        if ("1".equalsIgnoreCase(readed)) {
                            return true;
                        } else if ("0".equalsIgnoreCase(readed)) {
                            return false;
                        }
                    }
                    
                }
            } catch (IOException e) { }
        }
    }
    
    public boolean ReadBoolean(char yes_key, char no_key, String text) {
        while (true) {
            try {
                String readed;
                do {
                    // Yes and no are both checked inside the endless inner loop, so only a
                    // matching key leaves it; the order again makes yes win when both keys are the
                    // same letter.
                    System.out.print(text);
                    readed = ReadNextLine();
                    if (readed.equalsIgnoreCase(yes_key + "")) {
                        return true;
                    } else if (readed.equalsIgnoreCase(no_key + "")) {
                        return false;
                    }
                } while (true);
            } catch (IOException e) {  }
        }
    }
    
    public boolean ReadBoolean(char yes_key, char no_key, boolean if_empty, String text) {
        while (true) {
            try {
                String readed;
                do {
                    System.out.print(text);
                    readed = ReadNextLine();
                    // Empty input returns the default before the keys are compared, so an empty
                    // line never counts as an unknown answer.
                    if (readed.length() == 0) {
                        return if_empty;
                    } else if (readed.equalsIgnoreCase(yes_key + "")) {
                        return true;
                    } else if (readed.equalsIgnoreCase(no_key + "")) {
                        return false;
                    }
                } while (true);
            } catch (IOException e) {  }
        }
    }
    
    public Date ReadDate() {
        // The default pattern expects a two-digit day, a two-digit month and a four-digit year,
        // joined by dots.
        return this.ReadDate("dd.MM.yyyy");
    }
    
    
    public Date ReadDate(String format) {
        // An empty text still goes through println, so a blank line is printed before each
        // attempt.
        return this.ReadDate("", format);
    }

    public Date ReadDate(String text, String format) {
        // The pattern is parsed once, before the loop; an invalid pattern throws from here and is
        // not retried.
        SimpleDateFormat sdf = new SimpleDateFormat(format);
        while (true) {
            try {
                // Unlike the other prompts, this one uses println, so the user types on the line
                // below the text.
                System.out.println(text);
                String readed = ReadNextLine();
                // SimpleDateFormat is lenient by default, so out-of-range parts such as day 32
                // roll over into the next month instead of failing; only a ParseException or read
                // error leads to another attempt.
                return sdf.parse(readed);
            } catch (IOException | ParseException e) { }
        }
    }

    
}
