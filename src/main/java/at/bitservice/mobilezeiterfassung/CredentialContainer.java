/*
 * Holds the current password in one eagerly created, process-wide instance; nothing here persists
 * it, so it is null until set and lasts only as long as the process.
 */
package at.bitservice.mobilezeiterfassung;

/**
 * Singleton holding the current password in memory.
 */
public class CredentialContainer {

    private String password;

    private static final CredentialContainer ourInstance = new CredentialContainer();

    public static CredentialContainer getInstance() {
        return ourInstance;
    }

    private CredentialContainer() {

    }

    public String getPassword() {
        return password;
    }

    public void setPassword(String password) {
        this.password = password;
    }
}
