/*
 * Provides an on-screen numeric keypad that edits a list of EditText fields directly. A caller
 * hands over the fields and a starting position through the static setEditTexts, which caches the
 * current field and its Editable. The button handlers then insert digits, a sign or a dot at the
 * cursor, delete, move the cursor or step between fields, keeping that cached state in step. All
 * of this state is static, so it is shared by every instance of the fragment.
 */
package org.calvolia.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import java.util.List;

import org.calvolia.R;
import org.calvolia.activitys.ConfigurationActivity;

/**
 * 键盘界面fragment
 */
public class KeyboardFragment extends Fragment implements View.OnClickListener,
		View.OnLongClickListener {

	/** 10键盘 */
	private Button btn0, btn1, btn2, btn3, btn4, btn5, btn6, btn7, btn8, btn9;
	/** 负号 */
	private Button btn_minus;
	/** 点号 */
	private Button btn_dot;
	/** 删除键 */
	private Button btn_del;
	/** 上一个 */
	private Button btn_pre;
	/** 下一个 */
	private Button btn_next;
	/** 向左键 */
	private Button btn_left;
	/** 向右键 */
	private Button btn_right;
	/** 完成 */
	private Button btn_done;

	/**
	 * Static and set only through setEditTexts or field switching; any button press before
	 * setEditTexts has run would dereference null.
	 */
	private static List<EditText> editTexts;
	private static EditText editText;
	private static Editable editable;
	// 当前选择的输入框(默认值是EditText的第一个，如果选择的是其它的会更新)
	public static int index = 0;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.keyboard0, container, false);
	}

	@Override
	public void onStart() {
		super.onStart();
	}

	/**
	 * Buttons are wired here rather than in onCreateView because showKeyboardWindow reads
	 * getView(), which is only non-null once onCreateView has returned.
	 */
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		showKeyboardWindow();
	}

	/** 初始化数据 */
	public static void setEditTexts(List<EditText> EditTextList, int i) {
		editTexts = EditTextList;
		index = i;
		// Throws if i is outside the list, so callers must pass a valid position.
		editText = editTexts.get(index);
		editable = editText.getText();
	}

	/** 显示KeyboardWindow */
	public void showKeyboardWindow() {

		View keyboardView = getView();

		btn0 = (Button) keyboardView.findViewById(R.id.keyboard_btn0);
		btn1 = (Button) keyboardView.findViewById(R.id.keyboard_btn1);
		btn2 = (Button) keyboardView.findViewById(R.id.keyboard_btn2);
		btn3 = (Button) keyboardView.findViewById(R.id.keyboard_btn3);
		btn4 = (Button) keyboardView.findViewById(R.id.keyboard_btn4);
		btn5 = (Button) keyboardView.findViewById(R.id.keyboard_btn5);
		btn6 = (Button) keyboardView.findViewById(R.id.keyboard_btn6);
		btn7 = (Button) keyboardView.findViewById(R.id.keyboard_btn7);
		btn8 = (Button) keyboardView.findViewById(R.id.keyboard_btn8);
		btn9 = (Button) keyboardView.findViewById(R.id.keyboard_btn9);
		btn_minus = (Button) keyboardView.findViewById(R.id.keyboard_btn_minus);
		btn_dot = (Button) keyboardView.findViewById(R.id.keyboard_btn_dot);
		btn_del = (Button) keyboardView.findViewById(R.id.keyboard_btn_del);
		btn_pre = (Button) keyboardView.findViewById(R.id.keyboard_btn_pre);
		btn_next = (Button) keyboardView.findViewById(R.id.keyboard_btn_next);
		btn_left = (Button) keyboardView.findViewById(R.id.keyboard_btn_left);
		btn_right = (Button) keyboardView.findViewById(R.id.keyboard_btn_right);
		btn_done = (Button) keyboardView.findViewById(R.id.keyboard_btn_done);
		btn0.setOnClickListener(this);
		btn1.setOnClickListener(this);
		btn2.setOnClickListener(this);
		btn3.setOnClickListener(this);
		btn4.setOnClickListener(this);
		btn5.setOnClickListener(this);
		btn6.setOnClickListener(this);
		btn7.setOnClickListener(this);
		btn8.setOnClickListener(this);
		btn9.setOnClickListener(this);
		btn_minus.setOnClickListener(this);
		btn_dot.setOnClickListener(this);
		btn_del.setOnClickListener(this);
		btn_del.setOnLongClickListener(this);
		btn_pre.setOnClickListener(this);
		btn_next.setOnClickListener(this);
		btn_left.setOnClickListener(this);
		btn_right.setOnClickListener(this);
		btn_done.setOnClickListener(this);
	}

	/** 设置标记EditText的焦点 */
	public void setMarkerEditTextFocus() {
		// Moving the selection to text.length() places the cursor after the last character, so new
		// input appends by default.
		editTexts.get(index).requestFocus();// 获得焦点
		CharSequence text = editTexts.get(index).getText();
		if (text instanceof Spannable) {
			Spannable spanText = (Spannable) text;
			Selection.setSelection(spanText, text.length());
		}
	}

	@Override
	public void onClick(View v) {
		int position;
		String str;
		String thisbuttonitem;
		int currentPosition;
		int id = v.getId();
		switch (id) {
		case R.id.keyboard_btn_pre:
			// Decrement then clamp: from index 0 this gives -1, which is reset to 0, so pressing
			// it on the first field stays there.
			index--;
			if (index <= 0) {
				index = 0;
				if (BatteryMFailSafeFragment.showFlag) {
					editTexts.get(index).setCursorVisible(true);
				}
				if (ApmCopterPidsFragment.showFlag) {
					editTexts.get(index).setCursorVisible(true);
				}
			}
			setMarkerEditTextFocus();
			// The cached field and Editable must be refreshed after index changes, or later keys
			// would keep editing the previous field.
			editText = editTexts.get(index);
			editable = editText.getText();
			break;
		case R.id.keyboard_btn_next:
			index++;
			// Clamp at the last field: with 3 fields, index 2 becomes 3 and is reset to 2.
			if (index >= editTexts.size()) {
				index = editTexts.size() - 1;
			}
			setMarkerEditTextFocus();
			editText = editTexts.get(index);
			editable = editText.getText();
			break;
		case R.id.keyboard_btn_done:
			// Sends message 2 only when the first field has focus and both flags are set;
			// otherwise done does nothing.
			if (editTexts.get(0).isFocused() && ConfigurationActivity.running
					&& BatteryMFailSafeFragment.readFlag) {
				BatteryMFailSafeFragment.batteryFsInstance.toastHandler
						.sendEmptyMessage(2);
			}
			break;
		case R.id.keyboard_btn_del:
			try {
				position = editText.getSelectionStart();
				// A cursor at 0 has nothing before it, so nothing is deleted.
				if (position >= 1) {
					editable.delete(position - 1, position);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
			break;
		case R.id.keyboard_btn_minus:
			// Toggles a leading sign: "12" becomes "-12" by inserting the button text at 0, and
			// "-12" becomes "12" by removing the first character.
			boolean flagMinus = editText.getText().toString().contains("-");
			if (!flagMinus) {
				str = btn_minus.getText().toString();
				editable.insert(0, str);
			} else {
				editable.delete(0, 1);
			}
			break;
		case R.id.keyboard_btn_dot:
			boolean flagDot = editText.getText().toString().contains(".");
			// A dot is only inserted into non-empty text that has none yet, so "3" can become "3."
			// but "3.1" is left unchanged.
			if (editable.length() > 0 && !flagDot) {
				position = editText.getSelectionStart();
				str = btn_dot.getText().toString();
				editable.insert(position, str);
			}
			break;
		case R.id.keyboard_btn_left:
			currentPosition = editText.getSelectionStart();
			if (currentPosition >= 1) {
				editText.setSelection(currentPosition - 1);
			}
			break;
		case R.id.keyboard_btn_right:
			currentPosition = editText.getSelectionStart();
			// Moves right only while the cursor is before the end: with text "123" and the cursor
			// at 3, 3 <= 2 is false and it stays.
			if (currentPosition <= editable.length() - 1) {
				editText.setSelection(currentPosition + 1);
			}
			break;
		default:// number button
			Button btn = (Button) v;
			thisbuttonitem = btn.getText().toString();
			if (thisbuttonitem != null && !thisbuttonitem.equals("")) {
				// With existing text the digit goes in at the cursor; empty text always starts at
				// 0.
				if (editable.length() > 0) {
					position = editText.getSelectionStart();
					str = btn.getText().toString();
					editable.insert(position, str);
				} else {
					editable.insert(0, thisbuttonitem);
				}
			}
			break;
		}
	}

	@Override
	public boolean onLongClick(View v) {
		switch (v.getId()) {
		case R.id.keyboard_btn_del:
			// Returning false leaves the long press unconsumed, so the click listener can still
			// run; on the cleared text the cursor is at 0 and the delete step removes nothing.
			editable.clear();
			return false;
		default:
			break;
		}
		return true;
	}
}
