/*
 * Shows a page counter with previous and next buttons, binding its child views by id once it is
 * attached to a window. currentPage is zero-based and maxPage is a count. A click first notifies
 * the optional INavToolBarEvents handler, which can veto the built-in move by returning true from
 * shouldOverride. Otherwise the page moves within bounds and the counter text and button states
 * are redrawn. setCurrentPage and setMaxPage only store values, so callers follow them with
 * RefreshUI.
 */
package com.galrador.android.UIObjects;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.galrador.android.R;

public class NavToolBar extends LinearLayout {

	private TextView txtCurrentStatus;
	private Button btnPrev;
	private Button btnNext;
	private int currentPage=0;
	private int maxPage=1;
	private INavToolBarEvents eventsHandler;
	
	public NavToolBar(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	@Override
	protected void onAttachedToWindow() {
		super.onAttachedToWindow();
		// The three ids must exist in the inflated layout. A missing one leaves a null field that
		// fails when it is first used below.
		setUIBinding();
		btnPrev.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnPreviousClick(v);
			}
		});
		btnNext.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				btnNextClick(v);
			}
		});
		setButtonsStage();
		txtCurrentStatus.setText(getCurrentStatusText());
	}
	
	
	public void RefreshUI(){
		// Posting to the main looper lets RefreshUI be called from any thread. The update runs
		// later, not before this method returns.
		final Handler refresh = new Handler(Looper.getMainLooper());
		refresh.post(new Runnable() {
			@Override
			public void run() {
				// Views are bound in onAttachedToWindow, which shows the page itself; before it
				// there is nothing to refresh.
				if (txtCurrentStatus == null)
					return;
				txtCurrentStatus.setText(getCurrentStatusText());
				setButtonsStage();
			}
		});
		
	}
	
	private void setUIBinding(){
		txtCurrentStatus = (TextView)findViewById(R.id.txtNavToolBarStatus);
		btnPrev =(Button)findViewById(R.id.btnNavToolBarPrev);
		btnNext =(Button)findViewById(R.id.btnNavToolBarNext);
	}
	
	private void setButtonsStage(){
		// Both buttons are disabled for a single page (maxPage 1 with page 0 or 1) or for maxPage
		// 0. With maxPage 3, page 0 enables only next and page 2 enables only prev.
		if((maxPage==1 && currentPage == 0) || (maxPage==1 && currentPage == 1) || (maxPage==0 && currentPage == 0))
		{
			setButtonState(btnPrev,false);
			setButtonState(btnNext,false);
		}
		else if(currentPage==maxPage-1)
		{	
			setButtonState(btnNext,false);
			setButtonState(btnPrev,true);
		}
		else if(currentPage==0)
		{	
			setButtonState(btnPrev,false);
			setButtonState(btnNext,true);
		}
		else
		{
			setButtonState(btnPrev,true);
			setButtonState(btnNext,true);
		}

	}
	
	private void setButtonState(Button button,boolean state){
		button.setEnabled(state);
		if(state){button.setBackgroundResource(R.drawable.next_button);}
		else{button.setBackgroundResource(R.drawable.next_button_disable);}
	}
	
	private CharSequence getCurrentStatusText(){
		// Shows the page one-based: currentPage 2 with maxPage 5 reads 3/5.
		return String.format("%d/%d", currentPage+1,maxPage);
	}
	
	public void btnNextClick(View sender){
		boolean shouldOverride=false;
		if(getEventsHandler()!=null){
			getEventsHandler().btnNextClick();
			shouldOverride=getEventsHandler().shouldOverride();
		}
		// The handler runs before the bounds check, so it is called even on the first or last
		// page.
		if(!shouldOverride && isAllowPaging(false)) { 
			currentPage++; 
			txtCurrentStatus.setText(getCurrentStatusText());
			setButtonsStage();
		}
	}
	
	public void btnPreviousClick(View sender){
		boolean shouldOverride=false;
		if(getEventsHandler()!=null){
			getEventsHandler().btnPreviousClick();
			shouldOverride=getEventsHandler().shouldOverride();
		}
		if(!shouldOverride && isAllowPaging(true)) {
			currentPage--; 	
			 txtCurrentStatus.setText(getCurrentStatusText());
			setButtonsStage();
		}	
	}
	
	private boolean isAllowPaging(Boolean isPrev) {
		//false = next
		//true = prev
		if(isPrev && currentPage == 0) {
			return false;
		}
		if(!isPrev && currentPage == maxPage-1){
			return false;
		}
		return true;
	}
	
	//GETTER & SETTER
	
	public int getCurrentPage()
	{
		return this.currentPage;
	}
	
	/**
	 * No clamping or redraw happens here; values outside 0 to maxPage-1 are stored as given.
	 */
	public void setCurrentPage(int currentPage){
		this.currentPage = currentPage;
	}
	
	public int getMaxPage()
	{
		return this.maxPage;
	}
	
	public void setMaxPage(int maxPage)
	{
		this.maxPage= maxPage;
	}

	public INavToolBarEvents getEventsHandler() {
		return eventsHandler;
	}

	public void setEventsHandler(INavToolBarEvents eventsHandler) {
		this.eventsHandler = eventsHandler;
	}
}
