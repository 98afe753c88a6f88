/*
 * Builds a sales-order PDF from database rows, saves it under the public Documents folder and
 * shows it in a PDF viewer, with a menu action to share it. onCreate calls pdf_create, which must
 * finish writing the file before viewPdf loads the same path. pdf_create queries company, order,
 * detail and customer rows into fields, then loops over detail rows. header starts each page and
 * footer finishes it. The current page, canvas, Y position and running totals are all kept in
 * fields that these three methods share.
 */
package my.com.quatato.www.vknowoffice;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.pdf.PdfDocument;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.FileProvider;

import com.github.barteksc.pdfviewer.PDFView;
import com.github.barteksc.pdfviewer.listener.OnLoadCompleteListener;
import com.github.barteksc.pdfviewer.listener.OnPageChangeListener;
import com.github.barteksc.pdfviewer.scroll.DefaultScrollHandle;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

public class Sodp_pdf extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener {
    /**
     * Order number from the launching intent, used in the queries, the header text and the file
     * name, so the write, view and share paths all match.
     */
    private static String mCrefe_no;

    //Declare PDFView
    PDFView mPdfview;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sodp_pdf);

        //Toolbar Setup
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar ab = getSupportActionBar();
        ab.setDisplayHomeAsUpEnabled(true);
        ab.setTitle("View Pdf");

        // requireNonNull throws here if the intent carries no extras, before any PDF work starts.
        mCrefe_no = Objects.requireNonNull(getIntent().getExtras()).getString("Crefe_no");

        // Procedure to create PDF file
        pdf_create();

        //Show Pdf
        mPdfview = findViewById(R.id.pdfView);
        // Loads the file that pdf_create just wrote; if that step failed or returned early, this
        // reads whatever file already sits at that path.
        viewPdf();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater  inflater = getMenuInflater();
        inflater.inflate(R.menu.menu_whatsapp, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Home sets RESULT_FIRST_USER before finishing, so the calling activity can tell this exit
        // apart from a cancel.
        switch(item.getItemId()){
            case android.R.id.home:
                setResult(RESULT_FIRST_USER);
                finish();
                return true;
            case R.id.menu_whatsapp:

                String FinalPdfPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/" + mCrefe_no + ".pdf";
                File pdfFile = new File(FinalPdfPath);
                // The authority is the package name plus ".provider", which has to match a
                // FileProvider declared for this app or getUriForFile throws.
                Uri mUri = FileProvider.getUriForFile(this, getApplicationContext().getPackageName() + ".provider",pdfFile);

                Intent sendIntent = new Intent(Intent.ACTION_SEND);
                sendIntent.setType("text/plain");
                // Setting a fixed package limits the share to that one app; the chooser then lists
                // only its matching targets.
                sendIntent.setPackage("com.whatsapp");
                sendIntent.putExtra(Intent.EXTRA_TEXT, "S.O # " + mCrefe_no);
                sendIntent.putExtra(Intent.EXTRA_STREAM, mUri);
                startActivity(Intent.createChooser(sendIntent, "Share with"));
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @SuppressLint("SdCardPath")
    private void viewPdf(){
            // Builds the same Documents/sCpath/Crefe_no.pdf path that pdf_create writes; the
            // doubled slash still resolves to that file.
            String fullPath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" +MainActivity.sCpath + "//" + mCrefe_no + ".pdf";
            File mFinalPath = new File(fullPath);

            mPdfview.fromFile(mFinalPath)
                    .defaultPage(0)
                    .enableSwipe(true)
                    .swipeHorizontal(false)
                    .onPageChange(this)
                    .enableAnnotationRendering(true)
                    .onLoad(this)
                    .scrollHandle(new DefaultScrollHandle(this))
                    .load();
    }

    @Override
    public void onPageChanged(int page, int pageCount) {
        // page is zero-based, so the first of three pages shows as "1/3".
        setTitle(page + 1 + "/" + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {
        // Logs the PDF's outline once loading finishes; rendering does not depend on it.
        printBookmarksTree(mPdfview.getTableOfContents(), "-");
    }

    /**
     * Recurses depth-first and adds one dash per level, so a child of a top-level entry logs with
     * "--".
     */
    public void printBookmarksTree(List<com.shockwave.pdfium.PdfDocument.Bookmark> tree, String sep) {

        for (com.shockwave.pdfium.PdfDocument.Bookmark b : tree) {
            Log.e("TAG", String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }

        }
    }

    /**
     * Kept open across header and footer calls: header reads losys, loord and cust again on every
     * new page, so they can only be closed after footer(true).
     */
    private static ResultSet losys;
    private static ResultSet loord;
    private static ResultSet cust;
    /**
     * Set by header for each new page; the detail loop and footer draw onto whichever page header
     * started last.
     */
    Canvas canvas;

    PdfDocument document;
    PdfDocument.Page page;
    /**
     * Text sizes scaled by screen density, worked out once in pdf_create before the first header.
     */
    int pNlarge = 0;
    int pNsmall = 0;
    int pNposY = 0;
    int pNposX = 0;
    int pNpage = 1;
    /**
     * Running totals that are never reset between pages, so a "Sub" footer on page 2 shows the sum
     * of pages 1 and 2.
     */
    double pNttlqty = 0;
    double pNttlamt = 0;
    /**
     * Queries the data, lays out every detail row across as many pages as needed, then writes the
     * document to disk. Any exception in the query or layout phase shows a toast and returns
     * before anything is written.
     */
    private void pdf_create() {
        // Create Connection
        QuatatoConnection vk = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = vk.CONN();
            if (conn != null) {

                // Get company data for the header
                String sqlSearch = "SELECT * FROM losys";
                Statement stmt = conn.createStatement();
                losys = stmt.executeQuery(sqlSearch);
                // Only the first losys row is read; header and footer take company details from
                // it.
                losys.next();

                // Get order header
                sqlSearch = "SELECT *, CONVERT(VARCHAR(10), Ddate, 103) AS Cdate FROM loord WHERE Cord_no = ?";
                PreparedStatement ordStmt = conn.prepareStatement(sqlSearch);
                ordStmt.setString(1, mCrefe_no);
                loord = ordStmt.executeQuery();
                loord.next();

                // Get Detail
                sqlSearch = "SELECT loorddet.*, loitemm.Cdesc, loitemm.Cshort_cd FROM loorddet, loitemm WHERE Cord_no = ? AND loorddet.Citem =loitemm.Citem ORDER BY Citem, Cloc";
                PreparedStatement detStmt = conn.prepareStatement(sqlSearch);
                detStmt.setString(1, mCrefe_no);
                ResultSet detail = detStmt.executeQuery();
                // This moves to the first detail row before the do-while, so the loop body draws
                // that row before it checks whether there are more.
                detail.next();

                // Get Customer Name & Addr
                if (losys.getBoolean("Lkadria")){
                    // The losys flag Lkadria picks which member table supplies the customer.
                    sqlSearch = "SELECT * FROM pcfair.dbo.member WHERE Cmember = ?";

                }else{
                    // The sCmemb_db prefix is joined into the SQL text directly, so it must
                    // already carry its own trailing separator.
                    sqlSearch = "SELECT * FROM " + MainActivity.sCmemb_db + "member WHERE Cmember = ?";
                }
                PreparedStatement custStmt = conn.prepareStatement(sqlSearch);
                custStmt.setString(1, loord.getString("Cmember"));
                cust = custStmt.executeQuery();
                cust.next();


                // Create New Blank Document
                document = new PdfDocument();

                //Font Size
                double ndensity = getApplicationContext().getResources().getDisplayMetrics().density;
                // With a density of 2.0 these come to 7 and 5 (2.6 × 2 = 5.2, truncated).
                pNlarge = (int) (3.5 * ndensity);
                pNsmall = (int) (2.6 * ndensity);
                pNposY = 20;
                pNposX = 0;
                // header uses pNpage as the PageInfo number and then increments it, so the first
                // page is built as number 0 and labelled "Page : 1".
                pNpage = 0;
                header();

                Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                cPaint.setColor(Color.BLACK);
                cPaint.setTextSize(pNsmall);


                // Each pass draws one row, first checking whether it fits above the footer line at
                // 715 and starting a new page if it does not.
                do {

                    //Reformat item code
                    StringBuilder codeline = new StringBuilder();
                    // The item code is padded with spaces to 36 characters, so the fixed
                    // substrings below never run past its end; codes longer than 36 are left as
                    // they are.
                    codeline.append(detail.getString("Citem"));
                    //if less than 36 fill with space to 36 position
                    if (codeline.length() < 36) {
                        for (int i = codeline.length(); i < 36; i++)
                            codeline.append(" ");
                    }

                    cPaint.setTextAlign(Paint.Align.LEFT);

                    //Get Image
                    String sqlImg = "SELECT * FROM ecofl WHERE Citem = ? AND Cimage1 is not null";
                    PreparedStatement imgStmt = conn.prepareStatement(sqlImg);
                    // The image lookup uses only the first 26 characters, trimmed, so the last two
                    // code segments do not affect which image is found.
                    imgStmt.setString(1, codeline.substring(0,26).trim());
                    stmt = imgStmt;
                    ResultSet img = imgStmt.executeQuery();
                    // Images are scaled to a width of 100; a height of 0 means no image was drawn.
                    int pnImgHeight = 0, pnImgWidth= 100;
                    if (img.next()){
                        String pcUrl = "";
                        try {
                            pcUrl =MainActivity.sCwebsite +"/images/" + img.getString("Cimage1");
                            URL url = new URL(pcUrl);
                            Bitmap  bitmap = BitmapFactory.decodeStream(url.openConnection().getInputStream());
                            // Keeps the aspect ratio at width 100: a 400×300 image gives 300 × 100
                            // / 400 = 75.
                            pnImgHeight = bitmap.getHeight() * 100 / bitmap.getWidth();
                            try {
                                bitmap = Bitmap.createScaledBitmap(bitmap, pnImgWidth, pnImgHeight, true);

                                // The page break is tested before drawing, so an image that would
                                // pass 715 moves to the new page together with its text.
                                if (pNposY + pnImgHeight + 8 > 715) {
                                    footer(false);
                                    header();
                                }
                                // The image's top edge sits 8 above the item's baseline, level
                                // with the first text line.
                                canvas.drawBitmap(bitmap,  10, pNposY - 8, null);
                            } catch (Exception e) {
                                // If scaling fails, the break test still runs, so the text that
                                // follows stays within the page.
                                if (pNposY + pnImgHeight + 8 > 715) {
                                    footer(false);
                                    header();
                                }
                                Log.d("Error", e.toString());
                            }
                        } catch (Exception e) {
                            // When the download or decode fails before the height is set,
                            // pnImgHeight stays 0 and only the 8-unit margin counts in this test.
                            if (pNposY + pnImgHeight + 8 > 715) {
                                footer(false);
                                header();
                            }
                            Log.d("Error", e.toString());
                        }
                    } else if (pNposY + 16 > 715) {
                        footer(false);
                        header();
                    }
                    // img is closed for each row, but its PreparedStatement is not closed inside
                    // the loop.
                    img.close();

                    //Reformat Item format  2-Char - 16-Char - 8-Char - 5-Char - 5-Char
                    String pcTemp ="";
                    // Splits the padded code at 2, 18, 26 and 31. For example, a 28-character code
                    // gives four dash-joined parts, and the fourth holds characters 27 and 28.
                    pcTemp = codeline.substring(0,2).trim() + "-" + codeline.substring(2,18).trim() + "-" + codeline.substring(18,26).trim();
                    // The fourth and fifth parts are added only when they are not blank, so short
                    // codes print no trailing empty segments.
                    if (!codeline.substring(26,31).trim().isEmpty()) { pcTemp += "-" + codeline.substring(26,31).trim(); }
                    if (!codeline.substring(31).trim().isEmpty()) { pcTemp += "-" + codeline.substring(31).trim(); }

                    // Item Number
                    canvas.drawText(pcTemp, 115, pNposY, cPaint);

                    //Short Code
                    pcTemp = detail.getString("Cshort_cd");
                    canvas.drawText(pcTemp,350,pNposY,cPaint);

                    //Qty
                    cPaint.setTextAlign(Paint.Align.RIGHT);
                    // Qty, price and amount are right-aligned on x = 497, 537 and 580, which line
                    // up with the column titles header draws.
                    pcTemp = String.format("%.0f",detail.getDouble("Nord_qty"));
                    canvas.drawText(pcTemp,497,pNposY,cPaint);

                    //Price
                    pcTemp = String.format("%.4f",detail.getDouble("Nprice"));
                    canvas.drawText(pcTemp,537,pNposY,cPaint);

                    //Amount
                    pcTemp = String.format("%.2f",Math.round(((detail.getDouble("Nord_qty") * detail.getDouble("Nprice"))*100))/100.0);
                    // The amount is qty × price rounded to cents. For example, 3 × 1.3333 =
                    // 3.9999, times 100 gives 399.99, which rounds to 400, and that prints as
                    // 4.00. The total below adds up this rounded value.
                    canvas.drawText(pcTemp,580,pNposY,cPaint);

                    //Description
                    pcTemp = detail.getString("Cdesc");
                    cPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(pcTemp,115,pNposY + 8,cPaint);

                    //Mdesc
                    pcTemp = detail.getString("Mdesc");
                    canvas.drawText(pcTemp,115,pNposY + 16,cPaint);

                    // The row height grows with the image height. Rows without an image advance
                    // 24, past their three lines.
                    pNposY += Math.max(pnImgHeight, 8) + 16;

                    // Total qty
                    pNttlqty += detail.getDouble("Nord_qty");

                    // Total amount
                    pNttlamt += Math.round(((detail.getDouble("Nord_qty") * detail.getDouble("Nprice"))*100))/100.0;



                } while (detail.next());
                // footer(true) labels the last page with "Total" instead of "Sub" and closes it.
                footer(true);

                //Close Connection
                losys.close();
                loord.close();
                detail.close();
                cust.close();
                // stmt holds whichever statement was assigned to it last.
                stmt.close();
                conn.close();
            }
        }catch (Exception e){
            // On any failure, a toast shows the exception and the method returns; nothing is
            // written, and document.close is not reached.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
            return;
        }
        // document is still null when CONN returned null, because no query or page ran.
        if (document == null) return;

        String filePath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS) + "/" + MainActivity.sCpath + "/";
        File file = new File(filePath);
        // A failed mkdirs is only logged; the write below then fails and is reported by its own
        // catch.
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d("Error", "Dir cant create");
            }
        }
        // The folder path already ends in "/", so this produces a double slash, which still
        // resolves to the same file.
        filePath += "/" + mCrefe_no + ".pdf";
        File myFilePath = new File(filePath);
        try {
            // java.nio.file.Files needs API 26. Below that a FileOutputStream writes the file.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                document.writeTo(Files.newOutputStream(myFilePath.toPath()));
            } else {
                document.writeTo(new FileOutputStream(myFilePath));
            }
            // The "Done" toast appears only after writeTo returns without throwing.
            Toast.makeText(this, "Done", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.d("Error", e.toString());
            Toast.makeText(this, "Something wrong: " + e, Toast.LENGTH_LONG).show();
        }

        // close the document
        document.close();
    }

    /**
     * Starts a new A4 page (595×842), resets Y to 20 and draws the company block, the customer
     * block and the column titles. Tracing from Y = 20, the title goes at 68, the customer at 83,
     * the box spans 123 to 139 and the detail rows start at 149. It must be called only after the
     * previous page has been finished.
     */
    private void header(){

        //Create New Page
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595,842,pNpage).create();
        // startPage throws if a page is still open, which is why every page break calls
        // footer(false) first.
        page = document.startPage(pageInfo);
        canvas =page.getCanvas();
        pNposY = 20;
        // Incremented after PageInfo is built but before the "Page" label is drawn, so the label
        // is one-based.
        pNpage += 1;

        Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cPaint.setColor(Color.BLACK);
        cPaint.setTextSize(pNlarge);
        String pcTemp = "";
        try {
            // Create A4 Header
            if (losys.getString("Ccompname") == null || losys.getString("Ccompname").isEmpty()) { pcTemp = ""; } else {pcTemp = losys.getString("Ccompname"); };
            // Centres the text: with a page width of 595 and a text 195 wide, x = (595 − 195) / 2
            // = 200.
            pNposX = (int) (canvas.getWidth() - cPaint.measureText(pcTemp,0, pcTemp.length())) / 2;  //x pos
            canvas.drawText(pcTemp,pNposX, pNposY,cPaint);

            // Company no
            pNposY += 8;
            // Everything below the company name uses the small size; only the name and the
            // document title use pNlarge.
            cPaint.setTextSize(pNsmall);
            if (losys.getString("Ccompno") == null || losys.getString("Ccompno").isEmpty()) { pcTemp = ""; } else {pcTemp = losys.getString("Ccompno"); };
            pNposX = (int) (canvas.getWidth() - cPaint.measureText(pcTemp,0, pcTemp.length())) / 2;  //x pos
            canvas.drawText(pcTemp,pNposX, pNposY,cPaint);

            // Address
            pNposY += 8;
            if (losys.getString("Madr") == null || losys.getString("Madr").isEmpty()) { pcTemp = ""; } else {pcTemp = losys.getString("Madr"); };
            pNposX = (int) (canvas.getWidth() - cPaint.measureText(pcTemp,0, pcTemp.length())) / 2;  //x pos
            canvas.drawText(pcTemp,pNposX, pNposY,cPaint);

            pNposY += 8;
            if (losys.getString("Ctel1") == null || losys.getString("Ctel1").isEmpty()) { pcTemp = "TEL : "; } else {pcTemp = "TEL : " + losys.getString("Ctel1"); };
            pNposX = (int) (canvas.getWidth() - cPaint.measureText(pcTemp,0, pcTemp.length())) / 2;  //x pos
            canvas.drawText(pcTemp,pNposX, pNposY,cPaint);

            pNposY += 8;
            if (losys.getString("Cfax") == null || losys.getString("Cfax").isEmpty()) { pcTemp = "FAX : "; } else {pcTemp = "FAX : " +  losys.getString("Cfax"); };
            pNposX = (int) (canvas.getWidth() - cPaint.measureText(pcTemp,0, pcTemp.length())) / 2;  //x pos
            canvas.drawText(pcTemp,pNposX, pNposY,cPaint);

            //Document name
            pNposY += 16;
            cPaint.setTextSize(pNlarge);
            pcTemp = "SALES ORDER";
            pNposX = (int) (canvas.getWidth() - cPaint.measureText(pcTemp,0, pcTemp.length())) / 2;  //x pos
            canvas.drawText(pcTemp,pNposX, pNposY,cPaint);

            // Leave One Blank
            pNposY += 15;

            // Customer details are left-aligned at x = 10; order details use a label at 450 and a
            // value at 510.
            cPaint.setTextSize(pNsmall);
            // Customer name
            if (cust.getString("Cname") == null || cust.getString("Cname").isEmpty()) { pcTemp = ""; } else {pcTemp = cust.getString("Cname"); };
            canvas.drawText(pcTemp,10, pNposY,cPaint);

            // Document No
            pcTemp="Sales Order";
            canvas.drawText(pcTemp,450, pNposY,cPaint);
            pcTemp=" : " + mCrefe_no;
            canvas.drawText(pcTemp,510, pNposY,cPaint);

            // Address
            pNposY += 8;
            if (cust.getString("Madr") == null || cust.getString("Madr").isEmpty()) { pcTemp = ""; } else {pcTemp = cust.getString("Madr"); };
            canvas.drawText(pcTemp,10, pNposY,cPaint);

            //Document Date
            pcTemp="Date";
            canvas.drawText(pcTemp,450, pNposY,cPaint);
            pcTemp ="";
            // Cdate is the order date already formatted by the query as dd/mm/yyyy (SQL Server
            // style 103).
            pcTemp=" : " + loord.getString("Cdate");
            canvas.drawText(pcTemp,510, pNposY,cPaint);

            // Tel No
            pNposY += 8;
            if (cust.getString("Ctel1") == null || cust.getString("Ctel1").isEmpty()) { pcTemp = "TEL : "; } else {pcTemp = "TEL : " + cust.getString("Ctel1"); };
            canvas.drawText(pcTemp,10, pNposY,cPaint);

            // Cust
            pcTemp="cust";
            canvas.drawText(pcTemp,450, pNposY,cPaint);
            pcTemp=" : ";
            pcTemp=" : " + loord.getString("Cmember");
            canvas.drawText(pcTemp,510, pNposY,cPaint);

            // Term
            pNposY += 8;
            pcTemp ="";
            pcTemp="Term";
            canvas.drawText(pcTemp,450, pNposY,cPaint);
            if (loord.getString("Cterms") == null || loord.getString("Cterms").isEmpty()) { pcTemp = " : "; } else {pcTemp = " : " + loord.getString("Cterms"); };
            canvas.drawText(pcTemp,510, pNposY,cPaint);

            // Page
            pNposY += 8;
            pcTemp="Page";
            canvas.drawText(pcTemp,450, pNposY,cPaint);
            // pNpage has already been incremented, so this shows 1 on the first page.
            pcTemp=" : " + pNpage;
            canvas.drawText(pcTemp,510, pNposY,cPaint);

            //Draw Square
            pNposY += 8;
            cPaint.setStrokeWidth(0);
            cPaint.setStyle(Paint.Style.STROKE);
            // Draws a stroke-only box 16 high around the column titles, then switches back to fill
            // so the text is solid.
            canvas.drawRect(5,pNposY,590,pNposY + 16,cPaint);
            cPaint.setStyle(Paint.Style.FILL);

            //Write Detail Header Text
            canvas.drawText("Item", 115, pNposY + 10,cPaint);
            canvas.drawText("S.Code", 350, pNposY + 10,cPaint);
            cPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("Qty", 497, pNposY + 10,cPaint);
            canvas.drawText("Price", 537, pNposY + 10,cPaint);
            canvas.drawText("Amount", 580, pNposY + 10,cPaint);

            //Start Detail
            pNposY += 26;

        }catch (Exception e){
            // An error here leaves the page started but only partly drawn; the caller carries on
            // laying out rows below it.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }

    }

    /**
     * Draws the quantity and amount totals at fixed positions near the bottom, then the company
     * name under a rule, and finishes the current page. bttl chooses between "Total" and "Sub"
     * labels only; the totals are the same running sums either way.
     */
    private void footer(Boolean bttl){

        Paint cPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        cPaint.setColor(Color.BLACK);
        cPaint.setTextSize(pNsmall);

        String pcTemp = "";

        //Total row
        pNposY = 715;
        // The layout is fixed: the qty line at 715, a rule at 720, the amount line at 728, a rule
        // at 733, a rule at 743 and the name at 749.
        pcTemp = "Sub Qty";
        if (bttl){ pcTemp = "Total Qty"; }
        canvas.drawText(pcTemp,490,pNposY,cPaint);

        cPaint.setTextAlign(Paint.Align.RIGHT);
        pcTemp = String.format("%.0f",pNttlqty);
        canvas.drawText(pcTemp,580,pNposY,cPaint);

        cPaint.setTextAlign(Paint.Align.LEFT);
        // This rule is drawn while the paint is still in its default fill style, so it uses the
        // default stroke width.
        pNposY = 720;
        canvas.drawLine(10,pNposY,585,pNposY,cPaint);

        //Total Amount row
        pNposY += 8;
        pcTemp = "Sub Amount";
        if (bttl){ pcTemp = "Total Amount"; }
        canvas.drawText(pcTemp,490,pNposY,cPaint);

        cPaint.setTextAlign(Paint.Align.RIGHT);
        pcTemp = String.format("%.2f",pNttlamt);
        canvas.drawText(pcTemp,580,pNposY,cPaint);

        cPaint.setTextAlign(Paint.Align.LEFT);
        pNposY += 5;
        canvas.drawLine(10,pNposY,585,pNposY,cPaint);

        //Company name with line above
        pNposY += 10;
        pcTemp = "";
        try{
            // If Ccompname is null, trim throws; the catch then leaves pcTemp as "" and the
            // signature rule is drawn with zero width.
            pcTemp = "(" + losys.getString("Ccompname").trim() + ")";

        }catch (Exception e){
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        // The rule above the name is exactly as wide as the bracketed company name.
        int pnTextWidth = (int) cPaint.measureText(pcTemp,0, pcTemp.length());
        canvas.drawLine(10,pNposY,10 + pnTextWidth,pNposY,cPaint);
        pNposY += 6;
        canvas.drawText(pcTemp,10,pNposY,cPaint);


        // After this the canvas field points at a finished page, so header must run before
        // anything else is drawn.
        document.finishPage(page);

    }
}
