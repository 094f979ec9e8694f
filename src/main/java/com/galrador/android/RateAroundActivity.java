/*
 * Runs a swipe-style rating screen: it fetches candidate users from the dating service, deals them
 * onto a stack of three reusable cards in a frame, and sends a like or dislike for the top card
 * when the yes or no button is pressed. Search options come from shared preferences; until
 * rate-around options are saved there, the options screen opens first and fetching waits until
 * this page is shown again. Fetched users queue in data, each card holds its user as its view tag,
 * and showed records every id put on a card so later fetches skip it. A reply to a like or dislike
 * that carries a user with a positive id plays a match overlay that can open a message thread,
 * while a repeating timer pulses the user's own photo.
 */
package com.galrador.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfUserEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.VectorUserEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;
import com.google.analytics.tracking.android.Log;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Acts as its own toolbar listener (registered in onCreate), so the first right-hand toolbar
 * button reaches buttonRight1ClickedEvent and opens the options screen.
 */
public class RateAroundActivity extends BaseFragement implements IFrgamentNavBarEvents
{
	/**
	 * Root view inflated in onCreateView; bindUI looks up the buttons from it and the cards from
	 * frame.
	 */
	View v;
	/**
	 * Card stack: one child sits below the cards at index 0, cards are inserted at indexes 1 to 3,
	 * the last child is the top card that slideAnswer takes, and the match overlay is appended
	 * above them all.
	 */
	FrameLayout frame;
	/**
	 * Search criteria sent with each fetch; replaced by setOptionsFromCache whenever a saved copy
	 * in preferences parses to a non-null value.
	 */
	NewSearchInput options;
	ODatingServices service;
	/**
	 * Drives the photo pulse every 2000 ms; replaced by setLoadingAnimation and cancelled in
	 * onDestroyView.
	 */
	private Timer timerLoading;
	private Timer timerMoreResults;
	/**
	 * The user's own photo, which the timer pulses while the screen is up.
	 */
	RoundedImageView imgMe;
	/**
	 * The three card views are reused: a swiped card is refilled and reinserted at the bottom of
	 * the stack instead of inflating a new one.
	 */
	LinearLayout linearResult1;
	LinearLayout linearResult2;
	LinearLayout linearResult3;
	LinearLayout linearButtons;
	ImageButton btnYes;
	ImageButton btnNo;
	/**
	 * Users fetched but not yet on a card, consumed from the front by fillViewResults and
	 * slideAnswer.
	 */
	Vector<UserEntity> data;
	/**
	 * Written and read only by showMatch; slideAnswer declares a local of the same name that hides
	 * this field.
	 */
	float currentX;
	float currentMeX;
	/**
	 * User on the card last swiped, taken from the card's tag and sent with the like or dislike.
	 */
	UserEntity CurrentUser;
	/**
	 * Top card being swiped; the animation end handler in slideAnswer reads it to reset and
	 * recycle the same view.
	 */
	LinearLayout linearCurrent;
	/**
	 * True when no saved rate-around options existed at creation, in which case onCreateView skips
	 * the first fetch.
	 */
	Boolean isFirstTime = false;
	/**
	 * Set true by loadResults before each fetch; while it is false, showing the hidden page again
	 * starts a fetch.
	 */
	Boolean didLoad =false;
	/**
	 * Ids of every user placed on a card, so buildData does not queue them again while this view
	 * lives.
	 */
	Vector<Integer> showed;
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState)
	{
		v = inflater.inflate(R.layout.activity_ratearound, container, false);
		data = new Vector<UserEntity>();
        // Loads options and, with no saved rate-around options, already opens the options screen;
        // the first fetch then waits for onHiddenChanged.
        this.isFirstTime = this.checkFirstTime();
		// Both showed and data start empty with each new view, so users seen by an earlier view
		// can be dealt again.
		showed = new Vector<Integer>();
        // Must come before loadResults: buildData reads the card tags and fillViewResults uses the
        // views that bindUI finds.
        this.bindUI();
        if(!isFirstTime)
        	this.loadResults();
			return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		this.Title = this.getString(R.string.menu_ratearound);
		// Registers this fragment for toolbar clicks, which arrive in buttonRight1ClickedEvent and
		// buttonRight2ClickedEvent.
		this.ToolBarEvents = this;
		// Settings icon on the first right-hand toolbar button, whose click opens the options
		// screen.
		TopImg1Drawable = this.getResources().getDrawable(R.drawable.settings);
		this.analyticName = "/RateAround";
	}
	
	@Override
	public void onDestroyView()
	{
		super.onDestroyView();
		// The timer keeps firing on its own thread after the view is gone unless cancelled here;
		// bindUI creates it during onCreateView, so it exists once a view has been made.
		this.stopLoadingAnimation();
	}
	
	@Override
	public void onHiddenChanged(boolean hidden) 
	{
		super.onHiddenChanged(hidden);
		// Fetches whenever the page is shown again while didLoad is false, which covers coming
		// back from the options screen after first use.
		if(!hidden && !didLoad)
			this.loadResults();
	}
	
	/**
	 * Looks up the cards and buttons, shows the user's own photo, and hides the yes/no buttons
	 * until fillViewResults deals the first cards; it also starts the pulse timer and wires the
	 * buttons.
	 */
	private void bindUI()
	{
		frame = (FrameLayout) v.findViewById(R.id.frameRateAround);
		imgMe = (RoundedImageView) frame.findViewById(R.id.imgUserPhoto);
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(app.CurrentUser.userId,
				app.CurrentUser.photoGuid), imgMe);
		linearResult1 = (LinearLayout) frame.findViewById(R.id.linearUserResult1);
		linearResult2 = (LinearLayout) frame.findViewById(R.id.linearUserResult2);
		linearResult3 = (LinearLayout) frame.findViewById(R.id.linearUserResult3);
		linearButtons = (LinearLayout)v.findViewById(R.id.linearButtons);
		btnYes = (ImageButton)v.findViewById(R.id.action_yes);
		btnNo = (ImageButton)v.findViewById(R.id.action_no);
		linearButtons.setVisibility(View.INVISIBLE);
		
		this.setLoadingAnimation();
		this.setButtonsListeners();
	}
	
	/**
	 * Deals queued users onto cards. A card is filled when it sits in the frame without a user
	 * tag, or when it was detached, in which case it is reinserted at its own index (1, 2 or 3);
	 * an attached, tagged card is left alone. The size branches remove from data at most as many
	 * users as it holds. Example: 2 queued users, cards 1 and 2 empty, card 3 attached and never
	 * filled: cards 1 and 2 get the users and card 3 leaves the frame.
	 */
	private void fillViewResults()
	{
		Log.v("Build Data: "+this.data.size());
		// Shown on every call, including the empty case, which hides them again only when all
		// three cards are out of the frame.
		linearButtons.setVisibility(View.VISIBLE);
		if(this.data != null && this.data.size() > 2)
		{
			if(this.linearResult1.getParent() != null && this.linearResult1.getTag() == null)
			{
				this.fillResultViewWithElement(this.linearResult1, this.data.firstElement());
				this.data.remove(0);	
			}
			else if(this.linearResult1.getParent() == null)
			{
				this.fillResultViewWithElement(this.linearResult1, this.data.firstElement());
				this.data.remove(0);
				this.frame.addView(this.linearResult1,1);
			}
			if(this.linearResult2.getParent() != null && this.linearResult2.getTag() == null)
			{
				this.fillResultViewWithElement(this.linearResult2, this.data.firstElement());
				this.data.remove(0);	
			}
			else if(this.linearResult2.getParent() == null)
			{
				this.fillResultViewWithElement(this.linearResult2, this.data.firstElement());
				this.data.remove(0);
				this.frame.addView(this.linearResult2,2);
			}
			if(this.linearResult3.getParent() != null && this.linearResult3.getTag() == null)
			{
				this.fillResultViewWithElement(this.linearResult3, this.data.firstElement());
				this.data.remove(0);	
			}
			else if(this.linearResult3.getParent() == null)
			{
				this.fillResultViewWithElement(this.linearResult3, this.data.firstElement());
				this.data.remove(0);
				this.frame.addView(this.linearResult3,3);
			}
		}
		else if(this.data != null && this.data.size() == 2)
		{
			if(this.linearResult1.getParent() != null && this.linearResult1.getTag() == null)
			{
				this.fillResultViewWithElement(this.linearResult1, this.data.firstElement());
				this.data.remove(0);	
			}
			else if(this.linearResult1.getParent() == null)
			{
				this.fillResultViewWithElement(this.linearResult1, this.data.firstElement());
				this.data.remove(0);
				this.frame.addView(this.linearResult1,1);
			}
			if(this.linearResult2.getParent() != null && this.linearResult2.getTag() == null)
			{
				this.fillResultViewWithElement(this.linearResult2, this.data.firstElement());
				this.data.remove(0);	
			}
			else if(this.linearResult2.getParent() == null)
			{
				this.fillResultViewWithElement(this.linearResult2, this.data.firstElement());
				this.data.remove(0);
				this.frame.addView(this.linearResult2,2);
			}
			// With only two users, a third card that never received a user leaves the frame
			// instead of showing empty.
			if(this.linearResult3.getTag() == null)
				this.frame.removeView(this.linearResult3);
		}
		else if(this.data != null && this.data.size() == 1)
		{
			if(this.linearResult1.getParent() != null && this.linearResult1.getTag() == null)
			{
				this.fillResultViewWithElement(this.linearResult1, this.data.firstElement());
				this.data.remove(0);	
			}
			else if(this.linearResult1.getParent() == null)
			{
				this.fillResultViewWithElement(this.linearResult1, this.data.firstElement());
				this.data.remove(0);
				this.frame.addView(this.linearResult1,1);
			}
			// With one user, cards 2 and 3 that never received a user leave the frame the same
			// way.
			if(this.linearResult2.getTag() == null)
				this.frame.removeView(this.linearResult2);
			if(this.linearResult3.getTag() == null)
				this.frame.removeView(this.linearResult3);
		}
		else
		{
			// No users queued: counts cards already out of the frame and hides them; attached
			// cards keep the user they show.
			int detachedCards = 0;
			if(this.linearResult1.getParent() == null)
			{
				detachedCards+=1;
				this.linearResult1.setVisibility(View.GONE);
			}
			if(this.linearResult2.getParent() == null)
			{
				detachedCards+=1;
				this.linearResult2.setVisibility(View.GONE);
			}
			if(this.linearResult3.getParent() == null)
			{
				detachedCards+=1;
				this.linearResult3.setVisibility(View.GONE);
			}
			// With no card left there is nothing to rate.
			if(detachedCards == 3)
				this.linearButtons.setVisibility(View.INVISIBLE);
		}
	}
	
	/**
	 * Binds one user to a card: the tag records the user for slideAnswer and buildData, the id
	 * goes into showed, and the photo, gender icon, name and distance are set. Does nothing for a
	 * null user or for a view without the photo image; the parameter v hides the root-view field.
	 */
	private void fillResultViewWithElement(LinearLayout v,final UserEntity user)
	{
		if(user != null)
		{
			ImageView imgRes = (ImageView)v.findViewById(R.id.imgUserResult) ;
			
			if(imgRes != null)
			{
				TextView tvDistance = (TextView) v.findViewById(R.id.tvDistance);
				TextView tvDistanceText = (TextView) v.findViewById(R.id.tvDistanceTxt);
				TextView tvName = (TextView) v.findViewById(R.id.tvNameAge);
				ImageView imgGender = (ImageView) v.findViewById(R.id.imgGender);
				v.setTag(user);	
				this.showed.add(user.userId);
				Log.v("show:"+user.userId);
				ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(user.userId,
						user.photoGuid), imgRes);
				imgGender.setImageDrawable(Utils.getGenderResource(user,this.getActivity()));
				tvName.setText(Utils.getUserTitle(user,this.getActivity()));
				String disStr = Utils.GetDistanceNumber(user.distance,getActivity());
				tvDistance.setText(disStr);
				// When the distance helper's result equals the no-location string, the number is
				// hidden and the unit label carries that text instead of a unit.
				if(disStr.equals(getActivity().getString(R.string.no_location)))
				{
					tvDistance.setVisibility(View.GONE);
					tvDistanceText.setText(getActivity().getString(R.string.no_location));
				}
				else
				{
					tvDistance.setVisibility(View.VISIBLE);
					tvDistanceText.setText(Utils.GetDistanceType(user.distance,getActivity()));
				}
					
				v.setVisibility(View.VISIBLE);
				v.setOnLongClickListener(new View.OnLongClickListener() {
					
					@Override
					public boolean onLongClick(View v) 
					{
						Utils.openProfileActivityWithUserId(getActivity(), user.userId);
						// Returning false leaves the long press unconsumed.
						return false;
					}
				});
			}
		}
	}
	
	/**
	 * Stops future timer runs; messages already posted to the handler are still delivered.
	 */
	private void stopLoadingAnimation()
	{
		this.timerLoading.cancel();
	}
	
	/**
	 * Every 2000 ms, starting at once, the timer thread posts to a handler that shrinks the photo
	 * to 0.7 while raising alpha to 1 over 1000 ms, then restores scale 1.0 and alpha 0.5 over
	 * another 1000 ms, so one cycle fills the period.
	 */
	private void setLoadingAnimation()
	{
		// a cancelled Timer cannot be rescheduled, so always start a fresh one
		if(this.timerLoading != null)
			this.timerLoading.cancel();
		this.timerLoading = new Timer();
		
		this.timerLoading.scheduleAtFixedRate(new TimerTask() {
     		
            @Override
            public void run() 
            {
               // The task runs on the timer's background thread, so it only posts a message; views
               // are touched in the handler.
               updateUI.sendEmptyMessage(0);
            }
            
            // pulses the user's own photo on the UI thread
            private Handler updateUI = new Handler(){
                 // The handler is a field of the task, so it is created on the thread calling
                 // setLoadingAnimation (bindUI, on the main thread) and delivers messages there.
                 @Override
              public void dispatchMessage(Message msg) {
                  super.dispatchMessage(msg);
                  ObjectAnimator scaleXAnimation, scaleYAnimation, alphaAnimation;
      			// Below Honeycomb views lack scale and alpha properties, so the animators target
      			// an AnimatorProxy wrapper instead of the view itself.
      			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
      			{
      				scaleXAnimation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleX", 0.7f);
      				scaleYAnimation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleY", 0.7f);
      				alphaAnimation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "alpha", 1f);
      			}
      			else 
      			{
      				scaleXAnimation = ObjectAnimator.ofFloat(imgMe, "scaleX", 0.7f);
      				scaleYAnimation = ObjectAnimator.ofFloat(imgMe, "scaleY", 0.7f);
      				alphaAnimation = ObjectAnimator.ofFloat(imgMe, "alpha", 1f);
      			}
      			scaleXAnimation.setDuration(1000);
      			scaleYAnimation.setDuration(1000);
      			alphaAnimation.setDuration(1000);
      			final AnimatorSet scaleDown = new AnimatorSet();
      			scaleDown.play(scaleXAnimation).with(scaleYAnimation).with(alphaAnimation);
      			scaleDown.addListener(new Animator.AnimatorListener() 
      			{
      				
      				@Override
      				public void onAnimationStart(Animator animation) 
      				{
      					
      				}
      				
      				@Override
      				public void onAnimationRepeat(Animator animation) 
      				{
      					
      				}
      				
      				@Override
      				public void onAnimationEnd(Animator animation) 
      				{
      					// Second half of the pulse, started only when the shrink ends, so the two
      					// halves never overlap.
      					ObjectAnimator scaleXBack, scaleYBack, alphaBack;
      					if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
              			{
              				scaleXBack = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleX", 1.0f);
              				scaleYBack = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleY", 1.0f);
              				alphaBack = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "alpha", 0.5f);
              			}
              			else 
              			{
              				scaleXBack = ObjectAnimator.ofFloat(imgMe, "scaleX", 1.0f);
              				scaleYBack = ObjectAnimator.ofFloat(imgMe, "scaleY", 1.0f);
              				alphaBack = ObjectAnimator.ofFloat(imgMe, "alpha", 0.5f);
              			}
      					
      					scaleXBack.setDuration(1000);
      	      			scaleYBack.setDuration(1000);
      	      			alphaBack.setDuration(1000);
      	      			final AnimatorSet scaleUp = new AnimatorSet();
      	      			scaleUp.play(scaleXBack).with(scaleYBack).with(alphaBack);
      	      			scaleUp.start();
      					
      				}
      				
      				@Override
      				public void onAnimationCancel(Animator animation) 
      				{
      					
      				}
      			});
      			scaleDown.start();
                 
              }};
          }, 0, 2000);
	}
	
	/**
	 * Queues fetched users, skipping any already shown and any now on a card (card ids come from
	 * tags, 0 for a card with no user), then deals cards. A non-empty queue gets new users
	 * appended and skips ones data.contains finds; an empty or null queue is rebuilt. Example:
	 * cards show ids 5 and 7, card 3 empty, fetch returns 5, 9 and 12 with 12 in showed: only 9 is
	 * queued.
	 */
	private void buildData(VectorUserEntity containerData)
	{
		
		if(this.data != null && this.data.size() > 0)
		{
			for(UserEntity userEntity : containerData)
			{
				if(!this.data.contains(userEntity) && !this.showed.contains(userEntity.userId))
				{
					UserEntity user1 = (UserEntity) this.linearResult1.getTag();
					UserEntity user2 = (UserEntity) this.linearResult2.getTag();
					UserEntity user3 = (UserEntity) this.linearResult3.getTag();
					int userid1 = user1!=null?user1.userId:0;
					int userid2 = user2!=null?user2.userId:0;
					int userid3 = user3!=null?user3.userId:0;
					if(userEntity.userId !=userid1 && 
							userEntity.userId !=userid2 && userEntity.userId != userid3)
						this.data.add(userEntity);
				}
			}
		}
		else
		{
			this.data = new Vector<UserEntity>();
			for(UserEntity userEntity : containerData)
			{
				UserEntity user1 = (UserEntity) this.linearResult1.getTag();
				UserEntity user2 = (UserEntity) this.linearResult2.getTag();
				UserEntity user3 = (UserEntity) this.linearResult3.getTag();
				
				int userid1 = user1!=null?user1.userId:0;
				int userid2 = user2!=null?user2.userId:0;
				int userid3 = user3!=null?user3.userId:0;
				
				if(userEntity.userId !=userid1 && 
						userEntity.userId !=userid2 && userEntity.userId != userid3)
				{
					if(!showed.contains(userEntity.userId))
					{
						Log.v("add:"+userEntity.userId);
						this.data.add(userEntity);
					}
					
				}
			}
		}
		this.fillViewResults();
	}
	
	private void setButtonsListeners()
	{
		this.btnYes.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				// Yes and no share slideAnswer; only the direction of travel and the reported
				// answer differ.
				slideAnswer(true);
			}
		});
		
		this.btnNo.setOnClickListener(new View.OnClickListener() 
		{
			
			@Override
			public void onClick(View v) 
			{
				slideAnswer(false);
			}
		});
	}
	
	/**
	 * Reports the answer for the top card, flies it off in 500 ms, then recycles it. The top card
	 * is the frame's last child and its tag supplies the user sent to AddMatchingLike. Both
	 * buttons stay disabled until the flight ends, so a second press cannot take a card
	 * mid-flight.
	 */
	private void slideAnswer(Boolean isLike)
	{
		if(isLike)
			Utils.AnalyticEvent("MatchLike");
		else
			Utils.AnalyticEvent("MatchDisLike");
		this.linearCurrent = (LinearLayout) frame.getChildAt(frame.getChildCount() - 1);
		if(linearCurrent != null)
		{
			this.CurrentUser = (UserEntity) linearCurrent.getTag();
			this.AddMatchingLike(this.CurrentUser, isLike);
			// Offset is left plus right, which moves the left edge past the old right edge: a card
			// at left 20 and right 300 moves 320 px, right for a like and -320 for a dislike.
			float currentX = linearCurrent.getLeft() + linearCurrent.getRight();
			if(!isLike)
				currentX = -currentX;
			// Tilt of 30 degrees toward the travel direction; only the Honeycomb path applies it,
			// the proxy path animates alpha and translation alone.
			float currentAngle = isLike == false ? -30:30;
			
			btnNo.setEnabled(false);
			btnYes.setEnabled(false);
			AnimatorSet set = new AnimatorSet();
			linearCurrent.bringToFront();
			set.setDuration(0).start();
			if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
			{
				set.playTogether(ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearCurrent),"alpha",1.0f),
						ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearCurrent),"translationX",currentX));
			}
			else
			{
				set.playTogether(ObjectAnimator.ofFloat(linearCurrent,"alpha",1.0f),
						ObjectAnimator.ofFloat(linearCurrent,"translationX",currentX),
						ObjectAnimator.ofFloat(linearCurrent, "rotation", currentAngle));
			}
			
			set.addListener(new Animator.AnimatorListener() 
			{
				
				@Override
				public void onAnimationStart(Animator animation) {
					
				}
				
				@Override
				public void onAnimationRepeat(Animator animation) {
					
				}
				
				@Override
				public void onAnimationEnd(Animator animation) 
				{
					
					// Translation and rotation are reset instantly so the view can come back as an
					// upright card at its normal place.
					ObjectAnimator resetTranslation;
					if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					{
						resetTranslation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearCurrent),"translationX",0f);
					}				
					else
					{
						resetTranslation = ObjectAnimator.ofFloat(linearCurrent,"translationX",0f);
						ObjectAnimator	resetRotation = ObjectAnimator.ofFloat(linearCurrent,"rotation",0f);
						resetRotation.setDuration(0);
						resetRotation.start();
					}
					
					resetTranslation.setDuration(0);
					resetTranslation.start();
					// recycle the swiped card at the bottom of the stack with the next user
					frame.removeView(linearCurrent);
					btnNo.setEnabled(true);
					btnYes.setEnabled(true);
					// With users queued the card is refilled and put back at index 1, just above
					// the frame's first child; otherwise it stays detached and a new fetch starts,
					// whose result fillViewResults reinserts.
					if(!data.isEmpty())
					{
						fillResultViewWithElement(linearCurrent,data.firstElement());
						data.remove(0);
						frame.addView(linearCurrent,1);
					}
					else
						loadResults();
					// A single remaining child means no card is left in the frame, so the buttons
					// are hidden.
					if(frame.getChildCount() == 1)
						linearButtons.setVisibility(View.INVISIBLE);
				}
				
				@Override
				public void onAnimationCancel(Animator animation) 
				{
					
				}
			});
			set.setDuration(500).start();
			
		}
	}
	
	
	

	/**
	 * Calls GetOptionalMatches with the current options on a background thread and hands a
	 * non-empty list to buildData. An offline device, failed call or empty list schedules another
	 * attempt 30000 ms later via a handler made in onPostExecute on the main thread.
	 */
	private void loadResults()
	{
		new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfUserEntity>() {
			@Override
    		protected void onPreExecute() 
			{
    			super.onPreExecute();
    			// Marked before the request so onHiddenChanged does not start a second fetch while
    			// this one runs.
    			didLoad = true;
    		}
    		
    		@Override
    		protected ODResponseOfPagedDataResponseOfUserEntity doInBackground(String... params) {
    			
    			ODResponseOfPagedDataResponseOfUserEntity result = null;
    			if(NetworkHandler.isOnline(RateAroundActivity.this.getActivity()))	 
    			{
    				// Reloads options from preferences right before the request so the latest
    				// saved options are used; this runs on the worker thread.
    				RateAroundActivity.this.setOptionsFromCache();
    				result = app.service.GetOptionalMatches(app.appCredentials, app.userCredentials,0, options);
    			}
    			return result;
    		}
    		
    		@Override
    		protected void onPostExecute(ODResponseOfPagedDataResponseOfUserEntity result) 
    		{
    			super.onPostExecute(result);
    			// Each check guards the next field access, so a null reply, failure flag, missing
    			// page or empty list all fall to the retry branch.
    			if(result != null && result.isSuccess && result.data != null && result.data.containerData != null && result.data.containerData.size() > 0)
    			{
    				if(timerMoreResults !=null)
    					timerMoreResults.cancel();
    				buildData(result.data.containerData);
    			}
    			else
    			{
    				// nothing received, try again later
    				Handler handler = new Handler();
    				// The retry calls loadResults again, which repeats the same checks, so
    				// attempts continue every 30 seconds while nothing comes back.
    				handler.postDelayed(new Runnable() {
						
						@Override
						public void run() 
						{
							loadResults();
						}
					}, 30000);
    			}
    		}
		}.execute();
	}
	
	/**
	 * Sends the like or dislike for one user in the background when online; a successful reply
	 * whose user has a positive id starts the match overlay. Offline or failed calls are not
	 * retried.
	 */
	private void AddMatchingLike(final UserEntity ue,final Boolean isLike)
	{
		new AsyncTask<String, Void, ODResponseOfUserEntity>() {
			@Override
    		protected void onPreExecute() 
			{
    			super.onPreExecute();
    		}
    		
    		@Override
    		protected ODResponseOfUserEntity doInBackground(String... params) {
    			
    			ODResponseOfUserEntity result = null;
    			if(NetworkHandler.isOnline(RateAroundActivity.this.getActivity()))	
    				result = app.service.AddUserMatchingLike(app.appCredentials, app.userCredentials,ue.userId,isLike);
    			return result;
    		}
    		
    		@Override
    		protected void onPostExecute(ODResponseOfUserEntity result) 
    		{
    			super.onPostExecute(result);
    			if(result != null && result.isSuccess && result.data != null && result.data.userId > 0)
    			{
    				showMatch(result.data);
    			}
    			
    		}
		}.execute();
	}
	
	/**
	 * Overlays a match panel showing both photos and names, with buttons to message the match or
	 * keep playing; the yes/no buttons are hidden until hideMatch brings them back. The panel is
	 * made transparent instantly and both photos moved 500 px out to the sides, then the panel
	 * fades in over 1000 ms and the photos slide back over another 1000 ms.
	 */
	private void showMatch(final UserEntity match)
	{
		this.btnYes.setVisibility(View.GONE);
		this.btnNo.setVisibility(View.GONE);
		LayoutInflater inflater = (LayoutInflater)this.getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);  
		final LinearLayout layout = (LinearLayout)inflater.inflate(R.layout.layout_actions_match, null);
		final LinearLayout linearMeMatch = (LinearLayout)layout.findViewById(R.id.linearMeMatch);
		final LinearLayout linearMatch = (LinearLayout)layout.findViewById(R.id.linearMatch);
		
		RoundedImageView imgMeMatch = (RoundedImageView)layout.findViewById(R.id.btnMatchMeImg);
		RoundedImageView imgMatch = (RoundedImageView)layout.findViewById(R.id.btnMatchImg);
		TextView tvMatchMeName = (TextView)layout.findViewById(R.id.tvMatchMeName);
		TextView tvMatchName = (TextView)layout.findViewById(R.id.tvMatchName);
		Button btnMsg = (Button)layout.findViewById(R.id.btnMsg);
		Button btnKeepPlaying = (Button)layout.findViewById(R.id.btnKeepPlaying);
		
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(app.CurrentUser.userId,
				app.CurrentUser.photoGuid), imgMeMatch);
		ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(match.userId,
				match.photoGuid), imgMatch);
		tvMatchMeName.setText(app.CurrentUser.firstName);
		tvMatchName.setText(Utils.getUserTitleAge(match,this.getActivity()));
		
		btnMsg.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideMatch(true,match,layout,linearMeMatch,linearMatch);
			}
		});
		
		btnKeepPlaying.setOnClickListener(new View.OnClickListener() 
		{
			@Override
			public void onClick(View v) 
			{
				hideMatch(false,match,layout,linearMeMatch,linearMatch);
			}
		});
		
		// Added as the last child, it draws over the cards and is what slideAnswer would take as
		// the top card while it stays; the yes/no buttons stay hidden until hideMatch removes it.
		frame.addView(layout, frame.getChildCount());
		AnimatorSet set = new AnimatorSet();
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			set.playTogether(ObjectAnimator.ofFloat(AnimatorProxy.wrap(layout),"alpha",0.0f),
					ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch),"alpha",0f),
					ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch),"alpha",0.0f));
		}
		else
		{
			set.playTogether(ObjectAnimator.ofFloat(layout,"alpha",0.0f),
					ObjectAnimator.ofFloat(linearMeMatch,"alpha",0f),
					ObjectAnimator.ofFloat(linearMatch,"alpha",0.0f));
		}
		
		set.addListener(new Animator.AnimatorListener() 
		{
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				layout.setVisibility(View.VISIBLE);
				linearMeMatch.setVisibility(View.VISIBLE);
				linearMatch.setVisibility(View.VISIBLE);
				
				// move both photos off to the sides before sliding them in
				currentMeX = -500f;
				currentX = 500f;
				AnimatorSet set = new AnimatorSet();
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					set.playTogether(ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch),"translationX",currentMeX),
							ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch),"translationX",currentX),
							ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch),"alpha",1f),
							ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch),"alpha",1f));
				}
				else
				{
					set.playTogether(ObjectAnimator.ofFloat(linearMeMatch,"translationX",currentMeX),
							ObjectAnimator.ofFloat(linearMatch,"translationX",currentX),
							ObjectAnimator.ofFloat(linearMeMatch,"alpha",1f),
							ObjectAnimator.ofFloat(linearMatch,"alpha",1f));
				}
				set.setDuration(0).start();
				
			}
			
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		// Zero duration, so the panel and photos start transparent before the fade-in below.
		set.setDuration(0).start();
		
		ObjectAnimator animationLayout;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			animationLayout = ObjectAnimator.ofFloat(AnimatorProxy.wrap(layout),"alpha",1.0f);
		}
		else
		{
			animationLayout = ObjectAnimator.ofFloat(layout,"alpha",1.0f);
		}
		
		animationLayout.addListener(new Animator.AnimatorListener() 
		{
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				AnimatorSet set3 = new AnimatorSet();
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
				{
					set3.playTogether(ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch),"translationX",0f),
							ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch),"translationX",0f));
				}				
				else
				{
					set3.playTogether(ObjectAnimator.ofFloat(linearMeMatch,"translationX",0f),
							ObjectAnimator.ofFloat(linearMatch,"translationX",0f));
				}
				set3.setDuration(1000).start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		// Fade-in of the whole panel; its end starts the photos sliding back to translation 0.
		animationLayout.setDuration(1000).start();
		
	}
	
	/**
	 * Reverses the overlay: the photos slide out 500 px to each side and fade to half alpha over
	 * 1000 ms, then the panel fades out over 700 ms, after which the buttons return, the panel
	 * leaves the frame and, for the message button, the thread with the matched user opens.
	 */
	private void hideMatch(Boolean openMessage,UserEntity user,LinearLayout layout,LinearLayout linearMeMatch,LinearLayout linearMatch)
	{
		AnimatorSet set = new AnimatorSet();
		float currentMeX = -500f;
		float currentX = 500f;
		if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
		{
			set.playTogether(ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch),"translationX",currentMeX),
					ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch),"translationX",currentX),
					ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch),"alpha",0.5f),
					ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch),"alpha",0.5f));
		}
		else
		{
			set.playTogether(ObjectAnimator.ofFloat(linearMeMatch,"translationX",currentMeX),
					ObjectAnimator.ofFloat(linearMatch,"translationX",currentX),
					ObjectAnimator.ofFloat(linearMeMatch,"alpha",0.5f),
					ObjectAnimator.ofFloat(linearMatch,"alpha",0.5f));
		}
		
		set.addListener(new Animator.AnimatorListener() 
		{
			
			@Override
			public void onAnimationStart(Animator animation) {
				
			}
			
			@Override
			public void onAnimationRepeat(Animator animation) {
				
			}
			
			@Override
			public void onAnimationEnd(Animator animation) 
			{
				Animator anim;
				if(android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB)
					anim = ObjectAnimator.ofFloat(AnimatorProxy.wrap(layout),"alpha",0.0f);
				else
					anim = ObjectAnimator.ofFloat(layout,"alpha",0.0f);
				
				anim.addListener(new Animator.AnimatorListener() 
				{
					
					@Override
					public void onAnimationStart(Animator animation) {
						
					}
					
					@Override
					public void onAnimationRepeat(Animator animation) {
						
					}
					
					@Override
					public void onAnimationEnd(Animator animation) 
					{
						btnYes.setEnabled(true);
						btnNo.setEnabled(true);
						btnYes.setVisibility(View.VISIBLE);
						btnNo.setVisibility(View.VISIBLE);
						frame.removeView(layout);
						// Opened only after the panel is removed, so the overlay is gone from the
						// frame when this page is hidden.
						if(openMessage)
							openMessageThread(user);
					}
					
					@Override
					public void onAnimationCancel(Animator animation) {
						
					}
				});
				anim.setDuration(700).start();
			}
			
			@Override
			public void onAnimationCancel(Animator animation) {
				
			}
		});
		set.setDuration(1000).start();
	}
	
	/**
	 * Shows a message thread with the matched user, tagged per user (id 42 gives fragthread42); an
	 * existing fragment with that tag is removed first so a new one with fresh arguments replaces
	 * it. The current fragment is hidden and the transaction joins the back stack so back
	 * navigation can return here.
	 */
	private void openMessageThread(UserEntity match)
	{
		String fragId = "fragthread" + match.userId;
		FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager	.beginTransaction();
		ThreadActivity fragment;
		fragment = (ThreadActivity) fragmentManager.findFragmentByTag(fragId);	
		fragmentTransaction.hide(this.app.activeFragement);
		if(fragment != null)
		{
			fragmentTransaction.remove(fragment);
			
		}
		fragment = new ThreadActivity();
		Bundle args = new Bundle();
		// Passes the other user's id under index, a refresh flag of 1 and the first name.
		args.putInt("index", match.userId);
		args.putInt("refresh", 1);
		args.putString("name", match.firstName);
		
		fragment.setArguments(args);
		fragmentTransaction.add(R.id.fragment_container, fragment,fragId);
		fragmentTransaction.addToBackStack(fragId);
		Utils.addToNavigationStack(fragment,this.getActivity());
		fragmentTransaction.commit();
		// Recorded as the active fragment, which openOptions and openMessageThread hide on the
		// next navigation.
		this.app.activeFragement = fragment;
		this.app.CurrentPage = 0;
	}
	
	/**
	 * Decides where options come from and whether the first fetch waits. Saved rate-around options
	 * (JSON under shareratearoundoptions) are parsed and it returns false. Otherwise options start
	 * from the saved general search (SEARCH_INPUT_NEW_5) or, without one, from defaults;
	 * wantGender becomes the opposite of the user's gender (Default when neither Man nor Woman),
	 * the options screen opens and it returns true.
	 */
	private Boolean checkFirstTime()
	{
			Boolean isFirstTime = true;
			SharedPreferences settings = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
				Gson gson = new Gson();
				String searchString = settings.getString("SEARCH_INPUT_NEW_5", ""); 
				String savedOptions = settings.getString("shareratearoundoptions", "");
				if(Utils.IsNullOrEmptyString(savedOptions))
				{
					if(Utils.IsNullOrEmptyString(searchString))
					{
						options = new NewSearchInput();
						options.ageLimitMax = 0;
						options.ageLimitMin = 0;
						options.distance = 0;
						options.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
						options.wantGender = WS_Enums.EnumProfileGender.Default;
						options.langType = WS_Enums.EnumSupportedLang.Default;
						options.name = "";
						options.region = WS_Enums.EnumProfileRegion.Default;
						options.regionType = WS_Enums.EnumRegionType.Default;
						options.relation = WS_Enums.EnumProfileRelation.Default;
						options.searchType = WS_Enums.EnumSearchType.JoinLately;
						options.showOnline = false;
						options.status = WS_Enums.EnumProfileStatus.Default;
						options.userId = 0;
						options.gender = app.CurrentUser.myGender;
						// This local hides the app reference used on the line above for the rest
						// of the block.
						OneDateApplication app = ((OneDateApplication)getActivity().getApplicationContext());
						if(app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Man)
							options.wantGender = WS_Enums.EnumProfileGender.Woman;
						else if(app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Woman)
							options.wantGender = WS_Enums.EnumProfileGender.Man;
						else
							options.wantGender = WS_Enums.EnumProfileGender.Default;
						openOptions();
					}
					else
					{
						// Only wantGender is overridden; the rest of the saved general search is
						// kept as the starting options.
						options = gson.fromJson(searchString, NewSearchInput.class);
						if(this.app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Man)
							options.wantGender = WS_Enums.EnumProfileGender.Woman;
						else if(this.app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Woman)
							options.wantGender = WS_Enums.EnumProfileGender.Man;
						else
							options.wantGender = WS_Enums.EnumProfileGender.Default;
						openOptions();
					}
				}
				else
				{
					options = gson.fromJson(savedOptions, NewSearchInput.class);
					isFirstTime = false;
				}
		return isFirstTime;
	}
	
	/**
	 * Opens the options screen with the current options as JSON under shareratearoundoptions, the
	 * same key checkFirstTime and setOptionsFromCache read from preferences. The active fragment
	 * is hidden rather than removed, so its state stays and onHiddenChanged can fire when it is
	 * shown again; any earlier options fragment is removed first.
	 */
	private void openOptions()
	{
		Gson gson = new Gson();
    	String stringSearch= gson.toJson(options,options.getClass());
    	FragmentManager fragmentManager = this.getActivity().getSupportFragmentManager();
		FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
		OneDateApplication app = (OneDateApplication) this.getActivity().getApplication();
		fragmentTransaction.hide(app.activeFragement);
		String fragId = String.format("RateAroundOptions");
		RateAroundOptionsActivity fragment = (RateAroundOptionsActivity)fragmentManager.findFragmentByTag(fragId);
		if(fragment != null)
			fragmentTransaction.remove(fragment);
		fragment = new RateAroundOptionsActivity();
		
		Bundle b = new Bundle();
		b.putString("shareratearoundoptions", stringSearch);
		fragment.setArguments(b);
		
		fragmentTransaction.add(R.id.fragment_container, fragment,fragId);
		fragmentTransaction.addToBackStack(fragId);
		fragmentTransaction.commit();
		app.activeFragement = fragment;
		app.CurrentPage = 0;
		Utils.addToNavigationStack(fragment,this.getActivity());
	}
	
	@Override
	public void buttonRight1ClickedEvent() {
		// Refreshes options from preferences before opening, so the screen starts from the latest
		// saved choice rather than the in-memory copy.
		this.setOptionsFromCache();
		this.openOptions();
	}

	/**
	 * The second toolbar button has no action on this screen.
	 */
	@Override
	public void buttonRight2ClickedEvent() {
		
	}
	
	/**
	 * Keeps the current options when nothing is saved or the JSON parses to null; called from the
	 * fetch's worker thread and from the toolbar handler.
	 */
	private void setOptionsFromCache()
	{
		Gson gson = new Gson();
		SharedPreferences settings = this.getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
		String stringSearch = settings.getString("shareratearoundoptions", "");
		if(!Utils.IsNullOrEmptyString(stringSearch))
		{	
			NewSearchInput fromCache = gson.fromJson(stringSearch, NewSearchInput.class);
			if(fromCache != null)
				options = fromCache;
		}
	}
}
