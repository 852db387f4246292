/*
 * Parcelable record of five strings, a number, description, cost center, icon and color, that can
 * be carried through an Android Parcel.
 */
package at.bitservice.mobilezeiterfassung.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

public class SecondPageItem implements Parcelable {
    private String number;
    private String description;
    private String costcenter;
    private String secondPageIcon;
    /**
     * There is no getSecondPageColor: this field is read by getSecondPageIconColor and written by
     * setSecondPageColor.
     */
    private String secondPageColor;

    /**
     * Arguments go straight into the fields, nulls included, with no checks or trimming.
     */
    public SecondPageItem(String number, String description, String costcenter, String secondPageIcon, String secondPageColor) {
        this.number = number;
        this.description = description;
        this.costcenter = costcenter;
        this.secondPageIcon = secondPageIcon;
        this.secondPageColor = secondPageColor;
    }

    public String getNumber() {
        return number;
    }

    public void setNumber(String number) {
        this.number = number;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public String getCostcenter() {
        return costcenter;
    }

    public void setCostcenter(String costcenter) {
        this.costcenter = costcenter;
    }

    public String getSecondPageIcon() {
        return secondPageIcon;
    }

    public void setSecondPageIcon(String secondPageIcon) {
        this.secondPageIcon = secondPageIcon;
    }

    public String getSecondPageIconColor() {
        return secondPageColor;
    }

    public void setSecondPageColor(String secondPageIconColor) {
        this.secondPageColor = secondPageIconColor;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes the five strings in declaration order; the Parcel constructor must read them in
     * exactly this order, because the parcel carries no field names and a swap would move, say,
     * the description into the number.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(this.number);
        dest.writeString(this.description);
        dest.writeString(this.costcenter);
        dest.writeString(this.secondPageIcon);
        dest.writeString(this.secondPageColor);
    }

    /**
     * Mirror of writeToParcel; readString returns null wherever null was written.
     */
    protected SecondPageItem(Parcel in) {
        this.number = in.readString();
        this.description = in.readString();
        this.costcenter = in.readString();
        this.secondPageIcon = in.readString();
        this.secondPageColor = in.readString();
    }

    public static final Creator<SecondPageItem> CREATOR = new Creator<SecondPageItem>() {
        @Override
        public SecondPageItem createFromParcel(Parcel source) {
            return new SecondPageItem(source);
        }

        @Override
        public SecondPageItem[] newArray(int size) {
            return new SecondPageItem[size];
        }
    };
}
