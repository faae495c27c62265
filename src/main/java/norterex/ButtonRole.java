package norterex;

// where a dialog button goes and what it means; "remove" drops a part of the dialog (setButtonStyle)
public enum ButtonRole {
    AFFIRMATION, AFFIRMATION_DANGEROUS, CANCEL, OTHER, remove
}
