package norterex;

/** A shown diff document that is rendered again after its diff settings changed. */
public interface Document {
    void apply();
}
