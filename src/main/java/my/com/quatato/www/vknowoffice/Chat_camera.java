/*
 * Previews a photo file whose path comes in the intent and sends it into the chat identified by
 * Cref_no. The picture is shown scaled down by halving. On Send the file is uploaded by FTP into
 * /chat under a generated name. Only after that succeeds is the local copy deleted, the task reply
 * flags reset by updtChat, the message stored through dbo.chat_rmk and the same message pushed to
 * the Firebase node for this merchant and reference.
 */
package my.com.quatato.www.vknowoffice;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Point;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.util.Log;
import android.view.Display;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.firebase.client.Firebase;

import java.io.File;
import java.sql.CallableStatement;
import java.sql.Connection;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.Objects;

public class Chat_camera extends Activity {

    File pCfile;
    /**
     * Static, so it holds the reference of the most recently created instance; the Firebase path,
     * the file name and updtChat all use it.
     */
    private static String mCref_no;
    ImageView sendButton;
    EditText messageArea;
    Firebase mCreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.chat_camera);

        ImageView imageView= findViewById(R.id.Cimage);

        Intent intent=getIntent();
        pCfile= new File(Objects.requireNonNull(intent.getStringExtra("path")));
        mCref_no= Objects.requireNonNull(getIntent().getExtras()).getString("Cref_no");
        sendButton=findViewById(R.id.sendButton);
        messageArea=findViewById(R.id.messageArea);

        // The legacy Firebase client needs its Android context set before any Firebase reference
        // is created on the next line.
        Firebase.setAndroidContext(this);

        // The node name is the merchant and reference joined by an underscore, under the realtime
        // database root.
        mCreference=new Firebase(MainActivity.sCrealdt+"/"+MainActivity.sCmerchant+"_"+mCref_no);

        Display display= getWindowManager().getDefaultDisplay();
        Point size=new Point();
        display.getSize(size);

        int width=size.x;
        int height=size.y;

        Bitmap myBitmap = BitmapFactory.decodeFile(pCfile.getAbsolutePath());

        int newWidth=myBitmap.getWidth();
        int newHeight=myBitmap.getHeight();

        // halve the picture until it fits the screen
        while(newHeight > height && newWidth > width){

            newHeight=newHeight/2;
            newWidth=newWidth/2;
        }

        Bitmap resizedBitmap = Bitmap.createScaledBitmap(myBitmap, newWidth, newHeight, false);

        imageView.setImageDrawable(new BitmapDrawable(getResources(), resizedBitmap));

        sendButton.setOnClickListener(v -> {

            if(pCfile.exists()) {

                // The send time is formatted three ways: a dd/MM/yyyy string for Firebase, a
                // java.sql.Date for the procedure, and a yyyyMMddHHmmss stamp that starts the
                // uploaded file name.
                SimpleDateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy", Locale.getDefault());
                String currentDateString = dateFormat.format(new Date());
                java.sql.Date currentDate= new java.sql.Date(new Date().getTime());

                SimpleDateFormat stampFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.getDefault());
                String mstime= stampFormat.format(new Date());

                SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss", Locale.getDefault());

                String currentTimeString = timeFormat.format(new Date());
                // The remote name joins the stamp, merchant, reference and user id; Firebase and
                // chat_rmk both store this name, not the local path.
                String mPath = mstime + MainActivity.sCmerchant + mCref_no + MainActivity.sCid + ".jpg";

                // Asks the media scanner to rescan the app's folder under the public Documents
                // directory.
                Intent mIntent = new Intent("android.intent.action.MEDIA_SCANNER_SCAN_FILE");
                Uri uri = Uri.parse("file://" + Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOCUMENTS + "/" + MainActivity.sCpath));
                mIntent.setData(uri);
                getApplicationContext().sendBroadcast(mIntent);

                boolean Uresult = true;
                // Connects on port 21 with the lower-cased user name; a failed connect is handled
                // like a failed upload.
                if(MainActivity.ftpConnect(getApplicationContext(), MainActivity.sCftpip, MainActivity.sCuser.toLowerCase(), MainActivity.sCftppass, 21)){

                    MainActivity.ftpChangeDirectory(getApplicationContext(), "/chat");

                    if(!MainActivity.ftpUpload(getApplicationContext(), Uri.fromFile(pCfile), mPath)){
                        Uresult = false;
                        Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                    }

                    // Disconnects whether or not the upload succeeded.
                    MainActivity.ftpDisconnect();

                }else{
                    Uresult = false;
                    Toast.makeText(getApplicationContext(), "Upload Picture Unsuccessful", Toast.LENGTH_SHORT).show();
                }
                // A failed upload keeps the photo and this screen, so Send can try again.
                if(!Uresult) return;

                // The local file is deleted once uploaded; a failed delete is only logged.
                if(!pCfile.delete()){

                    Log.d("Error","File cant delete");
                }

                // updtChat runs before the message is recorded and uses its own connection, so its
                // failures do not stop the steps below.
                updtChat();

                QuatatoConnection easyAppCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

                try {

                    Connection con = easyAppCon.CONN();

                    if (con != null) {

                        CallableStatement cstmt = con.prepareCall("{call dbo.chat_rmk(?,?,?,?,?,?,?)}", ResultSet.TYPE_SCROLL_INSENSITIVE, ResultSet.CONCUR_UPDATABLE);
                        cstmt.setString("@tCid", MainActivity.sCid);
                        cstmt.setDate("@tDdate", currentDate);
                        cstmt.setString("@tCtime", currentTimeString);
                        cstmt.setString("@tCmessage", messageArea.getText().toString());
                        // Type 2 is the same value pushed as Ctype to Firebase below.
                        cstmt.setInt("@tNtype", 2);
                        cstmt.setString("@tCfile", mPath);
                        cstmt.setString("@tCref_no", mCref_no);

                        cstmt.execute();
                        cstmt.close();
                        con.close();
                    }
                } catch (Exception e) {

                    // A database error is only reported; the Firebase push and finish still run.
                    Toast.makeText(getApplicationContext(), e.toString(), Toast.LENGTH_SHORT).show();
                    Log.d("Error", e.toString());
                }

                Map<String, String> map = new HashMap<>();

                map.put("Cid", MainActivity.sCid);
                map.put("Cname", MainActivity.sCname);
                map.put("Cdate", currentDateString);
                map.put("Ctime", currentTimeString);
                map.put("Cmessage", messageArea.getText().toString());
                map.put("Ctype", "2");
                map.put("Cfile", mPath);
                // push adds a child under a newly generated key, so each send becomes a separate
                // entry.
                mCreference.push().setValue(map);

                setResult(RESULT_FIRST_USER);
                finish();
            }
        });
    }

    /**
     * Runs two updates on one connection for this reference: the header row's Lreply is cleared to
     * null, then every non-header row from another sender that has Lreply 1 is set to 0. Errors
     * are only logged.
     */
    private void updtChat() {

        try {
            QuatatoConnection easyAppCon = new QuatatoConnection(MainActivity.sCmerchant, MainActivity.sCdatabase, MainActivity.sCuser, MainActivity.sCpass, MainActivity.sCip);

            Connection con = easyAppCon.CONN();
            if (con != null) {

                String Cquery = "UPDATE " + MainActivity.sCmerchant + "_daily.dbo.taskfl SET Lreply =null WHERE Cref_no=? AND Lheader =1";
                PreparedStatement statement = con.prepareStatement(Cquery);
                statement.setString(1, mCref_no);
                statement.execute();
                statement.close();

                Cquery = "UPDATE " + MainActivity.sCmerchant + "_daily.dbo.taskfl SET Lreply =0 WHERE Cref_no=? AND Lheader =0 AND Cfrom!=? AND Lreply =1";
                statement = con.prepareStatement(Cquery);
                statement.setString(1, mCref_no);
                statement.setString(2, MainActivity.sCid);
                statement.execute();

                statement.close();
                con.close();
            }
        }catch(Exception e){

            Log.d("Error", e.toString());
        }
    }
}
