/*
 * Parcelable record for one entry of a history list: an id, a result state, a timestamp, and time
 * account, project, workplace and cost center strings.
 */
package at.bitservice.mobilezeiterfassung.ui.model;

import android.os.Parcel;
import android.os.Parcelable;

import org.joda.time.DateTime;

public class HistoryItem implements Parcelable {
    private int id;
    private int resultState;
    private DateTime dateTime;
    private String timeAccount;
    private String project;
    private String workplace;
    private String costcenter;

    /**
     * Takes resultState before id, unlike both the field order and the parcel order; both are
     * ints, so callers that swap them still compile.
     */
    public HistoryItem(int resultState, int id, DateTime datetime, String timeAccount, String project, String workplace, String costcenter) {
        this.resultState = resultState;
        this.id = id;
        this.timeAccount = timeAccount;
        this.project = project;
        this.workplace = workplace;
        this.costcenter = costcenter;
        this.dateTime = datetime;
    }

    public int getResultState() {
        return resultState;
    }

    public void setResultState(int resultState) {
        this.resultState = resultState;
    }

    public int getId() {
        return id;
    }

    public void setId(int id) {
        this.id = id;
    }

    public String getTimeAccount() {
        return timeAccount;
    }

    public void setTimeAccount(String timeAccount) {
        this.timeAccount = timeAccount;
    }

    public String getProject() {
        return project;
    }

    public void setProject(String project) {
        this.project = project;
    }

    public String getWorkplace() {
        return workplace;
    }

    public void setWorkplace(String workplace) {
        this.workplace = workplace;
    }

    public String getCostcenter() {
        return costcenter;
    }

    public void setCostcenter(String costcenter) {
        this.costcenter = costcenter;
    }

    public DateTime getDateTime() {
        return dateTime;
    }

    public void setDateTime(DateTime dateTime) {
        this.dateTime = dateTime;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes id, resultState, dateTime, then the four strings; the Parcel constructor reads the
     * same sequence, so a field added to one must be added to the other at the same position.
     * writeString accepts null, so unset text fields survive the round trip.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(this.id);
        dest.writeInt(this.resultState);
        // DateTime goes through Java serialization, which Joda's DateTime supports; a null value
        // is written and read back as null.
        dest.writeSerializable(this.dateTime);
        dest.writeString(this.timeAccount);
        dest.writeString(this.project);
        dest.writeString(this.workplace);
        dest.writeString(this.costcenter);
    }

    /**
     * Restores fields in write order; a parcel written with id 7 and resultState 1 yields those
     * same two ints here, in the same slots.
     */
    protected HistoryItem(Parcel in) {
        this.id = in.readInt();
        this.resultState = in.readInt();
        this.dateTime = (DateTime) in.readSerializable();
        this.timeAccount = in.readString();
        this.project = in.readString();
        this.workplace = in.readString();
        this.costcenter = in.readString();

    }

    public static final Creator<HistoryItem> CREATOR = new Creator<HistoryItem>() {
        @Override
        public HistoryItem createFromParcel(Parcel source) {
            return new HistoryItem(source);
        }

        @Override
        public HistoryItem[] newArray(int size) {
            return new HistoryItem[size];
        }
    };
}
