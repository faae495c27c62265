package norterex;

/** Told when the displayed part of a {@link DisplayGroup} changed. */
public interface DisplayGroupListener {
    void notifyGroupChanged(DisplayGroup group);
}
