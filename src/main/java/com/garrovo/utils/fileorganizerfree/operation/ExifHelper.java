/*
 * Reads one EXIF attribute, named when the helper is built, from a StorageFile by parsing its
 * input stream with the support-library ExifInterface. The name "OrientationDegrees" is not a real
 * tag: getValue handles it by reading the standard orientation tag and turning it into an angle
 * through getOrientation. Any failure or missing attribute gives an empty string. EXIF_ATTRS lists
 * the names offered, which mix ExifInterface tag names with that one derived name.
 */
package com.garrovo.utils.fileorganizerfree.operation;

import android.content.Context;
import android.support.media.ExifInterface;

import com.garrovo.utils.fileorganizerfree.browser.StorageFile;

import java.io.InputStream;
import java.util.ArrayList;

public class ExifHelper {
    /**
     * A derived name, not a real EXIF tag, so it must be handled before any ExifInterface lookup.
     */
    private static final String TAG_ORIENTATION_DEGREES = "OrientationDegrees";

    /**
     * Either an ExifInterface tag name or TAG_ORIENTATION_DEGREES.
     */
    private String mType;
    private Context mContext;

    public ExifHelper(String type, Context context){
        this.mType = type;
        this.mContext = context;
    }

    //Get EXIF Value
    public String getValue(StorageFile file){
        // Receives the attribute exactly as ExifInterface returns it as a string. For TAG_DATETIME
        // that is the EXIF form "YYYY:MM:DD HH:MM:SS".
        String attr;
        // Reading from a stream works for both path and document files; the stream is closed after.
        try (InputStream in = file.getInputStream(mContext)) {
            ExifInterface exif = new ExifInterface(in);

            // Checked before getAttribute, because ExifInterface has no attribute stored under
            // this derived name.
            if(mType.equals(TAG_ORIENTATION_DEGREES)){
                return getOrientation(exif.getAttribute(ExifInterface.TAG_ORIENTATION));
            }

            attr = exif.getAttribute(mType);
        }catch (Exception e){
            return "";
        }

        if(attr == null){
            return "";
        }
        return attr;
    }

    /**
     * Only the normal orientation and the three plain rotations map to their angles. Mirrored and
     * unknown values fall back to "0", and null gives "". Text that is not a number throws
     * NumberFormatException to direct callers.
     */
    public String getOrientation(String orientation){
        if(orientation == null){
            return "";
        }

        int type = Integer.parseInt(orientation);
        if(type == ExifInterface.ORIENTATION_NORMAL){
            return "0";
        }

        if(type == ExifInterface.ORIENTATION_ROTATE_90){
            return "90";
        }

        if(type == ExifInterface.ORIENTATION_ROTATE_180){
            return "180";
        }

        if(type == ExifInterface.ORIENTATION_ROTATE_270){
            return "270";
        }

        return "0";
    }

    /**
     * Entries are passed to the constructor as the attribute name to read. TAG_ORIENTATION gives
     * the raw code, while TAG_ORIENTATION_DEGREES gives the angle.
     */
    public static final ArrayList<String> EXIF_ATTRS = new ArrayList<String>(){{
        add(ExifInterface.TAG_ORIENTATION);
        add(TAG_ORIENTATION_DEGREES);
        add(ExifInterface.TAG_DATETIME);
        add(ExifInterface.TAG_DATETIME_ORIGINAL);
        add(ExifInterface.TAG_DATETIME_DIGITIZED);
        add(ExifInterface.TAG_RESOLUTION_UNIT);
        add(ExifInterface.TAG_X_RESOLUTION );
        add(ExifInterface.TAG_Y_RESOLUTION);
        add(ExifInterface.TAG_IMAGE_WIDTH);
        add(ExifInterface.TAG_IMAGE_LENGTH);
        add(ExifInterface.TAG_MAKE);
        add(ExifInterface.TAG_MODEL);
        add(ExifInterface.TAG_FLASH);
        add(ExifInterface.TAG_APERTURE_VALUE);
        add(ExifInterface.TAG_EXPOSURE_TIME);
        add(ExifInterface.TAG_FOCAL_LENGTH);
        add(ExifInterface.TAG_GPS_ALTITUDE);
        add(ExifInterface.TAG_GPS_ALTITUDE_REF);
        add(ExifInterface.TAG_GPS_DATESTAMP);
        add(ExifInterface.TAG_GPS_LATITUDE);
        add(ExifInterface.TAG_GPS_LATITUDE_REF);
        add(ExifInterface.TAG_GPS_LONGITUDE);
        add(ExifInterface.TAG_GPS_LONGITUDE_REF);
        add(ExifInterface.TAG_GPS_PROCESSING_METHOD);
        add(ExifInterface.TAG_GPS_TIMESTAMP);
        add(ExifInterface.TAG_GPS_SATELLITES);
        add(ExifInterface.TAG_GPS_STATUS);
        add(ExifInterface.TAG_ISO_SPEED);
        add(ExifInterface.TAG_BITS_PER_SAMPLE);
        add(ExifInterface.TAG_SOFTWARE);
        add(ExifInterface.TAG_ARTIST);
        add(ExifInterface.TAG_COPYRIGHT);
        add(ExifInterface.TAG_EXIF_VERSION);
        add(ExifInterface.TAG_COLOR_SPACE);
        add(ExifInterface.TAG_GAMMA);
        add(ExifInterface.TAG_SPECTRAL_SENSITIVITY);
        add(ExifInterface.TAG_SUBJECT_LOCATION);
        add(ExifInterface.TAG_EXPOSURE_MODE);
        add(ExifInterface.TAG_WHITE_BALANCE);
        add(ExifInterface.TAG_DIGITAL_ZOOM_RATIO);
        add(ExifInterface.TAG_CONTRAST);
        add(ExifInterface.TAG_SATURATION);
        add(ExifInterface.TAG_SHARPNESS);
        add(ExifInterface.TAG_DEVICE_SETTING_DESCRIPTION);
        add(ExifInterface.TAG_LENS_SPECIFICATION);
        add(ExifInterface.TAG_LENS_MAKE);
        add(ExifInterface.TAG_LENS_MODEL);
        add(ExifInterface.TAG_LENS_SERIAL_NUMBER);
    }};
}
