// Stand-in for the JRSpinner library (a text field that picks from a list): a read-only EditText that
// shows its items in a dialog when tapped; for runs and tests.
package jrizani.jrspinner;

import android.app.AlertDialog;
import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatEditText;

public class JRSpinner extends AppCompatEditText {
    public interface OnItemClickListener {
        void onItemClick(int position);
    }

    private String[] items = new String[0];
    private int selected = -1;
    private OnItemClickListener onItemClickListener;

    public JRSpinner(Context context) {
        super(context);
        init();
    }

    public JRSpinner(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public JRSpinner(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init();
    }

    private void init() {
        setKeyListener(null);
        setFocusable(false);
        setFocusableInTouchMode(false);
        setCursorVisible(false);
        setLongClickable(false);
        setClickable(true);
        super.setOnClickListener(v -> showDialog());
    }

    public void setItems(String[] items) {
        this.items = items == null ? new String[0] : items.clone();
        selected = -1;
        setText("");
    }

    /** Shows item i and reports it to the listener; an index outside the items is ignored. */
    public void select(int position) {
        if (position < 0 || position >= items.length) return;
        selected = position;
        setText(items[position]);
        if (onItemClickListener != null) onItemClickListener.onItemClick(position);
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.onItemClickListener = listener;
    }

    private void showDialog() {
        if (items.length == 0) return;
        CharSequence title = getHint();
        new AlertDialog.Builder(getContext())
                .setTitle(title)
                .setSingleChoiceItems(items, selected, (dialog, which) -> {
                    dialog.dismiss();
                    select(which);
                })
                .show();
    }
}
