/*
 * Lists e-commerce sales orders from a SQL database, filtered by merchant, search option and
 * status, and lets the user open a PDF view or a POS screen for any order. onCreate loads the
 * merchant names from the ecomfl table, wires up the option, date and filter controls and the grid
 * click handler, then loads the list once. DisplayItem runs the hq_sodpbrw2 procedure and rebuilds
 * a set of static parallel lists, one entry per row, which the click handler reads by grid
 * position. Opening an uninvoiced order first checks hq_sordchck and claims the order by writing
 * the current user id into loord.Csource before launching Sodp_pos. When Sodp_pos returns
 * RESULT_FIRST_USER, the list is reloaded.
 */
package my.com.quatato.www.vknowoffice;

import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.activity.result.ActivityResultLauncher;
import androidx.activity.result.contract.ActivityResultContracts;
import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class Sodpbrow extends AppCompatActivity {
    private static ExpandableHeightGridView gvtable;
    /**
     * Parallel lists: index i in each one describes the same order and matches grid position i, so
     * they must all be appended together, row by row. mAmerchant and mAoption are filled once in
     * onCreate, and DisplayItem does not rebuild them.
     */
    private static ArrayList<String> mAdata, mAappdcode, mAloc, mAmerchant, mAoption, mAid, mAcust_po, mAlogistics, mAcourier;
    /**
     * Per-row flags: mAdtprint is true when the row has a non-empty Cpinvo, and mAdtpick and
     * mAdtown copy the Lpick and Lownpick columns.
     */
    private static ArrayList<Boolean> mAdtprint, mAdtpick, mAdtown;
    Spinner mCmerchant, mCoption, mCfilter;
    EditText mCvalue,mDvalue;
    Calendar mDcalendar;
    DatePickerDialog.OnDateSetListener mDpicker;
    SimpleDateFormat mCsdf;
    /**
     * Launches Sodp_pos and reloads the list when that screen finishes with RESULT_FIRST_USER.
     */
    private static ActivityResultLauncher<Intent> QuatatoLauncher;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sodpbrow);
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar mactionBar = getSupportActionBar();
        mactionBar.setDisplayHomeAsUpEnabled(true);
        mactionBar.setTitle("eCommerce Order");
        // Registered during onCreate, before the activity starts, because the Activity Result API
        // refuses registration after that point.
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(),
                result -> {
                    if(result.getResultCode() == RESULT_FIRST_USER) {
                        DisplayItem();
                    }
                });
        //Merchant
        mCmerchant=findViewById(R.id.Cmerchant);
        // OWN sits at index 0, so database merchants start at index 1. DisplayItem sends
        // mAmerchant at the spinner's position as tCmerchant, so spinner order and list order must
        // stay identical.
        mAmerchant=new ArrayList<String>();
        mAmerchant.add("OWN");
        QuatatoConnection VC=new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection mconn =VC.CONN();
            if (mconn != null) {
                Statement statement = mconn.createStatement();
                String selectsql="SELECT * FROM ecomfl ORDER BY Cmerchant";
                ResultSet rs=statement.executeQuery(selectsql);
                // The if followed by do-while reads each row exactly once; if the table is empty,
                // only OWN is offered.
                if(rs.next()){
                    do{
                        mAmerchant.add(rs.getString("Cmerchant"));
                    }while (rs.next());
                }
            }
        } catch (Exception mVe) {
            Log.d("Error",mVe.toString());
        }
        mCmerchant.setAdapter(new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item,mAmerchant));
        // Changing the merchant reloads the order list straight away with the new tCmerchant.
        mCmerchant.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DisplayItem();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //option
        mCoption=findViewById(R.id.Coption);
        mAoption=new ArrayList<String>();
        mAoption.add("Sales Order #");
        mAoption.add("Date");
        mAoption.add("Member");
        mAoption.add("Cust. PO");
        mCoption.setAdapter(new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item,mAoption));
        // The label textOption mirrors the chosen option. Picking Date, at position 1, shows the
        // date field and refreshes its text from mDcalendar, while every other option shows the
        // free-text field.
        mCoption.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                TextView mTOption=findViewById(R.id.textOption);
                mTOption.setText(mAoption.get(position));
                if(mCoption.getSelectedItem().toString().equals("Date")){
                    mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
                    mCvalue.setVisibility(View.GONE);
                    mDvalue.setVisibility(View.VISIBLE);
                }else{
                    mCvalue.setVisibility(View.VISIBLE);
                    mDvalue.setVisibility(View.GONE);
                }
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //value
        mCvalue=findViewById(R.id.Cvalue);
        mDvalue=findViewById(R.id.Dvalue);
        // DisplayItem parses mDvalue with the same dd/MM/yyyy pattern, so any text written into
        // that field must keep this format or the date search falls back to today.
        mCsdf= new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        mDcalendar=Calendar.getInstance();
        mDcalendar.setTime(new Date());
        // The default search date is three days before the current date.
        mDcalendar.add(Calendar.DATE,-3);
        mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        // Makes Date the starting option; this runs after mCvalue and mDvalue are bound, so the
        // option listener can toggle them.
        mCoption.setSelection(1);
        // DatePicker months are zero-based like Calendar.MONTH, so the picked values are stored as
        // they arrive.
        mDpicker=(datePicker, year, month, day)->{
            mDcalendar.set(Calendar.YEAR,year);
            mDcalendar.set(Calendar.MONTH,month);
            mDcalendar.set(Calendar.DATE,day);
            mDvalue.setText(mCsdf.format(mDcalendar.getTime()));
        };
        // The dialog opens on the date held in mDcalendar, that is, the last picked date or the
        // three-days-back default.
        mDvalue.setOnClickListener(view->{
            new DatePickerDialog(view.getContext(), mDpicker,mDcalendar.get(Calendar.YEAR),
                    mDcalendar.get(Calendar.MONTH),mDcalendar.get(Calendar.DATE)).show();
        });
        //filter
        mCfilter=findViewById(R.id.Cfilter);
        // The filter position is sent as the integer tNfilter: All is 0, Process 1, Complete 2 and
        // Print 3. The entry order therefore defines the codes the procedure receives.
        ArrayList<String> tfilterData=new ArrayList<String>();
        tfilterData.add("All");
        tfilterData.add("Process");
        tfilterData.add("Complete");
        tfilterData.add("Print");
        mCfilter.setAdapter(new ArrayAdapter<>(getApplicationContext(),
                R.layout.spinner_item,tfilterData));
        mCfilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DisplayItem();
            }

            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
        //table list
        try {
            gvtable = findViewById(R.id.TableList);
            // The handler dispatches on the id of the view it is given, so only clicks delivered
            // with the BtnPdf or BtnPos view do anything; any other id falls through the switch.
            gvtable.setOnItemClickListener((parent, view, position, id) -> {
                switch (view.getId()) {
                    case R.id.BtnPdf: {
                        // The PDF screen receives only the order number.
                        Intent intent_pdf=new Intent(this, Sodp_pdf.class);
                        intent_pdf.putExtra("Crefe_no", mAdata.get(position));
                        startActivity(intent_pdf);
                        break;
                    }
                    case R.id.BtnPos:{
                        // An order that already has an invoice opens POS in print mode with Lprnt
                        // true and the customer PO, without any claim check or database update.
                        if(mAdtprint.get(position)){
                            Intent intent = new Intent(this, Sodp_pos.class);
                            intent.putExtra("Crefe_no", mAdata.get(position));
                            intent.putExtra("Cmember", mAid.get(position));
                            intent.putExtra("Cloc", mAloc.get(position));
                            intent.putExtra("Cappdcode",mAappdcode.get(position));
                            intent.putExtra("Clogistics",mAlogistics.get(position));
                            intent.putExtra("Ccourier",mAcourier.get(position));
                            intent.putExtra("Lpick",mAdtpick.get(position));
                            intent.putExtra("Lown",mAdtown.get(position));
                            intent.putExtra("Lprnt",true);
                            intent.putExtra("Ccust_po",mAcust_po.get(position));
                            QuatatoLauncher.launch(intent);
                        }else {
                            // Both values default to empty, so if the check query fails, the order
                            // is treated as unclaimed and uninvoiced.
                            String mCsource="";
                            String mCpinvo="";
                            QuatatoConnection Vc=new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                            try {
                                Connection mconn = Vc.CONN();
                                if (mconn != null) {
                                    // Reads the current Csource and Cpinvo for the clicked order
                                    // from the first returned row, turning nulls into empty
                                    // strings so the matches tests below never see null.
                                    CallableStatement stmt=mconn.prepareCall("{call dbo.hq_sordchck(?)}",ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_UPDATABLE);
                                    stmt.setString("tCord_no",mAdata.get(position));
                                    ResultSet rs=stmt.executeQuery();
                                    rs.next();
                                    mCsource=rs.getString("Csource")==null ? "" : rs.getString("Csource");
                                    mCpinvo=rs.getString("Cpinvo")==null ? "" : rs.getString("Cpinvo");
                                    rs.close();
                                    stmt.close();
                                    mconn.close();
                                }
                            }catch(Exception mE){
                                Toast.makeText(getApplicationContext(),mE.toString(),Toast.LENGTH_SHORT).show();
                                Log.d("Error", mE.toString());
                            }
                            // String.matches takes a regex; an empty pattern matches only the
                            // empty string. The order may be opened only if nobody has claimed it
                            // or the current user (sCid) has, and it still has no invoice.
                            if(mCsource.matches("") || mCsource.matches(MainActivity.sCid)){
                                if(mCpinvo.matches("")){
                                    QuatatoConnection mVC=new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
                                    try {
                                        Connection mconn = mVC.CONN();
                                        if (mconn != null) {
                                            // Writes the current user's id into Csource to claim
                                            // the order, so other users clicking it get the
                                            // "prepare by" message. A failure here is only logged,
                                            // and POS still opens.
                                            String mCvaluesql="UPDATE loord SET Csource =? WHERE Cord_no=?";
                                            PreparedStatement statement = mconn.prepareStatement(mCvaluesql);
                                            statement.setString(1, MainActivity.sCid);
                                            statement.setString(2, mAdata.get(position));
                                            statement.execute();
                                            statement.close();
                                            mconn.close();
                                        }
                                    }catch(Exception mE2){
                                        Log.d("Error", mE2.toString());
                                    }
                                    Intent intent = new Intent(this, Sodp_pos.class);
                                    intent.putExtra("Crefe_no", mAdata.get(position));
                                    intent.putExtra("Cmember", mAid.get(position));
                                    intent.putExtra("Cloc", mAloc.get(position));
                                    intent.putExtra("Cappdcode",mAappdcode.get(position));
                                    intent.putExtra("Clogistics",mAlogistics.get(position));
                                    intent.putExtra("Ccourier",mAcourier.get(position));
                                    intent.putExtra("Lpick",mAdtpick.get(position));
                                    intent.putExtra("Lown",mAdtown.get(position));
                                    // This path opens POS with Lprnt false and sends no Ccust_po
                                    // extra, unlike the invoiced path.
                                    intent.putExtra("Lprnt",false);
                                    QuatatoLauncher.launch(intent);
                                }else{
                                    Toast.makeText(getApplicationContext(),"This record is generated ",
                                            Toast.LENGTH_SHORT).show();
                                }
                            }else if(mCpinvo.matches("")){
                                Toast.makeText(getApplicationContext(),"This record is prepare by "+mCsource,
                                        Toast.LENGTH_SHORT).show();
                            }else{
                                Toast.makeText(getApplicationContext(),"This record is generated ",
                                        Toast.LENGTH_SHORT).show();
                            }
                        }
                        break;
                    }
                }
            });
        } catch (Exception e) {Log.d("Error",e.toString());}
        final ImageButton search = findViewById(R.id.btnSearch);
        search.setOnClickListener(view->DisplayItem());
        DisplayItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id=item.getItemId();
        if (id==android.R.id.home){
            // Returns the same RESULT_FIRST_USER code that this activity's own launcher reacts to,
            // so a caller using the same convention can refresh.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Rebuilds every row list from hq_sordchck's sibling procedure hq_sodpbrw2 using the current
     * option, value, date, filter, merchant and user id, then gives the grid a fresh adapter.
     */
    private void DisplayItem() {

        // Fresh lists replace the old ones instead of clearing them. If the query fails, the grid
        // shows only the rows read before the exception, or none at all.
        mAdata=new ArrayList<String>();
        mAloc=new ArrayList<String>();
        mAappdcode=new ArrayList<String>();
        mAlogistics=new ArrayList<String>();
        mAcourier=new ArrayList<String>();
        mAid=new ArrayList<String>();
        ArrayList<String> mAdesc =new ArrayList<String>();
        ArrayList<String> mAlist = new ArrayList<String>();
        mAdtprint = new ArrayList<Boolean>();
        mAdtpick=new ArrayList<Boolean>();
        mAdtown=new ArrayList<Boolean>();
        mAcust_po=new ArrayList<String>();
        ArrayList<String> mAsource =new ArrayList<String>();
        QuatatoConnection VC=new QuatatoConnection(MainActivity.sCmerchant,MainActivity.sCdatabase,MainActivity.sCuser,MainActivity.sCpass,MainActivity.sCip);
        try {
            Connection mconn = VC.CONN();
            if (mconn != null) {
                CallableStatement stmt = mconn.prepareCall("{call dbo.hq_sodpbrw2(?,?,?,?,?,?)}",
                        ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                // tDdate defaults to today, so the procedure receives a date even for options that
                // search by text.
                Date utilDate=new Date();
                java.sql.Date sqlDate = new java.sql.Date(utilDate.getTime());
                // tCorder is the option position plus one: Sales Order # sends "1", Date "2",
                // Member "3" and Cust. PO "4", each with the matching value.
                if(mCoption.getSelectedItemPosition()==0){
                    stmt.setString("tCorder", "1");
                    stmt.setString("tCvalue", mCvalue.getText().toString());
                    stmt.setDate("tDdate",sqlDate);
                }
                if(mCoption.getSelectedItemPosition()==1) {
                    Date tDdate;
                    String tCvalue2 = mDvalue.getText().toString();
                    // Uses the same pattern that onCreate writes; if parsing fails, sqlDate stays
                    // today and the search still runs.
                    SimpleDateFormat tFormatter = new SimpleDateFormat("dd/MM/yyyy");
                    try {
                        tDdate = tFormatter.parse(tCvalue2);
                        sqlDate = new java.sql.Date(tDdate.getTime());
                    } catch (ParseException tEx) {
                        Log.d("Error", tEx.toString());
                    }
                    stmt.setString("tCorder", "2");
                    // A date search sends an empty tCvalue, so the date alone carries the search
                    // term.
                    stmt.setString("tCvalue", "");
                    stmt.setDate("tDdate",sqlDate);
                }
                if(mCoption.getSelectedItemPosition()==2){
                    stmt.setString("tCorder", "3");
                    stmt.setString("tCvalue", mCvalue.getText().toString());
                    stmt.setDate("tDdate",sqlDate);
                }
                if(mCoption.getSelectedItemPosition()==3){
                    stmt.setString("tCorder", "4");
                    stmt.setString("tCvalue", mCvalue.getText().toString());
                    stmt.setDate("tDdate",sqlDate);
                }
                stmt.setInt("tNfilter",mCfilter.getSelectedItemPosition());
                // Sends the merchant name at the spinner position, which is "OWN" when the first
                // entry is selected.
                stmt.setString("tCmerchant",mAmerchant.get(mCmerchant.getSelectedItemPosition()));
                stmt.setString("tCid",MainActivity.sCid);
                ResultSet TRec = stmt.executeQuery();
                if (TRec.next()) {
                    do {
                        mAdata.add(TRec.getString("Cord_no"));
                        mAloc.add(TRec.getString("Cloc"));
                        mAappdcode.add(TRec.getString("Cappdcode"));
                        mAlogistics.add(TRec.getString("Clogistics"));
                        mAcourier.add(TRec.getString("Ccourier"));
                        mAid.add(TRec.getString("Cmember"));
                        mAcust_po.add(TRec.getString("Ccust_po"));
                        // The first line is "order (Ddate)" and the second "member (Cname)"; for
                        // example, order SO1 for member M1 yields "SO1 (<Ddate>)\nM1 (<Cname>)".
                        mAdesc.add(TRec.getString("Cord_no") + " ("+TRec.getString("Ddate")+")\n" +TRec.getString("Cmember") + " (" + TRec.getString("Cname") + ")");
                        // Namount is shown with two decimals, so 12.5 becomes "12.50", and Cstatus
                        // is wrapped in a red font tag inside the detail string.
                        mAlist.add("Loc : "+TRec.getString("Cloc") + " Cust P.O : " + TRec.getString("Ccust_po") + "\n Amount :" + String.format("%.2f", TRec.getDouble("Namount")) + " <font color='#FF0000'>"
                                +TRec.getString("Cstatus")+"</font>");
                        // An order counts as invoiced only when Cpinvo is non-null and non-empty;
                        // this flag decides which POS branch a click takes.
                        if (TRec.getString("Cpinvo") != null && !TRec.getString("Cpinvo").matches("")) {
                            mAdtprint.add(true);
                        }else{
                            mAdtprint.add(false);
                        }
                        // JDBC getBoolean returns false for SQL NULL, so a null Lpick or Lownpick
                        // is stored as false.
                        if ((!TRec.getBoolean("Lpick"))) {
                            mAdtpick.add(false);
                        }else{
                            mAdtpick.add(true);
                        }
                        if ((TRec.getBoolean("Lownpick"))) {
                            mAdtown.add(true);
                        }else{
                            mAdtown.add(false);
                        }
                        // A null or empty Csource is stored as an empty string, keeping exactly
                        // one mAsource entry per row for the adapter.
                        if (TRec.getString("Csource") != null && !TRec.getString("Csource").matches("")){
                            mAsource.add(TRec.getString("Csource"));
                        }else{
                            mAsource.add("");
                        }
                    } while (TRec.next());
                }
                TRec.close();
                stmt.close();
                mconn.close();
            }
        }catch(Exception mE){
            Toast.makeText(getApplicationContext(),mE.toString(),Toast.LENGTH_SHORT).show();
            Log.d("Error", mE.toString());
        }
        // The adapter receives the description, detail, invoiced, source and pick lists, which all
        // share the same row order as the click-handler lists.
        final PdfAdapter pdfAdapter = new PdfAdapter(Sodpbrow.this, mAdesc,mAlist,mAdtprint,mAsource,mAdtpick);
        gvtable.setAdapter(pdfAdapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
