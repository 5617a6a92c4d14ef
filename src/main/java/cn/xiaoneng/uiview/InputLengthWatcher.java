/*
 * Limits a message input to 400 characters and swaps the send and plus buttons depending on
 * whether the input is empty. onTextChanged records the latest text, and afterTextChanged then
 * checks it.
 */
package cn.xiaoneng.uiview;

import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.widget.Toast;

import cn.xiaoneng.R;

class InputLengthWatcher implements TextWatcher 
{
    private CharSequence lastText;
    
    final FaceRelativeLayout owner;
    
    InputLengthWatcher(FaceRelativeLayout layout)
    {
    	owner = layout;
    }
	
	@Override
	public void afterTextChanged(Editable editable)
	{
		// When the text is over the limit, warn the user, keep the first 400 characters and clamp
		// the cursor. For example, 405 characters with the cursor at 405 become 400 characters
		// with the cursor at 400.
		if(lastText.length() > 400)
		{
			Toast.makeText(owner.getContext(), owner.context.getResources().getString(R.string.xn_inputtext_size), Toast.LENGTH_SHORT).show();
			int selEndIndex = Selection.getSelectionEnd(editable); 
	        String text = editable.toString(); 
	        String newStr=text.substring(0,400); 
	        
	        owner.messageInput.setText(newStr);
	        // Re-read the field so that the cursor clamp and the button check below both use the
	        // truncated text.
	        editable = owner.messageInput.getText(); 
	        int newLen = editable.length(); 
	        if(selEndIndex > newLen)
	        { 
	            selEndIndex = editable.length(); 
	        } 
	        Selection.setSelection(editable, selEndIndex); 
		}
		
		if(editable.length() != 0)
		{
			owner.sendButton.setVisibility(android.view.View.VISIBLE);
			owner.plusButton.setVisibility(android.view.View.INVISIBLE);
		}
		else
		{ 
			owner.sendButton.setVisibility(android.view.View.INVISIBLE);
			owner.plusButton.setVisibility(android.view.View.VISIBLE); 
		}
	}

	@Override
	public void beforeTextChanged(CharSequence s, int start, int count,int after)
	{
	}

	@Override
	public void onTextChanged(CharSequence s, int start, int before, int count)
	{
		lastText = s;
	}

}
