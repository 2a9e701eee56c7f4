package testing;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

/** Exported PDFs in the tests. */
public final class Pdfs {
    private Pdfs() {
    }

    /** The PDF is whole once its writer has put the end-of-file marker. */
    public static boolean written(File pdf) {
        try {
            return new String(Files.readAllBytes(pdf.toPath()), StandardCharsets.ISO_8859_1).trim().endsWith("%%EOF");
        } catch (IOException e) {
            return false;
        }
    }
}
