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
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.List;
import java.util.Objects;

/**
 * Builds a sales order PDF from the order rows in the database, saves it as
 * Documents/<sCpath>/<Crefe_no>.pdf, shows it, and lets the menu share that same file.
 */
public class Sord_pdf extends AppCompatActivity  implements OnPageChangeListener, OnLoadCompleteListener {

    PDFView mPdfview;

    private static String mCrefe_no;
    private static String mCemail;
    private static String mCtel;

    /**
     * Kept open across calls because header() and footer() read the current row of losys, loord
     * and cust on every page. They must stay on their row until footer(true) has run.
     */
    private static ResultSet losys, loord, cust;

    int pNlarge=0;
    int pNsmall=0;
    int pNposY=0;
    int pNposX=0;
    /**
     * Page counter. It is reset to 0 before the first header(), which uses it as the PageInfo
     * number and then increments it, so the printed page number starts at 1.
     */
    int pNpage =1;
    double pNttlqty=0;
    double pNttlamt=0;

    Canvas canvas;
    PdfDocument document;
    PdfDocument.Page page;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sord_pdf);

        //get toolbar
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true); //enable back button
        actionBar.setTitle("View Pdf"); //set activity title

        //get parsed data from previous activity
        mCrefe_no = Objects.requireNonNull(this.getIntent().getExtras()).getString("Crefe_no");
        // These are static, so they are cleared here. Otherwise a customer with no e-mail or phone
        // would keep the values from the previous order.
        mCemail = "";
        mCtel = "";

        //call to generate pdf
        pdf_create();

        //set view handler
        mPdfview = findViewById(R.id.pdfView);
        // Must run after pdf_create(), which writes the file this loads.
        viewPdf();

    }

    //////////////////////////////////////////////get toolbar menu to create//////////////////////////////////////////////////
    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        //inflate the menu; this adds items to the action bar if it is present
        getMenuInflater().inflate(R.menu.menu_email, menu);
        return true;
    }

    //////////////////////////////////////////set onclick on toolbar menus//////////////////////////////////////////////////////
    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();

        //if back button is clicked
        if (id == android.R.id.home) {
            //close this activity and back to previous activity
            Sord_pdf.this.setResult(RESULT_FIRST_USER);
            Sord_pdf.this.finish();
            return true;
        }
        else if (id == R.id.menu_email) {
            //set file directory
            String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                    "/"+MainActivity.sCpath+"/"+mCrefe_no+".pdf";
            File pdfFile = new File(directory_path);
            // The authority is the package name plus ".provider". It has to match the FileProvider
            // declared for the app, or getUriForFile throws.
            Uri path = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", pdfFile);
            //create email intent
            Intent emailIntent = new Intent(Intent.ACTION_SEND);
            //pre-input data
            emailIntent.putExtra(Intent.EXTRA_EMAIL, new String[]{mCemail});         //email address
            emailIntent.putExtra(Intent.EXTRA_STREAM, path);                  //pdf attachment
            emailIntent.putExtra(Intent.EXTRA_SUBJECT, "S.O # "+mCrefe_no);     //email subject
            emailIntent.setType("message/rfc822");                              //select mail message as type
            startActivity(emailIntent);
            return true;
        }
        else if (id == R.id.menu_whatsapp) {
            //set file directory
            String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                    "/"+MainActivity.sCpath+"/"+mCrefe_no+".pdf";
            File pdfFile = new File(directory_path);
            Uri path = FileProvider.getUriForFile(this, this.getApplicationContext().getPackageName() + ".provider", pdfFile);

            //create whatsapp intent
            Intent waIntent = new Intent(Intent.ACTION_SEND);
            //set the name of package you wanted to send
            waIntent.setType("text/plain");
            waIntent.setPackage("com.whatsapp");
            waIntent.putExtra(Intent.EXTRA_TEXT, "S.O # "+mCrefe_no); //set message text
            waIntent.putExtra("jid",mCtel+"@s.whatsapp.net");
            waIntent.putExtra(Intent.EXTRA_STREAM, path);                  //pdf attachment
            startActivity(Intent.createChooser(waIntent, "Share with"));
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    ////////////////////////////////////////////////////create PDF viewer//////////////////////////////////////////////////////
    private void viewPdf() {
        //set file directory
        String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                "/"+MainActivity.sCpath+"/"+mCrefe_no+".pdf";
        File pdfFile = new File(directory_path);

        //view pdf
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
        // The viewer reports page as 0-based, so page 0 of 3 shows as "1/3".
        setTitle(String.format("%s/%s", Integer.toString(page + 1), Integer.toString(pageCount)));
    }

    @Override
    public void loadComplete(int nbPages) {
        printBookmarksTree(mPdfview.getTableOfContents(), "-");
    }

    /**
     * Logs the bookmark tree depth-first. Each nesting level adds one more "-" to the prefix.
     */
    public void printBookmarksTree(List<com.shockwave.pdfium.PdfDocument.Bookmark> tree, String sep) {
        for (com.shockwave.pdfium.PdfDocument.Bookmark b : tree) {
            Log.e("TAG", String.format("%s %s, p %d", sep, b.getTitle(), b.getPageIdx()));
            if (b.hasChildren()) {
                printBookmarksTree(b.getChildren(), sep + "-");
            }
        }
    }

    ///////////////////////////////////////////////create pdf//////////////////////////////////////////////////
    private void pdf_create() {

        //connect to database
        QuatatoConnection sqlcon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

        try {
            //create the connection object
            Connection conn = sqlcon.CONN();

            if (conn!= null) {
                //get company data
                String get_losys = "SELECT * FROM losys";
                //create statement to send query to sql server
                //executeQuery is for select
                Statement stmt_losys = conn.createStatement();
                //pass query to statement output to ResultSet
                losys = stmt_losys.executeQuery(get_losys);

                //get data
                losys.next();

                //get so data
                String get_loord = "SELECT *, CONVERT(VARCHAR(10), Ddate, 103) AS Cdate FROM loord WHERE ";
                get_loord = get_loord + "Cord_no = ?";

                //create statement to send query to sql server
                PreparedStatement stmt_loord = conn.prepareStatement(get_loord);
                stmt_loord.setString(1, mCrefe_no);
                //pass query to statement output to ResultSet
                loord = stmt_loord.executeQuery();

                loord.next();

                //get so detail data
                String get_loorddet = "SELECT loorddet.*, loitemm.Cdesc, loitemm.Cshort_cd FROM loorddet, loitemm WHERE ";
                get_loorddet = get_loorddet + "Cord_no = ? AND loorddet.Citem =loitemm.Citem ORDER BY Citem, Cloc";

                //create statement to send query to sql server
                PreparedStatement stmt_loorddet = conn.prepareStatement(get_loorddet);
                stmt_loorddet.setString(1, mCrefe_no);
                //pass query to statement output to ResultSet
                ResultSet loorddet = stmt_loorddet.executeQuery();

                // Moves to the first detail row. The do-while below draws that row before it ever
                // calls next().
                loorddet.next();

                //get customer data
                String get_cust = "SELECT * FROM cust WHERE Cid = ?";
                //create statement to send query to sql server
                PreparedStatement stmt_cust = conn.prepareStatement(get_cust);
                // The customer is found through the order's Cid, so loord must already be on its
                // row.
                stmt_cust.setString(1, loord.getString("Cid"));
                //pass query to statement output to ResultSet
                cust = stmt_cust.executeQuery();

                cust.next();

                // The value is replaced only when the column is non-empty. Otherwise it stays ""
                // from onCreate.
                if (cust.getString("Ce_mail") != null && !cust.getString("Ce_mail").isEmpty()) {
                    mCemail = cust.getString("Ce_mail");
                }

                if (cust.getString("Ctel2") != null && !cust.getString("Ctel2").isEmpty()) {
                    mCtel = cust.getString("Ctel2");
                    mCtel = mCtel.replace("-","");
                    mCtel = mCtel.replace(" ","");
                }

                //define new pdf document
                document = new PdfDocument();

                double myNscale = getApplicationContext().getResources().getDisplayMetrics().density;
                // Text sizes follow screen density, truncated to int. For example, density 2.0
                // gives 7 (3.5*2) and 5 (2.6*2=5.2).
                pNlarge = (int) (3.5 * myNscale);
                pNsmall = (int) (2.6 * myNscale);

                pNposY = 20;
                pNposX = 0;
                pNpage = 0;
                // Starts the first page. canvas and page stay null until header() runs, so this
                // must come before any drawing.
                header(); //call the header sub function

                //define paint to write
                final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
                paint.setColor(Color.BLACK); //Text Color
                paint.setTextSize(pNsmall); //Text Size

                PreparedStatement stmtimg;

                do {
                    //pad item code to 36 characters
                    StringBuilder str = new StringBuilder(loorddet.getString("Citem"));
                    // Pads the code to 36 characters so the fixed slices at 26, 31 and 18 below
                    // never go past the end on short codes. Longer codes are left as they are, and
                    // the extra characters fall into the last slice.
                    if (str.length() < 36) {
                        for (int i= str.length(); i<36; i++) {
                            str.append(" ");
                        }
                    }

                    paint.setTextAlign(Paint.Align.LEFT);

                    int pNphotosz=0;

                    String sql = "SELECT * FROM ecofl WHERE Citem = ? AND Cimage1 is not null";
                    stmtimg = conn.prepareStatement(sql);
                    // The image lookup uses only the first 26 characters of the code, trimmed.
                    stmtimg.setString(1, str.substring(0, 26).trim());
                    ResultSet img = stmtimg.executeQuery();

                    //do Image Record Exist
                    if (img.next()) {
                        //do try to read in first column
                        try {
                            //read web fulll picture path
                            URL urlImg = new URL(MainActivity.sCwebsite + "/images/" + img.getString("Cimage1"));

                            InputStream in = urlImg.openConnection().getInputStream();

                            Bitmap bmimg = BitmapFactory.decodeStream(in);

                            pNphotosz = bmimg.getHeight() * 100 / bmimg.getWidth();

                            try {
                                int newWidth = 100;
                                int newHeight = pNphotosz;
                                bmimg = Bitmap.createScaledBitmap(bmimg, newWidth, newHeight, true);

                                //need page break
                                if ((pNposY+pNphotosz+8)>715){
                                    footer(false);
                                    header();
                                }

                                // Drawn 8 above the baseline so the photo top lines up with the
                                // item text row.
                                canvas.drawBitmap(bmimg, 10, pNposY-8, null);

                            }
                            catch(Exception e) {
                                if ((pNposY+pNphotosz+8)>715){
                                    footer(false);
                                    header();
                                }

                                Log.d("Error", e.toString());
                            }
                        } catch (Exception e) {
                            // If loading fails, the row takes only text height. A null bitmap from
                            // decodeStream also ends up here through getHeight.
                            pNphotosz=0;

                            if ((pNposY+pNphotosz+8)>715){
                                footer(false);
                                header();
                            }

                            Log.d("Error", e.toString());
                        }
                    } else if ((pNposY+8)>715) {
                        footer(false);
                        header();
                    } //if img.next

                    img.close();

                    paint.setTextAlign(Paint.Align.LEFT);

                    // The code is treated as fixed-width fields 0-2, 2-18 and 18-26, joined with
                    // "-". The fields from 26-31 and 31 to the end are added only when they are
                    // not blank.
                    String sitem = str.substring(0, 2).trim()+"-"
                            +str.substring(2, 18).trim()+"-"
                            +str.substring(18, 26).trim();

                    if (!str.substring(26, 31).trim().isEmpty()) {
                        sitem = sitem + "-" + str.substring(26, 31).trim();
                    }

                    if (!str.substring(31).trim().isEmpty()) {
                        sitem = sitem + "-" + str.substring(31).trim();
                    }

                    canvas.drawText(sitem, 115, pNposY, paint);

                    String sshort= loorddet.getString("Cshort_cd");
                    canvas.drawText(sshort, 350, pNposY, paint);

                    paint.setTextAlign(Paint.Align.RIGHT);

                    String sqty = String.format("%.0f", loorddet.getDouble("Nord_qty"));
                    canvas.drawText(sqty, 497, pNposY, paint);

                    String sprice = String.format("%.4f", loorddet.getDouble("Nprice"));
                    canvas.drawText(sprice, 537, pNposY, paint);

                    // Each line is rounded to 2 decimals before it is printed and before it is
                    // added to the total. For example, 3 x 0.3333 = 0.9999 rounds to 1.00, so the
                    // total always equals the sum of the printed amounts.
                    String samt = String.format("%.2f",
                            (double) Math.round(loorddet.getDouble("Nord_qty")*loorddet.getDouble("Nprice")*100)/100);
                    canvas.drawText(samt, 580, pNposY, paint);

                    paint.setTextAlign(Paint.Align.LEFT);

                    String sdesc= loorddet.getString("Cdesc");
                    canvas.drawText(sdesc, 115, (pNposY+8), paint);

                    // Next row baseline: photo height (8 for the item line when there is none) plus
                    // 8 for the description line.
                    pNposY = pNposY + Math.max(pNphotosz, 8)+ 8; //move past the photo and add 8 for another new line

                    // These totals are never reset between pages. The "Sub" figures in
                    // footer(false) are running totals up to that page, not per-page sums.
                    pNttlqty = pNttlqty + loorddet.getDouble("Nord_qty");
                    pNttlamt = pNttlamt + (double) Math.round(loorddet.getDouble("Nord_qty")*loorddet.getDouble("Nprice")*100)/100;

                } while (loorddet.next());

                // Closes the last page. Every startPage in header() is matched by the finishPage
                // in footer().
                footer(true);

                losys.close();
                loord.close();
                loorddet.close();
                cust.close();
                stmtimg.close();
                conn.close();
            }
        }
        catch(Exception e) {
            //display error message if cannot connect to database
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
            return;
        }
        if (document == null) return;

        //create pdf
        //set file directory
        String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                "/" +MainActivity.sCpath+"/";
        File file = new File(directory_path);
        if (!file.exists()) {
            if (!file.mkdirs()) {
                Log.d("Error", "Dir cant create");
            }
        }

        // This path must stay the same as the one built in viewPdf() and in both share menu items.
        String targetPdf = directory_path+"/"+mCrefe_no+".pdf";
        File filePath = new File(targetPdf);
        try {
            // Files and Path need API 26. Below that level, a FileOutputStream writes the file.
            if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.O) {
                document.writeTo(Files.newOutputStream(filePath.toPath()));
            } else {
                document.writeTo(new FileOutputStream(filePath));
            }

            Toast.makeText(this, "Done", Toast.LENGTH_LONG).show();
        } catch (IOException e) {
            Log.d("Error", e.toString());
            Toast.makeText(this, "Something wrong: " + e, Toast.LENGTH_LONG).show();
        }

        // Releases the document after writing. It cannot be written again after this.
        document.close();
    }

    //////////////////////////////////////////Header//////////////////////////////////////////
    private void header() {
        //create new page

        PdfDocument.PageInfo pageinfo = new PdfDocument.PageInfo.Builder(595, 842, pNpage).create();
        page = document.startPage(pageinfo);

        //get canvas from page
        canvas = page.getCanvas();

        // Each new page starts its layout at y=20.
        pNposY =20;
        pNpage ++;

        //define paint to write
        Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK); //Text Color
        paint.setTextSize(pNlarge); //Text Size

        try {
            //display company name center align
            String sCompname = "";
            if (losys.getString("Ccompname") != null && !losys.getString("Ccompname").isEmpty()) {
                sCompname = losys.getString("Ccompname");
            }
            float fTextWidth = paint.measureText(sCompname, 0, sCompname.length());
            // Centers the text. For example, 595 wide with 195 of text gives x=200.
            pNposX = ((int) (canvas.getWidth() - fTextWidth) / 2);
            canvas.drawText(sCompname, pNposX, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display company reg no (if really have) center align
            paint.setTextSize(pNsmall); //Text Size

            String sCompno = "";
            if (losys.getString("Ccompno") != null && !losys.getString("Ccompno").isEmpty()) {
                sCompno = losys.getString("Ccompno");
            }
            fTextWidth = paint.measureText(sCompno, 0, sCompno.length());
            pNposX = ((int) (canvas.getWidth() - fTextWidth) / 2);
            canvas.drawText(sCompno, pNposX, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display company address
            String sCompadx = "";
            if (losys.getString("Madr") != null && !losys.getString("Madr").isEmpty()) {
                sCompadx = losys.getString("Madr");
            }
            fTextWidth = paint.measureText(sCompadx, 0, sCompadx.length());
            pNposX = ((int) (canvas.getWidth() - fTextWidth) / 2);
            canvas.drawText(sCompadx, pNposX, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display company tel1
            String sCctel1 = "TEL : ";
            if (losys.getString("Ctel1") != null && !losys.getString("Ctel1").isEmpty()) {
                sCctel1 = sCctel1 + losys.getString("Ctel1");
            }
            fTextWidth = paint.measureText(sCctel1, 0, sCctel1.length());
            pNposX = ((int) (canvas.getWidth() - fTextWidth) / 2);
            canvas.drawText(sCctel1, pNposX, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display company fax
            String sCfax = "FAX : ";
            if (losys.getString("Cfax") != null && !losys.getString("Cfax").isEmpty()) {
                sCfax = sCfax + losys.getString("Cfax");
            }

            fTextWidth = paint.measureText(sCfax, 0, sCfax.length());
            pNposX = ((int) (canvas.getWidth() - fTextWidth) / 2);
            canvas.drawText(sCfax, pNposX, pNposY, paint);

            //display Sales Order Title
            pNposY = pNposY + 16; //add 16 to position y for another new line
            paint.setTextSize(pNlarge); //reset its style
            String sSOTitle = "SALES ORDER";
            fTextWidth = paint.measureText(sSOTitle, 0, sSOTitle.length());
            pNposX = ((int) (canvas.getWidth() - fTextWidth) / 2); //calculated position center align
            canvas.drawText(sSOTitle, pNposX, pNposY, paint);

            pNposY = pNposY + 15; //add 15 to position y for another new line

            //display customer name
            String sCustname = "";
            if (cust.getString("Cname") != null && !cust.getString("Cname").isEmpty()) {
                sCustname = cust.getString("Cname");
            }
            paint.setTextSize(pNsmall); //reset its style
            canvas.drawText(sCustname, 10, pNposY, paint);

            //display Sales Order Title
            String sSOname = "Sales Order";
            canvas.drawText(sSOname, 450, pNposY, paint);
            //display Sales Order reference no
            String sSOrefNo = " : "+mCrefe_no;
            canvas.drawText(sSOrefNo, 510, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display customer address
            String sCustAdd = "";
            if (cust.getString("Madr") != null && !cust.getString("Madr").isEmpty()) {
                sCustAdd = cust.getString("Madr");
            }
            canvas.drawText(sCustAdd, 10, pNposY, paint);

            //display Sales Order Title
            String sSOdate = "Date";
            canvas.drawText(sSOdate, 450, pNposY, paint);

            //display Sales Order Date
            String sSOdateDoc = " : "+loord.getString("Cdate");
            canvas.drawText(sSOdateDoc, 510, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display customer contact no
            String sCustTel = "TEL : ";
            if (cust.getString("Ctel1") != null && !cust.getString("Ctel1").isEmpty()) {
                sCustTel = sCustTel + cust.getString("Ctel1");
            }
            canvas.drawText(sCustTel, 10, pNposY, paint);

            //display Sales Order Title
            String sSOcid = "cust";
            canvas.drawText(sSOcid, 450, pNposY, paint);

            //display Customer ID
            String sSOcidNo = " : "+loord.getString("Cid");
            canvas.drawText(sSOcidNo, 510, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display Sales Order Title
            String sSOterm = "Term";
            canvas.drawText(sSOterm, 450, pNposY, paint);

            //display Sales Order Term
            String sSOterms = " : ";
            if (loord.getString("Cterms") != null && !loord.getString("Cterms").isEmpty()) {
                sSOterms = sSOterms + loord.getString("Cterms");
            }
            canvas.drawText(sSOterms, 510, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //display Sales Order Title
            String sSOPage = "Page";
            canvas.drawText(sSOPage, 450, pNposY, paint);

            //display page number
            String sSOPages = " : "+Integer.toString(pNpage);
            canvas.drawText(sSOPages, 510, pNposY, paint);

            pNposY = pNposY + 8; //add 8 to position y for another new line

            //draw rectangle
            paint.setStrokeWidth(0);
            paint.setStyle(Paint.Style.STROKE);
            // Box 16 high around the column titles. The title baselines sit 10 below its top.
            canvas.drawRect(5, pNposY, 590, pNposY + 16, paint);

            //set alignment
            paint.setStyle(Paint.Style.FILL);

            //display header for item list
            canvas.drawText("Item", 115, pNposY + 10, paint);
            canvas.drawText("S.Code", 350, pNposY + 10, paint);

            paint.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText("Qty", 497, pNposY + 10, paint);
            canvas.drawText("Price", 537, pNposY + 10, paint);
            canvas.drawText("Amount", 580, pNposY + 10, paint);

            // 16 for the box plus 10 of gap, so the first row's baseline falls below the box.
            pNposY = pNposY+26; //add 26 to position y for another new line
        }
        catch(Exception e) {
            //display error message if cannot connect to database
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
    }

    //////////////////////////////////////////Footer//////////////////////////////////////////
    private void footer(Boolean lastPage) {
        //now define new paint for write to canvas
        Paint newpaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        newpaint.setColor(Color.BLACK);              //Text Color
        newpaint.setTextSize(pNsmall);               //Text Size

        pNposY = 715;

        String sTtlQty = "Sub Qty";
        if (lastPage) {
            sTtlQty = "Total Qty";
        }
        canvas.drawText(sTtlQty, 490, pNposY, newpaint);

        newpaint.setTextAlign(Paint.Align.RIGHT);
        //display Total quantity
        sTtlQty = String.format("%.0f", pNttlqty);

        canvas.drawText(sTtlQty, 580, pNposY, newpaint);

        newpaint.setTextAlign(Paint.Align.LEFT);

        pNposY = 720;

        //draw line
        canvas.drawLine(10, pNposY, 585, pNposY, newpaint);

        // Layout below 715: subtotal quantity, a line at 720, amount at 728, a line at 733, then
        // the signature from 743. That leaves about 99 points to the page bottom for the signature
        // and the name under it.
        pNposY = pNposY + 8;

        sTtlQty = "Sub Amount";
        if (lastPage) {
            sTtlQty = "Total Amount";
        }
        canvas.drawText(sTtlQty, 490, pNposY, newpaint);

        newpaint.setTextAlign(Paint.Align.RIGHT);
        //Display Total Amount
        sTtlQty = String.format("%.2f",pNttlamt);
        canvas.drawText(sTtlQty, 580, pNposY, newpaint);

        newpaint.setTextAlign(Paint.Align.LEFT);

        pNposY = pNposY + 5;

        //draw line
        canvas.drawLine(10, pNposY, 585, pNposY, newpaint);

        pNposY = pNposY + 10;

        String sCompname = "";

        try {
            // The company name is shown in parentheses under the signature line. Its width sets
            // the signature width.
            sCompname = "("+losys.getString("Ccompname").trim()+")";
        }
        catch(Exception e) {
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        int iTextWidth = (int) newpaint.measureText(sCompname, 0, sCompname.length());
        Log.d("Error", String.valueOf(iTextWidth));

        String directory_path = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS)+
                "/" +MainActivity.sCpath+"/";

        //read sign file
        Bitmap sign = BitmapFactory.decodeFile(directory_path+"MySign.png");

        int newWidth = iTextWidth;
        int newHeight = 0;
        // Without a signature file the line is drawn with no signature above it.
        if (sign != null) {
            // Keeps the aspect ratio. For example, a 300x100 image with text width 120 becomes 120x40.
            newHeight = sign.getHeight() * iTextWidth / sign.getWidth();

            sign = Bitmap.createScaledBitmap(sign, newWidth, newHeight, true);

            canvas.drawBitmap(sign, 10, pNposY, null);
        }

        // Moves below the signature, plus 8 for the line under it.
        pNposY = pNposY + newHeight + 8;

        //draw line
        canvas.drawLine(10, pNposY, iTextWidth + 10, pNposY, newpaint);

        pNposY = pNposY + 6;

        //display company name under the signature line
        canvas.drawText(sCompname, 10, pNposY, newpaint);

        //finish page
        document.finishPage(page);
    }
}
