package android.support.media;

import java.io.IOException;
import java.io.InputStream;

/**
 * Stand-in for the support library's ExifInterface, whose artifact is not served here. It reads
 * through the framework's ExifInterface; the six EXIF 2.3 tag names below are not in the
 * framework class, which reads no value for them.
 */
public class ExifInterface extends android.media.ExifInterface {

    public static final String TAG_ISO_SPEED = "ISOSpeed";
    public static final String TAG_GAMMA = "Gamma";
    public static final String TAG_LENS_SPECIFICATION = "LensSpecification";
    public static final String TAG_LENS_MAKE = "LensMake";
    public static final String TAG_LENS_MODEL = "LensModel";
    public static final String TAG_LENS_SERIAL_NUMBER = "LensSerialNumber";

    public ExifInterface(InputStream inputStream) throws IOException {
        super(inputStream);
    }
}
