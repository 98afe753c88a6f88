/*
 * Replaces the scanner screen's content with the app's zxing_capture layout and hands its barcode
 * view back for CaptureActivity to run.
 */
package my.com.quatato.www.vknowoffice;

import com.journeyapps.barcodescanner.CaptureActivity;
import com.journeyapps.barcodescanner.DecoratedBarcodeView;

public class CaptureActivityPortrait extends CaptureActivity {

    @Override
    protected DecoratedBarcodeView initializeContent() {
        setContentView(R.layout.zxing_capture);
        return findViewById(R.id.zxing_barcode_scanner);
    }

}
