package unnamed;

/**
 * Holds the value the open editor started with, so the editors can tell an unchanged value.
 */
public class UserStore {

    private static final UserStore INSTANCE = new UserStore();

    private String currentValue = "";

    public static UserStore getInstance() {
        return INSTANCE;
    }

    /**
     * Never null.
     */
    public String getCurrentValue() {
        return currentValue;
    }

    public void setCurrentValue(String value) {
        currentValue = value == null ? "" : value;
    }
}
