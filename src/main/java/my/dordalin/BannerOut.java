/*
 * Writes five comment lines, each starting with TEXT.COMMENT, to a writer the caller owns; nothing
 * here flushes or closes it.
 */
package my.dordalin;

import java.io.BufferedWriter;
import java.io.IOException;

public class BannerOut {
    /**
     * Writes a five-line comment banner. An IOException is printed to stderr, then thrown on to the
     * caller.
     */
    public static void output_file_banner(BufferedWriter theOutput, String comment) throws IOException {
        try {
            theOutput.write(TEXT.COMMENT);
            theOutput.newLine();

            // The comment follows the marker with no space between them, so a caller that wants a
            // gap must start the comment with one; a null comment is written as the text null.
            theOutput.write(TEXT.COMMENT + comment);
            theOutput.newLine();

            theOutput.write(TEXT.COMMENT);
            theOutput.newLine();

            theOutput.write(TEXT.COMMENT + "Automatically created through MiEditLLFSM -- do not change manually!");
            theOutput.newLine();

            theOutput.write(TEXT.COMMENT);
            theOutput.newLine();

        } catch ( IOException e ) {
            System.err.println("Error: " + e.getMessage());
            throw e;
        }
    }

}
