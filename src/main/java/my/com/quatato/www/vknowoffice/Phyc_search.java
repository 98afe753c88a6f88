/*
 * Searches the local count table for an item code and lets the user change or delete the rows it
 * finds. Enter in the item field saves the text in pCitem and calls DisplayItem, which reloads the
 * rows that DBadapter.getaData returns for that text into the grid. The row buttons work as in the
 * detail screen: preview image, add 1, subtract 1 while above 1, and delete after a confirmation.
 * After each change the list reloads with the same pCitem, so the filter stays in place. The first
 * load uses an empty string.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import java.util.ArrayList;
import java.util.Objects;

public class Phyc_search extends AppCompatActivity {
    /**
     * The last text submitted with Enter; typing without pressing Enter does not change it, so
     * button-driven reloads keep the last submitted filter.
     */
    private String pCitem;
    Activity
            mActivity;
    SharedPreferences
            appPrefs;
    private static EditText
            mCitem;
    CustomScrollView
            gvscroll;
    /**
     * The local table name passed in by the detail screen; requireNonNull below stops at once if
     * the extras are missing.
     */
    private static String
            pCtable;
    ArrayList<PhycList>
            ItemQtyList;
    PhycAdapter
            adapter;
    ExpandableHeightGridView
            gvproduct;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.phyc_search);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);

        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Physical Count Search");

        mActivity = Phyc_search.this;

        appPrefs = getApplicationContext().getSharedPreferences(MainActivity.sCprefer,MODE_PRIVATE);

        pCtable = Objects.requireNonNull(getIntent().getExtras()).getString("Ctable");

        pCitem = "";
        ItemQtyList = new ArrayList<>();

        mCitem = findViewById(R.id.Citem);
        mCitem.setText("");
        mCitem.setFocusableInTouchMode(true);
        mCitem.requestFocus();

        gvscroll = findViewById(R.id.scrollView1);
        gvproduct = findViewById(R.id.ItemList);
        // The handler branches on the id of the clicked view; every change is written through
        // DBadapter and then reloaded with pCitem, so the rows shown and their positions come
        // fresh from the table.
        gvproduct.setOnItemClickListener((parent, v, position, id) -> {
            DBadapter db = new DBadapter(this);
            int vId = v.getId();
            if (vId == R.id.btnPreview) {
                if (ItemQtyList.get(position).Cimage.matches("")) {
                    Toast.makeText(getApplicationContext(), "Image not Support", Toast.LENGTH_SHORT).show();
                } else {
                    Intent intent = new Intent(getApplicationContext(), webview.class);
                    // Same image address as in the detail screen: site root, "/images/", stored
                    // name and ".jpg".
                    intent.putExtra("Curl", MainActivity.sCwebsite + "/images/" + ItemQtyList.get(position).Cimage + ".jpg");
                    intent.putExtra("Ctitle2", ItemQtyList.get(position).Cdesc);
                    startActivity(intent);
                }
            } else if (vId == R.id.btnPlus) {
                db.open();
                db.updateDbf(pCtable, ItemQtyList.get(position).Nid, ItemQtyList.get(position).Nqty + 1);
                db.close();
                DisplayItem(pCitem);
            } else if (vId == R.id.btnMinus) {
                // Quantity is never lowered below 1 here; a row is removed only through delete.
                if (ItemQtyList.get(position).Nqty > 1) {
                    db.open();
                    db.updateDbf(pCtable, ItemQtyList.get(position).Nid, ItemQtyList.get(position).Nqty - 1);
                    db.close();
                    DisplayItem(pCitem);
                }
            } else if (vId == R.id.btnDelete) {
                AlertDialog.Builder builder = new AlertDialog.Builder(v.getContext());
                builder.setMessage("Are you sure to delete this record (" + ItemQtyList.get(position).Citem.trim() + ") ?");
                builder.setTitle("Delete This");
                builder.setIcon(android.R.drawable.ic_menu_delete);
                // The confirmation uses the position captured at click time to find the row id to
                // delete.
                builder.setPositiveButton("YES", (dialog, which) -> {
                    DBadapter db1 = new DBadapter(Phyc_search.this);
                    db1.open();
                    db1.deleteDbf(pCtable, ItemQtyList.get(position).Nid);
                    db1.close();
                    DisplayItem(pCitem);
                });
                builder.setNegativeButton("NO", null);
                builder.create().show();
            }
        });

        // Initial list, loaded with the empty search string.
        DisplayItem(pCitem);

        mCitem.setOnKeyListener((v, keyCode, event) -> {
            if (event.getAction() == KeyEvent.ACTION_DOWN) {
                switch (keyCode) {
                    case KeyEvent.KEYCODE_ENTER:
                        // Enter saves the current text before reloading, so later button reloads
                        // reuse it; returning true consumes the key.
                        pCitem = mCitem.getText().toString();
                        DisplayItem(pCitem);
                        return true;
                    default:
                        break;
                }
            }
            return false;
        });
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();
        if (id == android.R.id.home) {
            // Returns RESULT_FIRST_USER when the home arrow is used; a system back press sets no
            // result here.
            setResult(RESULT_FIRST_USER);
            finish();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    /**
     * Clears ItemQtyList, fills it with the rows of the getaData cursor, puts a new adapter on the
     * grid and scrolls to the top. Unlike the detail screen it has no quantity field to turn off.
     * Exceptions are shown as a toast and logged.
     */
    private void DisplayItem(String xCitem) {
        if (!ItemQtyList.isEmpty()) {
            ItemQtyList.clear();
        }

        try {
            int index;
            int _id;
            String tCloc;
            String tCitem;
            String tCdesc;
            String tCimage;
            int tNqty;
            DBadapter db = new DBadapter(this);
            db.open();
            Cursor c = db.getaData(pCtable,xCitem);
            if (c != null) {
                if (c.moveToFirst()) {
                    Log.d("Error #3", "SSS");
                    do {
                        // Columns are looked up by name for each row, as in the detail screen, so
                        // the column order of the query does not matter.
                        index = c.getColumnIndex("_id");
                        _id = c.getInt(index);
                        index = c.getColumnIndex("Cloc");
                        tCloc = c.getString(index);
                        index = c.getColumnIndex("Citem");
                        tCitem = c.getString(index);
                        index = c.getColumnIndex("Cdesc");
                        tCdesc = c.getString(index);
                        index = c.getColumnIndex("Cimage");
                        tCimage = c.getString(index);
                        index = c.getColumnIndex("Nqty");
                        tNqty = c.getInt(index);
                        PhycList plist = new PhycList(_id,tCitem,tCdesc,tCimage,tCloc,tNqty);
                        ItemQtyList.add(plist);
                    } while (c.moveToNext());
                }
            }
            c.close();
            db.close();

            adapter = new PhycAdapter(this, ItemQtyList);

            gvproduct.setAdapter(adapter);
            gvproduct.setExpanded(true);
            gvproduct.setFocusable(false);

            gvscroll.fullScroll(View.FOCUS_UP);
            gvscroll.setFocusable(false);

            // Focus goes back to the search field so the next Enter starts a new search.
            mCitem.requestFocus();
            mCitem.requestFocus();

        } catch (Exception e) {
            Toast.makeText(this, e.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error #2", e.toString());
        }
    }
}
