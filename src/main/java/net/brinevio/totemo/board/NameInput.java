/*
 * Form field showing a title and the current name inside a tappable frame. A tap fires event 1
 * with the name and, when the field is active, opens a platform text editor. When the editor
 * reports code 0, its text is fired as event 2 unless it equals the hint. setName can update the
 * visible label only after buildToolbar has created it.
 */
package net.brinevio.totemo.board;

import mojo.FontTable;
import mojo.Platform;
import mojo.TextInput;
import mojo.Typeface2;

public final class NameInput extends FormField {
    private int timer;
    private String name;
    private String hint;
    private TextInput editor;
    private Text view;

    /**
     * Always stores 20 as the timeout that the next openTextInput call receives.
     */
    public final void resetTimer(int v) {
        timer = 20;
    }

    public final void setName(String name) {
        // The label is rebuilt only when the name really changes, and only once buildToolbar has
        // created it.
        if (!Platform.equalsSafe(name, this.name)) {
            this.name = name;
            if (view != null) {
                view.setText(name);
                view.refresh();
            }
        }
    }

    public final void setHint(String hint) {
        this.hint = hint;
    }

    @Override
    protected final void buildToolbar(Group layout) {
        Typeface2 def      = FontTable.get(3);
        MenuStyle lpNamed  = MenuStyle.cell(1, 3);
        MenuStyle lpFill   = MenuStyle.cell(5, 3);
        BoxLayout column   = new BoxLayout(0, 2);

        Frame frame = new Frame();
        frame.setLayout(column);
        frame.setStyle(lpFill);
        frame.setFlags(Button.CLICKABLE);
        frame.setListener(this);

        // A null name is replaced with an empty string, so the label is given a string.
        if (name == null) {
            name = "";
        }

        BaseForm.addText(frame, title, def, -1, lpNamed);
        view = BaseForm.addText(frame, name, def, -6254, lpNamed);

        layout.add(frame);
    }

    @Override
    public final void onEvent(int code, Object key, Object data) {
        if (key instanceof Frame) {
            this.fireEvent(1, name);
            if (active) {
                // If resetTimer has not been called before, the timeout passed here is the field's
                // default of 0.
                editor = Platform.openTextInput(title, null, hint, timer);
                editor.setListener(this);
            }
        } else if (key == editor && code == 0) {
            String name = editor.getText();
            // Text equal to the hint is treated as no entry and fires nothing.
            if (!Platform.equalsSafe(name, this.hint)) {
                this.fireEvent(2, name);
            }
        }
    }
}
