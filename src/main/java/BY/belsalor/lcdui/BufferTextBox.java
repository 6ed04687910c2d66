/*
 * Wraps a TextBox with a shared, stored clipboard list: its text can be copied into the list or
 * cleared, and a chosen entry can be inserted at the caret. List entries can also be edited,
 * deleted or added through a separate editing TextBox. This box stays the platform listener for
 * itself, the list and the editing box, and routes all their commands through commandAction; only
 * commands it doesn't recognize go to the listener set from outside. Each change is applied to
 * BufferMidlet's storage and to the list in the same way, so list positions match stored
 * positions.
 */
package BY.belsalor.lcdui;

import javax.microedition.lcdui.Command;
import javax.microedition.lcdui.CommandListener;
import javax.microedition.lcdui.Displayable;
import javax.microedition.lcdui.List;
import javax.microedition.lcdui.TextBox;

public class BufferTextBox extends TextBox implements CommandListener {
    private CommandListener listener;
    /**
     * One list serves every instance and is filled from storage once, when the class loads; type 3
     * is List.IMPLICIT, so choosing an entry fires the select command.
     */
    public static final List list = new List("Мульти-Буфер", 3);
    /**
     * Command types only guide placement (5 is HELP, 2 BACK, 1 SCREEN, 3 CANCEL); commandAction
     * tells commands apart by identity, so the two Вставить commands act differently.
     */
    private static final Command showListCommand = new Command("Вставить ", 5, 1);
    private static final Command backCommand = new Command("Назад ", 2, 1);
    private static final Command insertSelectedCommand = new Command("Вставить ", 1, 1);
    private static final Command editCommand = new Command("Изменить ", 3, 1);
    private static final Command saveCommand = new Command("Сохранить ", 1, 1);
    private static final Command cancelCommand = new Command("Отмена ", 3, 1);
    private static final Command addItemCommand = new Command("Добавить ", 3, 1);
    private static final Command copyCommand = new Command("Копировать ", 5, 1);
    private static final Command deleteCommand = new Command("Удалить ", 3, 1);
    private static final Command clearCommand = new Command("Очистить ", 5, 1);

    static {
        BufferMidlet.loadItems(list);
        list.addCommand(insertSelectedCommand);
        list.setSelectCommand(insertSelectedCommand);
        list.addCommand(deleteCommand);
        list.addCommand(editCommand);
        list.addCommand(backCommand);
    }

    public BufferTextBox(String title, String text, int maxSize, int constraints) {
        super(title, text, maxSize, constraints);
        // Registering through super keeps this object as the real listener, because the overriding
        // setCommandListener below only records a delegate.
        super.setCommandListener(this);
        super.addCommand(showListCommand);
        super.addCommand(copyCommand);
        super.addCommand(clearCommand);
    }

    /**
     * Records a listener for commands this box doesn't handle; the platform listener stays this
     * object.
     */
    public void setCommandListener(CommandListener listener) {
        this.listener = listener;
    }

    public void commandAction(Command c, Displayable d) {
        if (c == clearCommand) {
            setString("");
            return;
        }
        if (c == showListCommand) {
            // The list is shared, so it is pointed at the box that opened it, and inserts and
            // later list commands reach that box.
            list.setCommandListener(this);
            BufferMidlet.display.setCurrent(list);
            return;
        }
        if (c == insertSelectedCommand) {
            // With an empty list or no selection nothing is inserted, but the view still returns
            // to the text box.
            if ((list.size() > 0) && (list.getSelectedIndex() >= 0)) {
                String insertedText;
                try {
                    insertedText = list.getString(list.getSelectedIndex());
                    insert(insertedText, getCaretPosition());
                } catch (Exception ignored) {
                    // Ничего не делаем при ошибке
                }
            }
            BufferMidlet.display.setCurrent(this);
            return;
        }
        if (c == deleteCommand) {
            if ((list.size() > 0) && (list.getSelectedIndex() >= 0)) {
                int selectedIndex = list.getSelectedIndex();
                // Storage is updated with the same index as the list, which works because both put
                // new entries at the top.
                BufferMidlet.updateItem(selectedIndex, null);
                list.delete(selectedIndex);
                return;
            }
            return;
        }
        if (c == backCommand) {
            BufferMidlet.display.setCurrent(this);
            return;
        }
        if (c == copyCommand) {
            String currentText = getString();
            BufferMidlet.addItem(currentText);
            // addItem skips empty text, and so does the list.
            if (currentText.length() > 0) {
                list.insert(0, currentText, null);
            }
            return;
        }
        if (c == editCommand) {
            if ((list.size() > 0) && (list.getSelectedIndex() >= 0)) {
                int selectedIndex = list.getSelectedIndex();
                String selectedItem = list.getString(selectedIndex);
                // The requested maximum is the entry length plus 65536, for example 65539 for a
                // 3-character entry; the platform may grant a smaller size. Constraint 0 is
                // TextBox.ANY.
                TextBox textAreaForEditing = new TextBox("Изменить ", selectedItem, selectedItem.length() + 65536, 0);
                textAreaForEditing.addCommand(saveCommand);
                textAreaForEditing.addCommand(cancelCommand);
                textAreaForEditing.addCommand(addItemCommand);
                textAreaForEditing.setCommandListener(this);
                BufferMidlet.display.setCurrent(textAreaForEditing);
                return;
            }
            return;
        }
        if (c == saveCommand) {
            // d is the editing box; the list's selection hasn't changed while it was shown, so
            // selectedIndex still names the edited entry. Storage and list change only when the
            // text differs.
            int selectedIndex = list.getSelectedIndex();
            String updatedItem = ((TextBox) d).getString();
            String itemtoBeChanged = list.getString(selectedIndex);
            if (itemtoBeChanged.equals(updatedItem) == false) {
                BufferMidlet.updateItem(selectedIndex, updatedItem);
                list.set(selectedIndex, updatedItem, null);
            }
            BufferMidlet.display.setCurrent(list);
            return;
        }
        if (c == addItemCommand) {
            // Adds the edited text as a new top entry instead of replacing the selected one; empty
            // text reaches neither storage nor the list.
            String newItem = ((TextBox) d).getString();
            BufferMidlet.addItem(newItem);
            if (newItem.length() > 0) {
                list.insert(0, newItem, null);
            }
            BufferMidlet.display.setCurrent(list);
            return;
        }
        if (c == cancelCommand) {
            BufferMidlet.display.setCurrent(list);
            return;
        }
        // Any other command is passed to the listener set from outside, if there is one.
        if (this.listener != null) {
            this.listener.commandAction(c, d);
        }
    }
}
