// Small replacement of ExFilePicker's ExFilePickerParcelObject, written for this app's calls:
// the picked folder's path and the picked file names.
package ru.bartwell.exfilepicker;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/**
 * Holds a folder path, the file names and their count, written to a Parcel and read back in that
 * same order.
 */
public class ExFilePickerParcelObject implements Parcelable {
    public String path;
    public ArrayList<String> names;
    public int count;

    public ExFilePickerParcelObject(String path, ArrayList<String> names, int count) {
        this.path = path;
        this.names = names;
        this.count = count;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(path);
        dest.writeStringList(names);
        dest.writeInt(count);
    }

    public static final Creator<ExFilePickerParcelObject> CREATOR = new Creator<ExFilePickerParcelObject>() {
        @Override
        public ExFilePickerParcelObject createFromParcel(Parcel in) {
            return new ExFilePickerParcelObject(in.readString(), in.createStringArrayList(), in.readInt());
        }

        @Override
        public ExFilePickerParcelObject[] newArray(int size) {
            return new ExFilePickerParcelObject[size];
        }
    };
}
