package testing;

import com.itextpdf.text.pdf.PdfDictionary;
import com.itextpdf.text.pdf.PdfName;
import com.itextpdf.text.pdf.PdfReader;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import javax.imageio.ImageIO;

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

    /** How many pictures the PDF draws: the image XObjects of its pages' resources. */
    public static int images(File pdf) throws IOException {
        PdfReader reader = new PdfReader(pdf.getPath());
        int images = 0;
        for (int page = 1; page <= reader.getNumberOfPages(); page++) {
            PdfDictionary xObjects = reader.getPageN(page).getAsDict(PdfName.RESOURCES).getAsDict(PdfName.XOBJECT);
            for (PdfName name : xObjects == null ? new java.util.HashSet<PdfName>() : xObjects.getKeys()) {
                images += PdfName.IMAGE.equals(xObjects.getAsStream(name).getAsName(PdfName.SUBTYPE)) ? 1 : 0;
            }
        }
        reader.close();
        return images;
    }

    /** A 300 x 150 picture of one colour as PNG bytes, the form a picked picture is stored in. */
    public static byte[] picture(int rgb) throws IOException {
        BufferedImage image = new BufferedImage(300, 150, BufferedImage.TYPE_INT_RGB);
        int[] pixels = new int[300 * 150];
        java.util.Arrays.fill(pixels, rgb);
        image.setRGB(0, 0, 300, 150, pixels, 0, 300);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        ImageIO.write(image, "png", png);
        return png.toByteArray();
    }
}
