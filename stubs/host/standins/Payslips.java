/*
 * Stands in for the payroll run that leaves each employee's monthly payslip on the merchant's FTP
 * server: writes real one-page PDFs, named <yyyyMM>_<employee #>.pdf as Pslip asks for them, for
 * employee E001 for the last two months (the months before have none).
 */
package standins;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;

public class Payslips {

    public static void seed(File dir) throws IOException {
        for (int k = 1; k <= 2; k++) {
            String month = YearMonth.now().minusMonths(k).format(DateTimeFormatter.ofPattern("yyyyMM"));
            try (FileOutputStream out = new FileOutputStream(new File(dir, month + "_E001.pdf"))) {
                out.write(pdf("Payslip " + month + " E001 Ali Bin Abu"));
            }
        }
    }

    // a one-page PDF showing the text
    static byte[] pdf(String text) {
        String stream = "BT /F1 12 Tf 72 770 Td (" + text + ") Tj ET";
        String[] objects = {"<< /Type /Catalog /Pages 2 0 R >>", "<< /Type /Pages /Kids [3 0 R] /Count 1 >>",
                "<< /Type /Page /Parent 2 0 R /MediaBox [0 0 595 842] /Resources << /Font << /F1 4 0 R >> >> "
                        + "/Contents 5 0 R >>", "<< /Type /Font /Subtype /Type1 /BaseFont /Helvetica >>",
                "<< /Length " + stream.length() + " >>\nstream\n" + stream + "\nendstream"};
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        StringBuilder xref = new StringBuilder("xref\n0 " + (objects.length + 1) + "\n0000000000 65535 f \n");
        write(out, "%PDF-1.4\n");
        for (int i = 0; i < objects.length; i++) {
            xref.append(String.format("%010d 00000 n \n", out.size()));
            write(out, (i + 1) + " 0 obj\n" + objects[i] + "\nendobj\n");
        }
        int start = out.size();
        write(out, xref + "trailer\n<< /Size " + (objects.length + 1) + " /Root 1 0 R >>\nstartxref\n" + start
                + "\n%%EOF\n");
        return out.toByteArray();
    }

    private static void write(ByteArrayOutputStream out, String s) {
        out.writeBytes(s.getBytes(StandardCharsets.ISO_8859_1));
    }
}
