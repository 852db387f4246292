/*
 * Parcelable holder for a date and the HistoryItem list grouped under it, so a group can be passed
 * through an Android Parcel.
 */
package at.bitservice.mobilezeiterfassung.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

import org.joda.time.DateTime;

public class HistoryGroup implements Parcelable {
    private DateTime date;
    /**
     * Starts empty for groups built from a date; getItemsList returns this list itself, so callers
     * add items to it directly.
     */
    private List<HistoryItem> itemsList = new ArrayList<>();

    /**
     * Reads the list before the date, the same order writeToParcel writes them; swapping either
     * side would misread the parcel.
     */
    protected HistoryGroup(Parcel in) {
        itemsList = in.createTypedArrayList(HistoryItem.CREATOR);
        date = (DateTime) in.readSerializable();
    }

    public HistoryGroup(DateTime date) {
        this.date = date;
    }

    public DateTime getDate() {
        return date;
    }

    public void setDate(DateTime date) {
        this.date = date;
    }

    public List<HistoryItem> getItemsList() {
        return itemsList;
    }

    public void setItemsList(List<HistoryItem> itemsList) {
        this.itemsList = itemsList;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeTypedList(itemsList);
        dest.writeSerializable(date);
    }

    public static final Creator<HistoryGroup> CREATOR = new Creator<HistoryGroup>() {
        @Override
        public HistoryGroup createFromParcel(Parcel in) {
            return new HistoryGroup(in);
        }

        @Override
        public HistoryGroup[] newArray(int size) {
            return new HistoryGroup[size];
        }
    };

}
