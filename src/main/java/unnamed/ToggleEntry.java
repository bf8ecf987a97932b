package unnamed;

/** A setting row that can be switched on or off when editable. */
public class ToggleEntry {
    public boolean editable;
    public boolean enabled;
}
