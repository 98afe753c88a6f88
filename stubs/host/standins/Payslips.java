/*
 * Stands in for the payroll run that leaves each employee's monthly payslip on the merchant's FTP
 * server: writes real one-page PDFs, named <yyyyMM>_<employee #>.pdf as Pslip asks for them, for
 * employee E001 for the last two months (the months before have none).
 */
package standins;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.YearMonth;
import java.time.format.DateTimeFormatter;
import java.util.List;

import pdf.ShadowPdfDocument;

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
        return ShadowPdfDocument.pdf(List.of(new int[]{595, 842}), List.of("BT /F1 12 Tf 72 770 Td (" + text + ") Tj ET\n"));
    }
}
