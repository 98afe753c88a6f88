/*
 * The start: runs MainActivity under Robolectric against the stand-ins (StandIns), as a device
 * that registered the demo merchant and employee E001, prints what its screen shows and writes
 * a PNG of it to target/start.png. Run it with: mvn -B test -Dtest=Start
 */
package standins;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.widget.ListView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileOutputStream;

import my.com.quatato.www.vknowoffice.MainActivity;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class Start {

    @Test
    public void start() throws Exception {
        StandIns.start();
        RuntimeEnvironment.getApplication().getSharedPreferences(MainActivity.sCprefer, Context.MODE_PRIVATE).edit()
                .putString("Cmerchant", "DEMO").putString("Ctype", "E").putString("Cid", "E001")
                .putString("Cname", "Ali Bin Abu").putString("Cloc", "HQ").commit();
        MainActivity activity = Robolectric.buildActivity(MainActivity.class).setup().get();
        System.out.println("== " + activity.getTitle() + "  (merchant " + MainActivity.sCmerchant + ", database "
                + MainActivity.sCdatabase + ", user " + MainActivity.sCid + ")");
        ListView list = activity.getListView();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            System.out.println("   " + list.getAdapter().getItem(i));
        View root = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream("target/start.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("== screen written to target/start.png");
    }
}
