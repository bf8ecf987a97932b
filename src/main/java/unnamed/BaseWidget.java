package unnamed;

/** Position and payload part of a layout widget (the fields the code reads as BaseWidget). */
public class BaseWidget extends UiElement {
    public short y;
    public short width;
    public Object content;
}
