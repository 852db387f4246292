/*
 * Collects string keys and typed defaults for the app's persisted preferences, arranged in pairs
 * where each key constant names a stored entry and the matching _DEFAULT supplies the value used
 * when that entry is absent. Further groups define clock-in type strings and numeric states,
 * license state texts, intent extra keys, clock-in time states, and the index positions plus lower
 * and upper bounds of supported webservice versions. ProductiveData is a mutable holder for a
 * server address, username, company and a demo-button flag. The key strings identify values
 * already stored, so changing one leaves earlier saved data unreachable.
 */
package at.bitservice.mobilezeiterfassung;

/**
 * Declares constants for the global application state.
 */
public final class Const {

    /* Login data cache */
    public static final String PREFERENCE_FIRST_START = "first.start";
    /**
     * True by default, so a fresh installation with no stored entry counts as a first start.
     */
    public static final boolean PREFERENCE_FIRST_START_DEFAULT = true;
    public static final String PREFERENCE_USERNAME = "current.user";
    /**
     * Null defaults for username, password and company mean nothing is stored yet, so readers have
     * to test for null rather than for an empty string.
     */
    public static final String PREFERENCE_USERNAME_DEFAULT = null;
    public static final String PREFERENCE_PASSWORD = "current.user.password";
    public static final String PREFERENCE_PASSWORD_DEFAULT = null;
    public static final String PREFERENCE_COMPANY = "current.user.company";
    public static final String PREFERENCE_COMPANY_DEFAULT = null;
    public static final String PREFERENCE_USES_KERBEROS = "kerberos.used";
    public static final boolean PREFERENCE_USES_KERBEROS_DEFAULT = false;

    /* Last activity cache */
    public static final String PREFERENCE_LAST_ACTIVITY_TIME_FORMAT = "last.activity.time.format";
    /**
     * Hour-and-minute pattern with a two-digit hour from 00 to 23, so 9:05 in the morning reads
     * 09:05 and 9:05 in the evening reads 21:05.
     */
    public static final String PREFERENCE_LAST_ACTIVITY_TIME_FORMAT_DEFAULT = "HH:mm";

    /* Server address cache */
    public static final String PREFERENCE_SERVER_ADDRESS = "webservice.address";
    public static final String PREFERENCE_SERVER_ADDRESS_DEFAULT = null;
    /**
     * The key text must stay exactly as written, because values saved earlier are looked up by
     * this literal.
     */
    public static final String PREFERENCE_DYNAMIC_DATA_UPDATE = "dynmaicDataUpdate";
    public static final boolean PREFERENCE_DYNAMIC_DATA_UPDATE_DEFAULT = false;
    /**
     * The login and refresh limits default to 7 and 1 only while their keys hold nothing.
     */
    public static final String PREFERENCE_MAX_DAYS_LOGIN = "max.loggedin";
    public static final int PREFERENCE_MAX_DAYS_LOGIN_DEFAULT = 7;
    public static final String PREFERENCE_MAX_DAYS_REFRESH = "max.refresh";
    public static final int PREFERENCE_MAX_DAYS_REFRESH_DEFAULT = 1;
    public static final String PREFERENCE_DARK_THEME = "dark.theme";
    public static final boolean PREFERENCE_DARK_THEME_DEFAULT = false;

    /* Last data refresh and login timestamps */
    public static final String PREFERENCE_LAST_DATA_REFRESH = "refresh.datetime";
    /**
     * Both timestamps default to null, meaning no refresh or login has been recorded yet.
     */
    public static final String PREFERENCE_LAST_DATA_REFRESH_DEFAULT = null;
    public static final String PREFERENCE_LAST_LOGIN = "login.datetime";
    public static final String PREFERENCE_LAST_LOGIN_DEFAULT = null;

    /* Offline login performed cache */
    public static final String PREFERENCE_OFFLINE_LOGIN = "offline.login";
    public static final boolean PREFERENCE_OFFLINE_LOGIN_DEFAULT = false;

    /* Clock in data cache */
    public static final String PREFERENCE_CLOCK_IN_DATA_DEFAULT = null;
    public static final String PREFERENCE_CLOCK_IN_DATA = "clock.in.data.json";

    /* Demo data cache */
    public static final String PREFERENCE_DEMO_ACTIVE = "demoActive";
    public static final boolean PREFERENCE_DEMO_ACTIVE_DEFAULT = false;
    public static final String PREFERENCE_DEMO_PRODUCTIVE_DATA = "productive.data";
    public static final String PREFERENCE_DEMO_PRODUCTIVE_DATA_DEFAULT = null;
    public static final String PREFERENCE_DEMO_SERVER_ADDRESS = "demo.server.address";
    public static final String PREFERENCE_DEMO_SERVER_ADDRESS_DEFAULT = "https://apps.timeclock.example/";

    public static final String PREFERENCE_LAST_LICENSE_STATE = "license.state";
    /**
     * Equal to LICENSE_VALID, so an unset license state reads the same as a valid one.
     */
    public static final String PREFERENCE_LAST_LICENSE_STATE_DEFAULT = "VALID";
    public static final String PREFERENCE_GPS_MIN_ACCURACY = "gps.accuracy";
    public static final float PREFERENCE_GPS_MIN_ACCURACY_DEFAULT = 50f;
    public static final String PREFERENCE_GPS_TIMEOUT = "gps.timeout";
    public static final int PREFERENCE_GPS_TIMEOUT_DEFAULT = 15;
    public static final String PREFERENCE_UPDATE_OCCURED = "updateOccured";
    /**
     * Defaults to true, so a missing entry reads as an update having happened.
     */
    public static final boolean PREFERENCE_UPDATE_OCCURED_DEFAULT = true;
    public static final String PREFERENCE_CONFIGURATION_HASH = "configurationHash";
    /**
     * A hash of zero is also the default, so a stored zero cannot be told apart from no stored
     * hash.
     */
    public static final int PREFERENCE_CONFIGURATION_HASH_DEFAULT = 0;
    public static final String PREFERENCE_TERMINAL_ACTIONS = "terminal.actions";
    /**
     * The default is the text of an empty JSON array rather than null.
     */
    public static final String PREFERENCE_TERMINAL_ACTIONS_DEFAULT = "[]";
    public static final String PREFERENCE_TERMINAL_FOR_USER = "terminal.user";
    /**
     * Empty strings, not null, mark that no terminal user or company is set.
     */
    public static final String PREFERENCE_TERMINAL_FOR_USER_DEFAULT = "";
    public static final String PREFERENCE_TERMINAL_FOR_COMPANY = "terminal.company";
    public static final String PREFERENCE_TERMINAL_FOR_COMPANY_DEFAULT = "";
    public static final String PREFERENCE_GPS_ENABLED = "gps.enabled";
    public static final boolean PREFERENCE_GPS_ENABLED_DEFAULT = false;
    public static final String PREFERENCE_SECOND_PAGE_TIMEOUT = "secondPage.timeout";
    public static final int PREFERENCE_SECOND_PAGE_TIMEOUT_DEFAULT = 30;
    public static final String PREFERENCE_SECOND_PAGE_AUTO_ACCEPT = "secondPage.autoAccept";
    public static final boolean PREFERENCE_SECOND_PAGE_AUTO_ACCEPT_DEFAULT = false;
    public static final String PREFERENCE_LOG_OFF_AFTER_BOOKING = "logOffAfterBooking";
    public static final boolean PREFERENCE_LOG_OFF_AFTER_BOOKING_DEFAULT = false;
    public static final String PREFERENCE_REMARK_PAGE_TIMEOUT = "remarkPage.timeout";
    public static final int PREFERENCE_REMARK_PAGE_TIMEOUT_DEFAULT = 60;
    public static final String PREFERENCE_ALLOW_OFFLINE_CLOCK_IN = "offline.clockin";
    public static final boolean PREFERENCE_ALLOW_OFFLINE_CLOCK_IN_DEFAULT = false;

    /**
     * Type tags saved with a clock-in to record whether it was made online or offline.
     */
    public static final String CLOCKIN_TYPE_ONLINE = "ONLINE";
    public static final String CLOCKIN_TYPE_OFFLINE = "OFFLINE";

    /**
     * Outcome codes 0 to 2; the clock-in time states below reuse some of the same numbers, so the
     * two sets must not be mixed.
     */
    public static final int CLOCKIN_STATE_SUCCESS = 0;
    public static final int CLOCKIN_STATE_OFFLINE = 1;
    public static final int CLOCKIN_STATE_ERROR = 2;

    /**
     * License states are plain texts matched exactly, including the slash and spaces.
     */
    public static final String LICENSE_VALID = "VALID";
    public static final String LICENSE_EXPIRED_REVOKED = "EXPIRED/REVOKED";
    public static final String LICENSE_SERVER_ID_WRONG = "NOT VALID FOR THIS SERVER";
    public static final String LICENSE_TOO_MUCH_USERS = "NOT ENOUGH LICENSES";

    /* Intent keys */
    public static final String INTENT_CLOCK_IN_DATA = "clock.in.data";
    public static final String INTENT_LOCATION = "location.data";
    public static final String INTENT_HISTORY_ITEM_DATA = "history.item.data";
    public static final String INTENT_ACTION_CONFIGURATION = "action.configuration";

    /**
     * Numbering starts at 1, so 0 is not one of the time states.
     */
    public static final int CLOCKIN_TIME_STATE_UNDEFINED = 1;
    public static final int CLOCKIN_TIME_STATE_MANUAL = 2;
    public static final int CLOCKIN_TIME_STATE_AUTO = 3;

    // version part indices & minimum/maximum supported webservice versions
    public static final int MAJOR = 0;
    public static final int MINOR = 1;
    public static final int MAINTENANCE = 2;
    /**
     * Read with the indices above, the bounds run from 2.1.3 to 2.1.999:
     * SUPPORTED_WEBSERVICE_MIN[MAINTENANCE] is 3 and SUPPORTED_WEBSERVICE_MAX[MAINTENANCE] is 999,
     * so 2.1.10 lies between them while 2.1.2 and 2.2.0 lie outside.
     */
    public static final int[] SUPPORTED_WEBSERVICE_MIN = {2, 1, 3};
    public static final int[] SUPPORTED_WEBSERVICE_MAX = {2, 1, 999};

    /**
     * Stores the productive server and login data.
     */
    public static class ProductiveData {
        private String serverAddress;
        private String username;
        private String company;
        /**
         * Flag kept alongside the productive login data; it is false unless set.
         */
        private boolean demoButtonActive;

        /**
         * Leaves all three strings null and the flag false.
         */
        public ProductiveData() {
        }

        /**
         * Stores the four values exactly as given, nulls included, without any checks.
         */
        public ProductiveData(String serverAddress, String username,
                              String company, boolean demoButtonActive) {
            super();
            this.serverAddress = serverAddress;
            this.username = username;
            this.company = company;
            this.demoButtonActive = demoButtonActive;
        }

        public boolean isDemoButtonActive() {
            return demoButtonActive;
        }

        public void setDemoButtonActive(boolean demoButtonActive) {
            this.demoButtonActive = demoButtonActive;
        }

        public String getServerAddress() {
            return serverAddress;
        }

        public void setServerAddress(String serverAddress) {
            this.serverAddress = serverAddress;
        }

        public String getUsername() {
            return username;
        }

        public void setUsername(String username) {
            this.username = username;
        }

        public String getCompany() {
            return company;
        }

        public void setCompany(String company) {
            this.company = company;
        }
    }
}
