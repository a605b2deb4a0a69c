package yo.lib.valdero.core;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * Simple creator implementation.
 */
final class PhotoDataCreator implements Parcelable.Creator<PhotoData> {

    /**
     * Unmarshal object from a Parcel.
     */
    @Override
    public PhotoData createFromParcel(Parcel in) {
        // Reads fields in the order writeToParcel writes them.
        return new PhotoData(in);
    }

    /**
     * Create a new array of the Parcelable class.
     */
    @Override
    public PhotoData[] newArray(int size) {
        // Slots start null; the framework fills them.
        return new PhotoData[size];
    }
}
