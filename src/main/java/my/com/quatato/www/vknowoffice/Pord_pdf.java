/*
 * Builds a purchase-order PDF from database tables, shows it in an embedded PDF viewer and lets
 * the user share the file by email or WhatsApp. onCreate reads the order number from the Crefe_no
 * extra and calls pdf_create. pdf_create queries the company, order header, order lines and
 * vendor, draws every line and writes the file under the public Documents folder; viewPdf then
 * loads that same file. header and footer share the document, current page, canvas, y cursor and
 * running totals with pdf_create. header starts a page and footer finishes it, so the two must
 * alternate with header first, and the static result sets must already be on their first row.
 */
package my.com.quatato.www.vknowoffice;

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

/**
 * Acts as its own page-change and load-complete listener for the viewer, so page numbers and the
 * bookmark dump are handled here.
 */
public class Pord_pdf extends AppCompatActivity implements OnPageChangeListener, OnLoadCompleteListener  {
    /**
     * Cursors kept open across pdf_create, header and footer; header and footer read columns from
     * the row each cursor was moved to in pdf_create.
     */
    private static ResultSet losys, lopur, vendor;
    PDFView mPdfview;
    /**
     * header assigns page and canvas from this document and footer passes page back to finishPage,
     * so all drawing goes to the page most recently started.
     */
    PdfDocument document;
    PdfDocument.Page page;
    Canvas canvas;
    /**
     * Text sizes in drawing units, the vertical cursor (a text baseline), a scratch x position for
     * centred text, and the page counter that header increments.
     */
    int pNlarge=0, pNsmall=0, pNposY=0, pNposX=0, pNpage=1;
    /**
     * Running totals summed across all pages and never reset, so a "Sub" figure on a page break is
     * cumulative up to that page.
     */
    double  pNttlqty=0, pNttlamt=0;
    /**
     * Static, so the value outlives this activity instance; onCreate overwrites it before any use.
     */
    private static String mCrefe_no;
    private static String mCemail;
    private static String mCtel;

    @Override
    protected void onCreate(Bundle savedInstanceState) { super.onCreate(savedInstanceState);

        // The layout must contain the toolbar and pdfView ids looked up below.
        setContentView(R.layout.pord_pdf);

        //toolbar config------------------
        Toolbar toolbar = findViewById(R.id.toolbar) ;
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        // Shows the up arrow, which arrives in onOptionsItemSelected as android.R.id.home.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("View Pdf");

        //get document number------------
        mCrefe_no = Objects.requireNonNull(getIntent().getExtras()).getString("Crefe_no");
        // Cleared because these static fields could still hold the previous vendor's values;
        // pdf_create fills them only when the vendor row has non-empty columns.
        mCemail ="";
        mCtel ="";
        //create pdf-----------
        pdf_create();


        //create pdfview
        mPdfview = findViewById(R.id.pdfView);
        // Runs after pdf_create so the file it opens has just been written; if pdf_create failed,
        // the viewer opens whatever file is already at that path, if any.
        viewPdf();

    }

    //create menu-----------
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        // The inflated menu supplies the menu_email and menu_whatsapp ids handled in
        // onOptionsItemSelected.
        getMenuInflater().inflate(R.menu.menu_email, menu);

        return true;
    }

    //click menu----------------
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        int id = item.getItemId();

        //home : return to the previous activity
        //email / whatsapp : share the pdf file
        if (id == android.R.id.home) {

            // RESULT_FIRST_USER is the result the calling activity receives when the user leaves
            // with the up arrow.
            setResult(RESULT_FIRST_USER);
            finish();

            return true;
        }
        if (id == R.id.menu_email) {

            // Rebuilds the same path pdf_create wrote to, from MainActivity.sCpath and the order
            // number.
            String pCpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                    "/"+ MainActivity.sCpath+"/" +mCrefe_no+".pdf";
            File pdfFile= new File(pCpath);
            // The authority is the package name plus ".provider", so it must match a provider
            // declared with that authority or getUriForFile throws.
            Uri uriToPdf = FileProvider.getUriForFile(Pord_pdf.this,getApplicationContext()
                    .getPackageName() + ".provider", pdfFile);

            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            // When the vendor has no e-mail, the recipient array holds the empty string set in
            // onCreate.
            emailIntent.putExtra(Intent.EXTRA_EMAIL,new String[]{mCemail});
            emailIntent.putExtra(Intent.EXTRA_STREAM, uriToPdf);
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "P.O # " +mCrefe_no);
            // The message/rfc822 type limits the chooser to apps that handle e-mail.
            emailIntent.setType("message/rfc822");
            startActivity(emailIntent);

            return true;
        }
        if (id == R.id.menu_whatsapp) {

            String pCpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                    "/"+ MainActivity.sCpath+"/" +mCrefe_no+".pdf";
            File pdfFile= new File(pCpath);
            Uri uriToPdf = FileProvider.getUriForFile(Pord_pdf.this,getApplicationContext()
                    .getPackageName() + ".provider", pdfFile);

            Intent waIntent= new Intent(android.content.Intent.ACTION_SEND);
            waIntent.setType("text/plain");
            // Targets the WhatsApp package directly, so startActivity fails when that app is not
            // installed.
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, "P.O # " +mCrefe_no);
            waIntent.putExtra("jid", mCtel+"@s.whatsapp.net");
            waIntent.putExtra(Intent.EXTRA_STREAM, uriToPdf);
            startActivity(Intent.createChooser(waIntent, "Share with"));

            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    //view pdf file-----------------
    private void viewPdf() {

        // Same location as the file written in pdf_create.
        String pCpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                "/"+ MainActivity.sCpath+"//" +mCrefe_no+".pdf";
        File pdfFile= new File(pCpath);

        // Loads from page 0 with vertical swiping; this activity receives page changes and the
        // load event, and the scroll handle shows the position.
        mPdfview.fromFile(pdfFile)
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
        // The viewer reports a zero-based page, so page 0 of 3 shows "1/3".
        setTitle(page + 1 + "/" + pageCount);
    }

    @Override
    public void loadComplete(int nbPages) {

        // Runs once the viewer has parsed the file and passes the root bookmark list with a single
        // dash as the prefix.
        printBookmarksTree(mPdfview.getTableOfContents(), "-");
    }
    /**
     * Depth-first walk that logs every bookmark's title and page index, adding one dash to the
     * prefix for each nesting level.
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
     * Creates the PDF in memory and saves it; any exception while querying or drawing shows a
     * toast, logs it and returns before the file is written.
     */
    private void pdf_create() {

        Connection conn;

        // Connection settings come from static fields on MainActivity.
        QuatatoConnection vkCn=new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass,MainActivity.sCip);

        try {

            conn = vkCn.CONN();

            // With no connection, document stays null and the check after the try block returns
            // without saving.
            if (conn!= null) {

                String get_losys= "SELECT * FROM losys";
                Statement stmt_losys = conn.createStatement();
                losys=stmt_losys.executeQuery(get_losys);
                // Moves to the first company row; header reads its Ccompname, Ccompno, Madr, Ctel1
                // and Cfax.
                losys.next();

                // Style 103 formats Ddate as dd/mm/yyyy text in the Cdate column that header
                // prints.
                String get_lopur= "SELECT *, " +
                        "CONVERT(VARCHAR(10), Ddate,103) AS Cdate " +
                        "FROM lopur WHERE Cpur_ord = ?";
                PreparedStatement stmt_lopur = conn.prepareStatement(get_lopur);
                stmt_lopur.setString(1, mCrefe_no);
                lopur=stmt_lopur.executeQuery();
                // The order header row supplies Cid for the vendor query, plus Cdate, Cterms and
                // Mremark.
                lopur.next();

                // ISNULL turns a missing Cmodel into '', so the isEmpty() check below never sees
                // null.
                String get_lopurdet= "SELECT lopurdet.*, loitemm.Cdesc, loitemm.Cshort_cd, loitemm.Nfactor1, loitemm.Cunit1, ISNULL(loitemm.Cmodel,'') AS Cmodel " +
                        "FROM lopurdet, loitemm " +
                        "WHERE Cpur_ord = ? AND lopurdet.Citem =loitemm.Citem "+
                        "ORDER BY " +
                        "Citem," +
                        "Cloc";
                PreparedStatement stmt_lopurdet = conn.prepareStatement(get_lopurdet);
                stmt_lopurdet.setString(1, mCrefe_no);
                ResultSet lopurdet =stmt_lopurdet.executeQuery();
                // Moving to the first line here pairs with the next() at the end of the loop, so
                // each pass handles the current row and then advances.
                lopurdet.next();

                //get supplier information---------------
                String get_vendor= "SELECT * FROM vendor WHERE Cid = ?";
                PreparedStatement stmt_vendor = conn.prepareStatement(get_vendor);
                // The vendor is looked up by the Cid on the order header, which is why lopur must
                // already be on its row.
                stmt_vendor.setString(1, lopur.getString("Cid"));
                vendor=stmt_vendor.executeQuery();
                vendor.next();
                //get email and phone number--------
                if (vendor.getString("Ce_mail") != null && !vendor.getString("Ce_mail").isEmpty())        mCemail =vendor.getString("Ce_mail");
                // Hyphens and spaces are removed so the number can form the WhatsApp jid.
                if (vendor.getString("Ctel2") != null && !vendor.getString("Ctel2").isEmpty())        mCtel =vendor.getString("Ctel2").replace("-","").replace(" ","");

                //start create pdf----------------------
                document = new PdfDocument();

                //start write---------------------------------------------
                float nDeviceScale= this.getApplicationContext().getResources().getDisplayMetrics().density ;
                // Sizes scale with screen density; at a density of 2.0 this gives 7 and 5, and at
                // 3.0 it gives 10 and 7, after truncation.
                pNlarge = (int) (nDeviceScale*3.5);
                pNsmall = (int) (nDeviceScale*2.6);
                // pNpage starts at 0 because header uses it as the PageInfo number before
                // incrementing it, so the first page prints "Page : 1".
                pNposY=20;pNposX=0;pNpage=0;

                //header------------
                header();

                Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setColor(Color.BLACK);
                mPaint.setTextSize(pNsmall);
                // Neither string is cleared between rows, so the line after the last row shows the
                // most recent packing and trade-mark values set by any row.
                String Cpacking="";
                String Cbrand="";

                while(true){

                    //pad item code to 36 characters
                    StringBuilder Citem_fmt = new StringBuilder(lopurdet.getString("Citem"));
                    // Padding to 36 characters lets the fixed substrings below work on short
                    // codes; for example "AB" pads to "AB" plus 34 spaces.
                    if (Citem_fmt.length() <36) {
                        for (int i = Citem_fmt.length(); i < 36; i++) {
                            Citem_fmt.append(" ");
                        }
                    }

                    //packing---------------
                    if (lopurdet.getDouble("Nfactor1") > 0)   Cpacking="Packing List : " +lopurdet.getDouble("Nfactor1") +" Per " + lopurdet.getString("Cunit1");

                    //get brand-----------------------
                    if (!lopurdet.getString("Cmodel").isEmpty()) {

                        String get_brand = "SELECT * FROM brand WHERE Cbrand = ?";
                        PreparedStatement stmt_brand = conn.prepareStatement(get_brand);
                        // The first five characters of Cmodel, padded when shorter, are used as the
                        // brand code.
                        stmt_brand.setString(1, (lopurdet.getString("Cmodel")+"     ").substring(0,5).trim());
                        ResultSet brand=stmt_brand.executeQuery();
                        if(brand.next())   Cbrand="Trade Mark :" +brand.getString("Cdesc");
                        brand.close();

                    }

                    //item image------------------------
                    int nImage=0;
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    String sql = "SELECT * FROM ecofl WHERE Citem = ? AND Cimage1 is not null";
                    PreparedStatement stmtimg = conn.prepareStatement(sql);
                    // The image table is keyed by the first 26 characters of the padded item code,
                    // trimmed.
                    stmtimg.setString(1, Citem_fmt.substring(0,26).trim());
                    ResultSet img = stmtimg.executeQuery();
                    if (img.next()) {
                        try {

                            Bitmap bitmap = BitmapFactory.decodeStream(new URL(MainActivity.sCwebsite + "/images/" + img.getString("Cimage1")).openConnection().getInputStream());
                            // Scales to a width of 100, keeping the aspect ratio: a 400 by 300
                            // bitmap gives nImage 300*100/400 = 75.
                            nImage=bitmap.getHeight()*100/bitmap.getWidth();
                            Bitmap bitresize=Bitmap.createScaledBitmap(bitmap,100,nImage,true);

                            // 715 is where footer draws its first total, so a row that would reach
                            // it closes this page with subtotals and starts a new one.
                            if (pNposY + nImage + 8 > 715)    {
                                footer(false);
                                header();
                            }
                            // Drawn 8 units above the baseline so the image's top lines up with
                            // the top of the item text.
                            canvas.drawBitmap(bitresize,10,pNposY-8, null);


                        } catch (Exception ex) {
                            // Still breaks the page when the image can't be loaded; nImage is then
                            // 0, or the scaled height if the failure came after it was set.
                            if (pNposY + nImage + 8 > 715)    {
                                footer(false);
                                header();
                            }
                            Log.d("Error", ex.toString());
                        }
                    } else if (pNposY + 8 > 715) {
                        footer(false);
                        header();
                    }

                    img.close();

                    //item------------
                    String CFmtItem =Citem_fmt.substring(0,2).trim()+"-"+Citem_fmt.substring(2,18).trim()+"-"+Citem_fmt.substring(18,26).trim();
                    if (!Citem_fmt.substring(26,31).trim().isEmpty())   CFmtItem=CFmtItem+"-"+Citem_fmt.substring(26,31).trim();
                    if (!Citem_fmt.substring(31).trim().isEmpty())   CFmtItem=CFmtItem+"-"+Citem_fmt.substring(31).trim();
                    // x positions 115, 350, 497, 537 and 580 match the column headings drawn in
                    // header.
                    canvas.drawText(CFmtItem, 115, pNposY, mPaint);

                    //shortcode---------------
                    canvas.drawText(lopurdet.getString("Cshort_cd"), 350, pNposY, mPaint);

                    //qty, cost, amount------------------
                    mPaint.setTextAlign(Paint.Align.RIGHT);
                    canvas.drawText(String.format("%.0f",lopurdet.getDouble("Npur_qty")),497,pNposY, mPaint);
                    canvas.drawText(String.format("%.4f",lopurdet.getDouble("Ncost")),537,pNposY, mPaint);
                    // Rounded to cents before printing: quantity 3 at cost 1.2345 gives 3.7035,
                    // then 370.35 rounds to 370, so 3.70 is shown.
                    canvas.drawText(String.format("%.2f",Math.round(lopurdet.getDouble("Npur_qty") * lopurdet.getDouble("Ncost")*100)/100.00),580,pNposY, mPaint);

                    //description------------------
                    mPaint.setTextAlign(Paint.Align.LEFT);
                    canvas.drawText(lopurdet.getString("Cdesc"),115,pNposY+8, mPaint);

                    // The row height is the image height, or 8 for the item line when there is no
                    // image, plus 8 for the description line.
                    pNposY= pNposY +Math.max(nImage,8)+8;

                    pNttlqty= pNttlqty+ lopurdet.getDouble("Npur_qty");
                    // Adds the same rounded amount that was printed, so the total matches the sum
                    // of the visible line amounts.
                    pNttlamt= pNttlamt + (Math.round(lopurdet.getDouble("Npur_qty") * lopurdet.getDouble("Ncost")*100)/100.00);
                    // Advances the cursor; when no row is left, the trailing lines and the final
                    // footer are drawn and the loop ends.
                    if (!lopurdet.next()) {

                        pNposY = pNposY+8;
                        // Printed only once, after the last row, and only when at least one row
                        // set packing or brand text.
                        if (!Cpacking.isEmpty() || !Cbrand.isEmpty()) {
                            canvas.drawText(Cpacking+" "+Cbrand,115,pNposY, mPaint);
                            pNposY = pNposY + 8;
                        }
                        if (lopur.getString("Mremark")!= null) {
                            canvas.drawText(lopur.getString("Mremark"),115,pNposY, mPaint);
                            pNposY = pNposY + 8;
                        }

                        // Draws the final totals at the fixed footer position and finishes the
                        // open page.
                        footer(true);

                        //close connection------------
                        losys.close();lopur.close();lopurdet.close();vendor.close();
                        stmtimg.close();conn.close();
                        break;
                    }
                }

            }
        } catch (Exception ex) { Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString()); return; }
        // Covers the no-connection path, where no document was created.
        if (document == null) return;

        //save to file-------------------
        String pCpath = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                "/"+ MainActivity.sCpath+"/";
        File dir = new File(pCpath);
        // A failed mkdirs is only logged; writing the file then throws an IOException, which is
        // logged in the catch below.
        if (!dir.exists()) {
            if(!dir.mkdirs())   Log.d("Error", "Dir cant create");
        }

        String Cfl = pCpath + "/" +mCrefe_no+".pdf";
        File Cfile = new File(Cfl);

        try {

            //write the document-----------
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                // Files.newOutputStream needs API 26 (O); below it a FileOutputStream writes the file.
                document.writeTo(Files.newOutputStream(Cfile.toPath()));
            } else {
                document.writeTo(new FileOutputStream(Cfile));
            }
            Toast.makeText(this,"Done",Toast.LENGTH_LONG).show();

        } catch (IOException ex) {
            Log.d("Error", ex.toString());
        }

        // Closing releases the document's pages; the file has already been written, or the failure
        // logged.
        document.close();

    }

    /**
     * Starts a new A4-sized page (595 by 842 points), makes it the current canvas and draws the
     * company block, order details and column headings, leaving pNposY at 149 for the first row.
     */
    private  void header(){

        // pNpage is read before the increment, so PageInfo numbers start at 0 while the printed
        // number starts at 1.
        PdfDocument.PageInfo pageInfo = new PdfDocument.PageInfo.Builder(595, 842, pNpage).create();
        page = document.startPage(pageInfo);
        canvas = page.getCanvas();

        pNposY=20;
        pNpage+=1;

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);
        mPaint.setTextSize(pNlarge);


        try {

            //company name------------------
            String CBval="";
            if (losys.getString("Ccompname") != null && !losys.getString("Ccompname").isEmpty())
                CBval=losys.getString("Ccompname");
            // Centres the text horizontally: on a 595-wide page, text 200 wide starts at x 197.
            pNposX=(int) (canvas.getWidth()-mPaint.measureText(CBval,0,CBval.length()))/2;
            canvas.drawText(CBval,pNposX,pNposY, mPaint);
            pNposY=pNposY + 8;

            //company register no------------------
            mPaint.setTextSize(pNsmall);
            CBval="";
            if (losys.getString("Ccompno") != null && !losys.getString("Ccompno").isEmpty())
                CBval=losys.getString("Ccompno");
            pNposX=(int) (canvas.getWidth()-mPaint.measureText(CBval,0,CBval.length()))/2;
            canvas.drawText(CBval,pNposX,pNposY, mPaint);
            pNposY=pNposY + 8;

            //company address----------------------
            CBval="";
            if (losys.getString("Madr") != null && !losys.getString("Madr").isEmpty())
                CBval=losys.getString("Madr");
            pNposX=(int) (canvas.getWidth()-mPaint.measureText(CBval,0,CBval.length()))/2;
            canvas.drawText(CBval,pNposX,pNposY, mPaint);
            pNposY=pNposY + 8;

            //company tel1----------------------
            CBval="TEL : ";
            if (losys.getString("Ctel1") != null && !losys.getString("Ctel1").isEmpty())
                CBval="TEL : "+losys.getString("Ctel1");
            pNposX=(int) (canvas.getWidth()-mPaint.measureText(CBval,0,CBval.length()))/2;
            canvas.drawText(CBval,pNposX,pNposY, mPaint);
            pNposY=pNposY + 8;

            //company fax----------------
            CBval="FAX : ";
            if (losys.getString("Cfax") != null && !losys.getString("Cfax").isEmpty())
                CBval="FAX : "+losys.getString("Cfax");
            pNposX=(int) (canvas.getWidth()-mPaint.measureText(CBval,0,CBval.length()))/2;
            canvas.drawText(CBval,pNposX,pNposY, mPaint);
            pNposY=pNposY + 16;

            //title------------------
            mPaint.setTextSize(pNlarge);
            CBval="PURCHASE ORDER";
            pNposX=(int) (canvas.getWidth()-mPaint.measureText(CBval,0,CBval.length()))/2;
            canvas.drawText(CBval,pNposX,pNposY, mPaint);
            // With the gaps above, the title baseline is at 68 and vendor details start at 83.
            pNposY=pNposY + 15;

            //vendor name, po no-----------------
            mPaint.setTextSize(pNsmall);
            CBval="";
            if (vendor.getString("Cname") != null && !vendor.getString("Cname").isEmpty())
                CBval=vendor.getString("Cname");
            canvas.drawText(CBval,10,pNposY, mPaint);

            canvas.drawText("Purchase Order",450,pNposY, mPaint);
            CBval=" : "+mCrefe_no;
            canvas.drawText(CBval,510,pNposY, mPaint);
            pNposY=pNposY + 8;

            //vendor address, date---------------
            CBval="";
            if (vendor.getString("Madr") != null && !vendor.getString("Madr").isEmpty())
                CBval=vendor.getString("Madr");
            canvas.drawText(CBval,10,pNposY, mPaint);

            canvas.drawText("Date",450,pNposY, mPaint);
            CBval=" : "+lopur.getString("Cdate");
            canvas.drawText(CBval,510,pNposY, mPaint);
            pNposY=pNposY + 8;

            //vendor tel------------------------
            CBval="TEL : ";
            if (vendor.getString("Ctel1") != null && !vendor.getString("Ctel1").isEmpty())
                CBval="TEL : "+vendor.getString("Ctel1");
            canvas.drawText(CBval,10,pNposY, mPaint);

            canvas.drawText("Vendor",450,pNposY, mPaint);
            CBval=" : "+lopur.getString("Cid");
            canvas.drawText(CBval,510,pNposY, mPaint);
            pNposY=pNposY + 8;

            //term------------------
            canvas.drawText("Term",450,pNposY, mPaint);
            CBval=" : ";
            if (lopur.getString("Cterms") != null && !lopur.getString("Cterms").isEmpty())
                CBval=" : "+lopur.getString("Cterms");
            canvas.drawText(CBval,510,pNposY, mPaint);
            pNposY=pNposY + 8;

            //page----------------
            canvas.drawText("Page",450,pNposY, mPaint);
            // pNpage has already been incremented for this page.
            CBval=" : "+pNpage;
            canvas.drawText(CBval,510,pNposY, mPaint);
            pNposY=pNposY + 8;

            //detail header============================
            mPaint.setStrokeWidth(0);
            mPaint.setStyle(Paint.Style.STROKE);
            // A 16-unit box framing the column headings, with labels placed 10 units down inside
            // it.
            canvas.drawRect(5,pNposY,590,pNposY+16, mPaint);
            mPaint.setStyle(Paint.Style.FILL);

            //item------------
            canvas.drawText("Item",115,pNposY+10, mPaint);

            //shortcode-----------------------
            canvas.drawText("S.Code",350,pNposY+10, mPaint);

            //qty, cost, amount------------------------
            mPaint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("Qty",497,pNposY+10, mPaint);
            canvas.drawText("Cost",537,pNposY+10, mPaint);
            canvas.drawText("Amount",580,pNposY+10, mPaint);
            // Leaves 26 units below the box top, so the first item baseline sits 10 units under
            // it.
            pNposY=pNposY + 26;

        } catch(Exception ex) { Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());  }

    }

    /**
     * Draws quantity and amount totals at fixed positions near the page bottom and finishes the
     * current page; lastpage picks "Total" labels, otherwise "Sub" labels with the running totals
     * so far.
     */
    private void footer(Boolean lastpage){

        Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        mPaint.setColor(Color.BLACK);

        mPaint.setTextSize(pNsmall);

        //qty-------------------
        pNposY= 715;
        String Cdesc="Total Qty";
        if (lastpage==false)    Cdesc="Sub Qty";
        canvas.drawText(Cdesc,490,pNposY, mPaint);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText(String.format("%.0f",pNttlqty),580,pNposY, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);
        pNposY=720;
        canvas.drawLine(10,pNposY,585,pNposY,mPaint);

        //Total-------------
        pNposY=pNposY+8;
        Cdesc="Total Amount";
        if (lastpage==false)    Cdesc="Sub Amount";
        canvas.drawText(Cdesc,490,pNposY, mPaint);
        mPaint.setTextAlign(Paint.Align.RIGHT);
        canvas.drawText( String.format("%.2f",pNttlamt),580,pNposY, mPaint);
        mPaint.setTextAlign(Paint.Align.LEFT);

        pNposY=pNposY+5;
        canvas.drawLine(10,pNposY,585,pNposY,mPaint);



        //seller name--------------
        pNposY=pNposY+10;
        String CBval;
        try {
            // Falls back to an empty string, with a toast, when the company name can't be read,
            // for example when it is null.
            CBval = "("+ losys.getString("Ccompname").trim() + ")";
        } catch (Exception ex) {   CBval = "";   Toast.makeText(getApplicationContext(),ex.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());    }
        // Logs the measured width of the bracketed company name.
        Log.d("Error", String.valueOf((int) mPaint.measureText(CBval,0,CBval.length())));

        //end page-----------------
        document.finishPage(page);

    }


}
