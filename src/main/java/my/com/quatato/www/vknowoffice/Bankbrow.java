/*
 * Lists bank-in summaries by date for a chosen location and opens a detail screen for a row.
 * onCreate fills the location spinner from hq_loloca for MainActivity.sCid. Each selection, and
 * one direct call at the end of onCreate, runs DisplayItem, which queries hq_bankbrow and rebuilds
 * parallel date, location and label lists. The Modify button starts Bank or Bankitem depending on
 * MainActivity.sLbankin, and the list reloads when that child returns RESULT_FIRST_USER.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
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
import java.sql.ResultSet;
import java.util.ArrayList;

public class Bankbrow extends AppCompatActivity
{
    private static Spinner mCloclu;
    private static ExpandableHeightGridView gvtable;
    /**
     * mAloc holds location codes aligned with spinner positions. mAdate and mAbank_lo are aligned
     * with grid positions so a click can find its row's date and location.
     */
    private static ArrayList<String> mAloc, mAbank_lo, mAdate;
    private static TextView mCremark;
    private static ActivityResultLauncher<Intent> QuatatoLauncher;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.bankbrow);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Bankin");

        // Refreshes only on RESULT_FIRST_USER, which Bank returns from its Up button. Other result
        // codes leave the list as it is.
        QuatatoLauncher = registerForActivityResult(new ActivityResultContracts.StartActivityForResult(), result ->
        {
            if (result.getResultCode() == RESULT_FIRST_USER)
            {
                DisplayItem();
            }
        });

        mCremark = findViewById(R.id.Cremark);

        mCloclu = findViewById(R.id.Cloclu);
        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,  MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try
        {
            mAloc = new ArrayList<>();
            ArrayList<String> pAlocname = new ArrayList<>();
            Connection connection = quatatoConnection.CONN();
            if (connection != null)
            {
                CallableStatement callableStatement = connection.prepareCall("{call dbo.hq_loloca(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                callableStatement.setString("tCid", MainActivity.sCid);
                ResultSet resultSet = callableStatement.executeQuery();
                // With no locations, a single empty entry keeps the spinner and mAloc aligned at
                // position 0.
                if (!resultSet.next())
                {
                    mAloc.add("");
                    pAlocname.add("");
                }
                else
                {
                    do
                    {
                        mAloc.add(resultSet.getString("Cloc"));
                        // The spinner label is the code in parentheses followed by the name, while
                        // mAloc keeps the bare code at the same index.
                        pAlocname.add("(" + resultSet.getString("Cloc") + ")" + resultSet.getString("Cname"));
                    } while (resultSet.next());
                }
                resultSet.close();
                callableStatement.close();
                connection.close();

                ArrayAdapter<String> arrayAdapter = new ArrayAdapter<>(getApplicationContext(), R.layout.spinner_item, pAlocname);
                mCloclu.setAdapter(arrayAdapter);
            }
        } catch (Exception e)
        {
            Log.d("Error", e.toString());
        }
        mCloclu.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener()
        {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id)
            {
                DisplayItem();
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView)
            {
            }
        });
        
        try
        {
            gvtable = findViewById(R.id.TableList);
            gvtable.setOnItemClickListener((adapter, view, position, id) ->
            {
                if (view.getId() == R.id.BtnModify)
                {
                    Intent intent;
                    // sLbankin chooses between the photo-based Bank screen and the Bankitem
                    // screen.
                    if(MainActivity.sLbankin)
                    {
                        intent = new Intent(Bankbrow.this, Bank.class);
                    }
                    else
                    {
                        intent = new Intent(Bankbrow.this, Bankitem.class);
                    }

                    // The extra names Ddate and Cloc match those Bank reads in onCreate.
                    intent.putExtra("Ddate",mAdate.get(position));
                    intent.putExtra("Cloc",mAbank_lo.get(position));
                    QuatatoLauncher.launch(intent);
                }
            });
        }
        catch (Exception e)
        {
            Log.d("Error", e.toString());
        }

        DisplayItem();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item)
    {
        switch (item.getItemId())
        {
            case android.R.id.home:
                // This is called when the Home (Up) button is pressed
                // in the Action Bar.
                setResult(RESULT_FIRST_USER);
                finish();
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    private void DisplayItem()
    {
        // The lists are rebuilt on every call, so positions always refer to the latest query.
        mAdate = new ArrayList<>();
        mAbank_lo = new ArrayList<>();
        ArrayList<String> mAbank = new ArrayList<>();
        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,  MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try
        {
            Connection connection = quatatoConnection.CONN();
            if (connection != null)
            {
                CallableStatement callableStatement = connection.prepareCall("{call dbo.hq_bankbrow(?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_READ_ONLY);
                // The location code is taken from mAloc at the spinner's selected position.
                callableStatement.setString("tCloc", mAloc.get(mCloclu.getSelectedItemPosition()));
                ResultSet resultSet = callableStatement.executeQuery();
                if (resultSet.next())
                {
                    // Cremark is read from the first row only and rendered as HTML. With zero
                    // rows, the remark keeps its previous text.
                    mCremark.setText(Html.fromHtml(resultSet.getString("Cremark"), Html.FROM_HTML_SEPARATOR_LINE_BREAK_DIV));
                    do
                    {
                        mAbank_lo.add(resultSet.getString("Cloc"));
                        mAdate.add(resultSet.getString("Ddate"));
                        // Each label pairs the _s and _b values per payment type. For example,
                        // Ncash_s 150 and Ncash_b 100 print as "Cash : 150.0/100.0", because
                        // double concatenation keeps the decimal.
                        mAbank.add(resultSet.getString("Ddate") + " (" + resultSet.getString("Cloc") + ")\nCash : " + resultSet.getDouble("Ncash_s") + "/" + resultSet.getDouble("Ncash_b") + "\nCredit : " + resultSet.getDouble("Ncredit_s") + "/" + resultSet.getDouble("Ncredit_b") + "\nCoupon : " + resultSet.getDouble("Ncoupon_s") + "/" + resultSet.getDouble("Ncoupon_b"));
                    } while (resultSet.next());
                }
                resultSet.close();
                callableStatement.close();
                connection.close();
            }
        } catch (Exception e)
        {
            // Errors are toasted and logged. The grid then shows whatever rows were collected
            // before the failure.
            Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", e.toString());
        }
        DataAdapter adapter = new DataAdapter(Bankbrow.this, mAbank);
        gvtable.setAdapter(adapter);
        gvtable.setExpanded(true);
        gvtable.setFocusable(false);
    }
}
