/*
 * Test support for android.graphics.ImageDecoder under Robolectric (SDK 35): Robolectric's shadow
 * lacks the native nCreate(FileDescriptor, long, boolean, Source) of API 31+, so an image opened
 * through a content or file URI (ImageView.setImageURI of a photo) gets no decoder and the view
 * throws. This shadow adds it, decoding the descriptor's bytes as the shadow decodes a byte array
 * (legacy graphics mode only).
 */
package image;

import android.graphics.ImageDecoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.GraphicsShadowPicker;
import org.robolectric.shadows.ShadowImageDecoder;
import org.robolectric.shadows.ShadowNativeImageDecoder;

import java.io.FileDescriptor;
import java.io.FileInputStream;
import java.io.IOException;

@Implements(value = ImageDecoder.class, isInAndroidSdk = false, minSdk = 28, shadowPicker = ShadowFdImageDecoder.Picker.class)
public class ShadowFdImageDecoder extends ShadowImageDecoder {

    // in the native graphics mode, Robolectric's own native decoder
    public static final class Picker extends GraphicsShadowPicker<Object> {
        public Picker() {
            super(ShadowFdImageDecoder.class, ShadowNativeImageDecoder.class);
        }
    }

    @Implementation(minSdk = 31)
    protected static ImageDecoder nCreate(FileDescriptor fd, long length, boolean preferAnimation,
            ImageDecoder.Source src) throws IOException {
        byte[] bytes = new FileInputStream(fd).readAllBytes();
        return ImageDecoder_nCreateByteArray(bytes, 0, bytes.length, src);
    }
}
