/*
 * Builds a custom dialog from the public_rating_dialog layout, with a title, a scrollable message,
 * up to three buttons and an edit field. initWidget must run in the constructor before any setter,
 * because each setter writes to views it looks up. String and resource-id overloads share one
 * path, with the id versions resolving text through the stored context.
 */
package com.raltetor.photobox.widget;

import android.app.Dialog;
import android.content.Context;
import android.text.method.MovementMethod;
import android.text.method.ScrollingMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.raltetor.photobox.R;

/**
 * A dialog with a title, a message and up to three buttons.
 */
 public class RatingDialog extends Dialog {
	private Context context;
	private TextView titleTv;
	private TextView messageTv;
	private Button firstButton;
	private Button secondButton;
	private Button thirdButton;
	private EditText editText;

	public RatingDialog(Context context, int theme) {
		this(context,theme,R.layout.custom_dialog);
	}
	
	/**
	 * The content view and style are fixed to public_rating_dialog and R.style.dialog.
	 */
	public RatingDialog(Context context,int theme,int layout){
		super(context,R.style.dialog);
		this.context=context;
		this.setContentView(R.layout.public_rating_dialog);
		initWidget();
	}
	
	/**
	 * findViewById returns null for any id the layout lacks, which is why the button setters check
	 * for null.
	 */
	public void initWidget(){
		titleTv = (TextView) findViewById(R.id.title_message);
		messageTv=(TextView) findViewById(R.id.message);
		firstButton=(Button) findViewById(R.id.three_first);
		secondButton=(Button) findViewById(R.id.three_second);
		thirdButton = (Button) findViewById(R.id.three_third);
		
		editText = (EditText) findViewById(R.id.edit_room_name);
		// ScrollingMovementMethod lets a long message scroll inside its TextView instead of
		// stretching the dialog.
		MovementMethod movementMethod = ScrollingMovementMethod.getInstance();
		messageTv.setMovementMethod(movementMethod);
		messageTv.setVisibility(View.VISIBLE);
	}

	public void setTitle(String title) {
		titleTv.setText(title);
	}
	
	public void setMessage(String message){
		messageTv.setText(message);
	}
	
	public void setMessage(int resId){
		setMessage((String)this.context.getText(resId));
	}
	
	/**
	 * Each button setter makes its button visible, sets the listener and label, and then calls
	 * dismiss(), so calling one while the dialog is showing closes it.
	 */
	public void setNegativeButton(String name,View.OnClickListener onClickListener){
		if(thirdButton != null){
			thirdButton.setVisibility(View.VISIBLE);
			thirdButton.setOnClickListener(onClickListener);
			thirdButton.setText(name);
			this.dismiss();
		}
	}
	
	/**
	 * Resolves the resource text and casts it to String before passing it to the String overload.
	 */
	public void setNegativeButton(int resId,View.OnClickListener onClickListener){
		setNegativeButton((String)this.context.getText(resId),onClickListener);
	}
	
	public void setNeutralButton(String name,View.OnClickListener onClickListener){
		if(secondButton!=null){
			secondButton.setVisibility(View.VISIBLE);
			secondButton.setOnClickListener(onClickListener);
			secondButton.setText(name);
			this.dismiss();
		}
	}
	
	public void setNeutralButton(int resId,View.OnClickListener onClickListener){
		setNeutralButton((String)this.context.getText(resId),onClickListener);
	}
	
	public void setPositiveButton(String name,View.OnClickListener onClickListener){
		if(firstButton!=null){
			firstButton.setVisibility(View.VISIBLE);
			firstButton.setOnClickListener(onClickListener);
			firstButton.setText(name);
			this.dismiss();
		}
	}
	
	public void setPositiveButton(int resId,View.OnClickListener onClickListener){
		setPositiveButton((String)this.context.getText(resId),onClickListener);
	}

	@Override
	public void setTitle(int resId) {
		// toString picks setTitle(String), which sets titleTv; Dialog.setTitle(CharSequence) would
		// set the hidden window title instead.
		setTitle(this.context.getText(resId).toString());
	}

	public EditText getEditText() {
		return editText;
	}

	/**
	 * This only replaces the stored reference and does not put the given view into the layout.
	 */
	public void setEditText(EditText editText) {
		this.editText = editText;
	}
}
