package norterex;

/**
 * Page holder whose value is the key that the updater assigned.
 */
public class StateHolder {
    private Object value;

    public Object getValue() {
        return this.value;
    }

    void setValue(Object value) {
        this.value = value;
    }
}
