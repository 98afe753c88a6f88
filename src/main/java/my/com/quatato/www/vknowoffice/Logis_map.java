/*
 * Shows the stops of one logistics record on a Google map, using rows from the stored procedure
 * dbo.logis_map. onCreate reads the Nlogis extra, starts the MapView and asks for the map. The map
 * callback stores the map and calls getMap, which installs a custom info window and adds one drawn
 * bitmap marker per row with a positive latitude. showMarker paints each marker: red with a
 * numbered time line for received stops, blue without one otherwise. convertToPixels turns dp
 * sizes into pixels for the text.
 */
package my.com.quatato.www.vknowoffice;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;

import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.MapsInitializer;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.ResultSet;
import java.util.Objects;

public class Logis_map extends AppCompatActivity implements OnMapReadyCallback {

    /**
     * Logistics record number taken from the launching intent and sent to the stored procedure.
     */
    private static Integer pNlogis;
    private GoogleMap mMap;
    MapView mMapView;

    @Override
    protected void onCreate( Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.logis_map);

        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setTitle("Logistics Map");

        final Bundle extras = getIntent().getExtras();
        // requireNonNull throws if the intent carries no extras at all, while a missing "Nlogis"
        // key makes getInt return 0.
        pNlogis=Objects.requireNonNull(extras).getInt("Nlogis");

        mMapView = findViewById(R.id.mapView);
        // A MapView needs the host's lifecycle forwarded to it, so it gets the saved state here
        // and is resumed right away so it starts drawing.
        mMapView.onCreate(savedInstanceState);
        mMapView.onResume();

        try {
            MapsInitializer.initialize(getApplicationContext());
        } catch (Exception e) {
            Log.d("Error", e.toString());
        }
        mMapView.getMapAsync(this);
    }

    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // A second asynchronous request, whose callback stores the map before calling getMap, so
        // getMap works on a non-null mMap.
        mMapView.getMapAsync(mMap -> {
            this.mMap = mMap;
            getMap();
        });
    }


    private void getMap(){
        mMap.setInfoWindowAdapter(new GoogleMap.InfoWindowAdapter() {
            // Use default InfoWindow frame
            @Override
            public View getInfoWindow(Marker marker) {
                // Returning null keeps the default window frame and makes the map ask
                // getInfoContents for the inner view.
                return null;
            }

            @Override
            public View getInfoContents(Marker marker) {
                Context context = getApplicationContext();

                LinearLayout info = new LinearLayout(context);
                info.setOrientation(LinearLayout.HORIZONTAL);
                // The height of 50 is in pixels, not dp, because LayoutParams sizes are pixel
                // values.
                info.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, 50));



                TextView title = new TextView(context);
                title.setTextColor(Color.BLACK);
                title.setGravity(Gravity.CENTER);
                title.setTypeface(null, Typeface.BOLD);
                // The title is the row's Cloc, and the snippet is its Dreceive text, or empty for
                // unreceived stops.
                title.setText(marker.getTitle());

                TextView snippet = new TextView(context);
                snippet.setTextColor(Color.GRAY);
                snippet.setText(marker.getSnippet());

                info.addView(title);
                info.addView(snippet);
                return info;
            }
        });

        // A single MarkerOptions is reused for every row, and each addMarker call sets position,
        // title, snippet and icon again, so nothing from the previous row carries over.
        MarkerOptions markerOption = new MarkerOptions();
        QuatatoConnection quatatoConnection = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase,
                MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);
        try {
            Connection conn = quatatoConnection.CONN();
            if (conn != null) {
                String SQL = "{call dbo.logis_map(?,?)}";
                CallableStatement cs = conn.prepareCall(SQL,ResultSet.TYPE_SCROLL_INSENSITIVE,ResultSet.CONCUR_READ_ONLY);
                // The integer record number is bound with setDouble, so 42 is sent as 42.0.
                cs.setDouble("tNlogis",pNlogis);
                cs.setString("tCid",MainActivity.sCid);
                ResultSet rs=cs.executeQuery();

                // The first rs.next() both tests for rows and moves onto the first one, so the
                // do-while handles that row before advancing.
                if (rs.next()) {
                    // Counts only received rows, numbering them 1, 2, 3 in result order.
                    // Unreceived rows do not advance it.
                    int i=0;
                    // Rows whose Nlati is 0 or below get no marker at all.
                    do {
                    //mark location
                        if(rs.getDouble("Nlati")>0) {
                            final LatLng latLng = new LatLng(rs.getDouble("Nlati"),
                                    rs.getDouble("Nlongi"));
                            //check if marker visit
                            if(rs.getObject("Dreceive")!=null) {
                                // Incremented before drawing, so the first received stop is
                                // labelled (1).
                                i++;
                                // The label under the code is "(" + i + ")" + Ctime, e.g. i=2 and
                                // Ctime "10:30" give "(2)10:30". Because this string is never
                                // empty, received markers are always drawn red.
                                mMap.addMarker(markerOption.position(latLng)
                                        .title(rs.getString("Cloc"))
                                        .snippet(rs.getString("Dreceive"))
                                        .icon(BitmapDescriptorFactory.fromBitmap(showMarker(rs.getString("Cloc"),"("+i+")"+rs.getString("Ctime")))));

                                //move camera focus at starting record
                                if (i == 1) {
                                    // Only the first received stop moves the camera: it jumps
                                    // there, then animates to zoom 12 on the same point.
                                    mMap.moveCamera(CameraUpdateFactory.newLatLng(latLng));

                                    CameraPosition cameraPosition = new CameraPosition.Builder()
                                            .target(latLng)      // Sets the center of the map to location user
                                            .zoom(12)            // Sets the zoom
                                            .build();            // Creates a CameraPosition from the builder
                                    mMap.animateCamera(CameraUpdateFactory.newCameraPosition(cameraPosition));
                                }
                            } else {
                                // An empty Ctime makes showMarker draw this marker blue with no
                                // time line.
                                mMap.addMarker(markerOption.position(latLng)
                                        .title(rs.getString("Cloc"))
                                        .snippet("")
                                        .icon(BitmapDescriptorFactory.fromBitmap(showMarker(rs.getString("Cloc"),""))));
                            }
                        }
                    } while (rs.next());
                }
                rs.close();
                cs.close();
                conn.close();
            }
        } catch (Exception ex) {
            // Markers added before the failure stay on the map.
            Toast.makeText(getApplicationContext(), ex.toString(), Toast.LENGTH_SHORT).show();
            Log.d("Error", ex.toString());
        }
    }

    private Bitmap showMarker(String Cloc,String Ctime) {
        // A 350x250 transparent canvas: the ring and code fill the top 150 px band, and the time
        // line sits below it.
        Bitmap bmp = Bitmap.createBitmap(350,250, Bitmap.Config.ARGB_8888);
        bmp.eraseColor(Color.TRANSPARENT);

        Canvas canvas = new Canvas(bmp);
        Typeface tf = Typeface.create("Helvetica", Typeface.BOLD);

        Paint markerPaint = new Paint();
        markerPaint.setStyle(Paint.Style.STROKE);
        markerPaint.setStrokeWidth(10);
        // Any non-empty Ctime selects red, and an empty one selects blue. The same test is
        // repeated for the fill paint at 320.
        if(!Ctime.isEmpty()) {
            markerPaint.setColor(Color.RED);
        } else {
            markerPaint.setColor(Color.BLUE);
        }

        // Integer division puts the centre at (175, 75), with a radius of 70 and a 10 px stroke,
        // so the ring spans roughly y 0 to 150.
        canvas.drawCircle(350 / 2, 150 / 2, 70, markerPaint);

        markerPaint.setStyle(Paint.Style.FILL);
        if(!Ctime.isEmpty()) {
            markerPaint.setColor(Color.RED);
        } else {
            markerPaint.setColor(Color.BLUE);
        }
        markerPaint.setTypeface(tf);
        markerPaint.setTextAlign(Paint.Align.CENTER);
        // Codes of up to 3 characters use 25dp text, and longer codes drop to 15dp.
        if(Cloc.length()<=3) {
            markerPaint.setTextSize(convertToPixels(getApplicationContext(), 25));
        } else {
            markerPaint.setTextSize(convertToPixels(getApplicationContext(), 15));
        }

        Rect txtRect = new Rect();
        markerPaint.getTextBounds(Cloc, 0, Cloc.length(), txtRect);

        // Centres the text vertically on y = 75, the ring's centre. (250 - 100) / 2 = 75, and
        // subtracting half of (descent + ascent), which is negative, moves the baseline down so
        // the glyphs straddle that line.
        float textY = (canvas.getHeight() - 100) / 2f - (markerPaint.descent() + markerPaint.ascent()) / 2f;

        // With centre alignment, x = 350 / 2 - 2 = 173, two pixels left of the true centre.
        canvas.drawText( Cloc, canvas.getWidth() / 2-2, (int) textY, markerPaint);

        if(!Ctime.isEmpty()) {
            markerPaint.setStyle(Paint.Style.FILL);
            markerPaint.setColor(Color.BLACK);
            markerPaint.setTypeface(tf);
            markerPaint.setTextAlign(Paint.Align.CENTER);
            markerPaint.setTextSize(convertToPixels(getApplicationContext(), 20));
            Rect txtDate = new Rect();
            markerPaint.getTextBounds(Ctime, 0, Ctime.length(), txtDate);
            // A fixed baseline at y = 200 puts the time line below the ring, whose outer edge ends
            // near y = 150.
            int txtY = 200;

            canvas.drawText( Ctime,canvas.getWidth() / 2-2, txtY, markerPaint);
        }
        return bmp;
    }

    public static int convertToPixels(Context context, int nDP) {
        final float conversionScale = context.getResources().getDisplayMetrics().density;
        // Adding 0.5 before truncating rounds to the nearest pixel, e.g. 25dp at density 1.5 gives
        // 37.5 + 0.5 = 38.
        return (int) ((nDP * conversionScale) + 0.5f);
    }
}
