package unnamed;

import javax.microedition.lcdui.Graphics;

/**
 * A tab of a layout (kind 10): a title in the tab row and, while open, its own sub-layout shown
 * under the row (panel; also read as content, resource, editor, grid, slotList, entries,
 * candidates, items). Moving to the next tab with left/right opens it in place of the open one.
 */
public class ActiveSlot extends Widget {
    public ResourceFile panel = new ResourceFile();
    public ResourceFile content = panel;
    public ResourceFile resource = panel;
    public ResourceFile editor = panel;
    public ResourceFile grid = panel;
    public ResourceFile slotList = panel;
    public ResourceFile entries = panel;
    public ResourceFile candidates = panel;
    public ResourceFile items = panel;
    public String title = "";
    public boolean collapsed = true;
    public boolean expanded;
    public boolean open;
    public boolean locked;
    public boolean selected;
    public boolean done;
    public boolean empty;
    public boolean occupied;
    /** Height of the tab row, the part of the content area the panel cannot use. */
    public int headerWidth;
    public int slotNumber;
    public Runnable action;
    private boolean wasOpen;

    protected void onLoad() {
        title = caption;
        headerWidth = height + 2;
    }

    /** Open state, whichever of expanded/open/collapsed a caller changed last. */
    public boolean isOpen() {
        boolean v = wasOpen;
        if (expanded != wasOpen) v = expanded;
        else if (open != wasOpen) v = open;
        else if (collapsed == wasOpen) v = !collapsed;
        setExpanded(v);
        return v;
    }

    public void setExpanded(boolean v) {
        wasOpen = expanded = open = v;
        collapsed = !v;
    }

    public void expand(byte focusIndex) {
        setExpanded(true);
        panel.select(focusIndex);
        if (parent != null) parent.refresh();
    }

    public Editor getEditor(int i) { return (Editor) panel.getEntry(i); }
    public Editor getSlot(int i) { return getEditor(i); }
    public Editor getBagSlot(int i) { return getEditor(i); }
    public Editor getEntry(int i) { return getEditor(i); }
    public Candidate getPanel(int i) { return (Candidate) panel.getEntry(i); }
    public Candidate get(int i) { return getPanel(i); }
    public Candidate getChild(int i) { return getPanel(i); }
    public Candidate getTabPage(int i) { return getPanel(i); }
    public Candidate entryAt(int i) { return getPanel(i); }

    public boolean keyEvent(int key) {
        if (locked) return false;
        if (isOpen() && panel.size() > 0) {
            Widget w = panel.getSelected();
            if (w != null && w.keyEvent(key)) return true;
        }
        if ((key == -5 || key == 53) && !isOpen()) {
            if (parent != null) {
                for (int i = 0; i < parent.size(); i++) {
                    if (parent.getEntry(i) instanceof ActiveSlot) ((ActiveSlot) parent.getEntry(i)).setExpanded(false);
                }
            }
            setExpanded(true);
            if (parent != null) parent.refresh();
            return true;
        }
        return false;
    }

    public void paint(Graphics g) {
        int ty = topY();
        g.setColor(selected || focused ? SELECT_COLOR : 2048595);
        g.fillRect(x, ty, width, height);
        g.setColor(FRAME_COLOR);
        g.drawRect(x, ty, width - 1, height - 1);
        text(g, title == null ? "" : title, x + 4, ty + 1, locked ? 8421504 : isOpen() ? 16776960 : TEXT_COLOR);
        if (isOpen()) panel.paint(g);
    }

    public void release() {
        panel.clear();
        setExpanded(false);
    }
}
