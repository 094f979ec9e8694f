/*
 * Lets the user edit a set of search options. The options arrive as JSON in the fragment
 * arguments, are shown through button groups and seek bars, are changed in place by their
 * listeners, and are written back as JSON to private shared preferences on save. onCreateView
 * inflates the layout, parses the options and calls bindUI. bindUI looks up the views, attaches
 * the seek-bar listeners, then the button listeners, and then applies the parsed values. The
 * options field is the state that every listener mutates, and in each button group the disabled
 * button marks the current choice.
 */
package com.galrador.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.SeekBar.OnSeekBarChangeListener;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.WS_Enums.EmumFoodHabbit;
import com.EvbeVex.ODatingServices.WS_Enums.EnumProfileGender;
import com.EvbeVex.ODatingServices.WS_Enums.EnumSupportedLang;
import com.google.gson.Gson;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;

/**
 * Holds the widget references that bindUI looks up, together with the options object they edit.
 */
public class QuestionsOptionsActivity extends BaseFragement {
	
	
	/**
	 * Root view inflated in onCreateView; bindUI finds every widget inside it, so it must be set
	 * before bindUI runs.
	 */
	View v;
	
	//buttons
	Button meMan;
	Button meWoman;
	Button btnGenderWoman;
	Button btnGenderMan;
	Button btnGenderDefault;
	
	Button btnEatingVegeterian;
	Button btnEatingVegen;
	Button btnEatingAll;
	Button btnEatingDefault;
	
	
	Button btnLanguageDefault;
	Button btnLanguageHeb;
	Button btnLanguageEng;
	
	Button btnSave;
	
	/**
	 * Lowest age the age seek bars stand for: progress p maps to age MINAGE + p, so progress 8
	 * means 25, while progress 0 means no age limit.
	 */
	public int MINAGE = 17;
	
	//texts
	TextView tvDistance;
	TextView tvFromAge;
	TextView tvToAge;
	
	//seek bars
	SeekBar sbDistance;
	SeekBar sbFromAge;
	SeekBar sbToAge;
	
	/**
	 * Search options being edited; parsed in onCreateView, mutated by every listener and
	 * serialized whole on save.
	 */
	NewSearchInput options;
	
	@Override
	public View onCreateView(final LayoutInflater inflater, final ViewGroup container,
			final Bundle savedInstanceState) {

	
		v = inflater.inflate(R.layout.activity_questions_options, container,
				false);
		
		// The save button writes to shared preferences under this same key, so the JSON stored
		// there has the shape parsed here.
		String optionsStr = getArguments().getString("sharedquestionsoptions");
		
		Gson gson =  new  Gson();
		// Gson builds a new NewSearchInput from the JSON; setDefaults and all listeners read its
		// fields directly, so the string has to parse to an object.
		options = gson.fromJson(optionsStr, NewSearchInput.class);
		bindUI();
		
		
		return v;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Title = getString(R.string.menu_questions);
		analyticName = "/QuestionsOptions";
	}
	
	private void bindUI()
	{
		meMan = (Button) v.findViewById(R.id.optionsRBmeman);
		meWoman = (Button) v.findViewById(R.id.optionsRBmewoman);
		
		btnGenderWoman = (Button) v.findViewById(R.id.optionsRBwantWomen);
		btnGenderMan = (Button) v.findViewById(R.id.optionsRBwantMen);
		btnGenderDefault = (Button) v.findViewById(R.id.optionsRBwantAll);
		
		btnEatingVegeterian = (Button) v.findViewById(R.id.optionsRBFoodVeget);
		btnEatingVegen = (Button) v.findViewById(R.id.optionsRBFoodVegan);
		btnEatingAll = (Button) v.findViewById(R.id.optionsRBFoodALL);
		btnEatingDefault = (Button) v.findViewById(R.id.optionsRBFoodDefault);
		
		btnLanguageDefault = (Button) v.findViewById(R.id.optionsRBLangAll);
		btnLanguageEng = (Button) v.findViewById(R.id.optionsRBLanEng);
		btnLanguageHeb = (Button) v.findViewById(R.id.optionsRBLangHeb);
		
		btnSave = (Button) v.findViewById(R.id.btnSave);
		
		
		//texts
		tvDistance = (TextView) v.findViewById(R.id.optionsDistance);
		tvFromAge = (TextView) v.findViewById(R.id.optionsAgeFrom);
		tvToAge = (TextView) v.findViewById(R.id.optionsAgeTo);
		
		//seek bars
		sbDistance = (SeekBar) v.findViewById(R.id.seekBarDistance);
		sbFromAge = (SeekBar) v.findViewById(R.id.seekBarAgeFrom);
		sbToAge= (SeekBar) v.findViewById(R.id.seekBarAgeTo);
		
		// Order matters: the seek-bar listeners are attached before setDefaults calls setProgress,
		// so whenever that call changes the progress the listeners run and rewrite the labels and
		// option fields from the new progress.
		bindSeekBars();
		
		bindButtons();
		
		setDefaults();
		
	}
	
	/**
	 * Mirrors the parsed options onto the widgets: in each button group the button for the current
	 * value is disabled and the rest enabled, the same state a click on that button produces.
	 */
	private void setDefaults () {
		
		
		
		//language
		switch (options.langType) {
		case Hebrew:
			btnLanguageDefault.setEnabled(true);
			btnLanguageEng.setEnabled(true);
			btnLanguageHeb.setEnabled(false);
			break;
		case English:
			btnLanguageDefault.setEnabled(true);
			btnLanguageEng.setEnabled(false);
			btnLanguageHeb.setEnabled(true);
			break;
		case Default:
			btnLanguageDefault.setEnabled(false);
			btnLanguageEng.setEnabled(true);
			btnLanguageHeb.setEnabled(true);
			break;
		}
		
		//want gender
		switch (options.wantGender) {
		case Man:
			btnGenderDefault.setEnabled(true);
			btnGenderMan.setEnabled(false);
			btnGenderWoman.setEnabled(true);
			break;
		case Woman:
			btnGenderDefault.setEnabled(true);
			btnGenderMan.setEnabled(true);
			btnGenderWoman.setEnabled(false);
			break;
		case Default:
			btnGenderDefault.setEnabled(false);
			btnGenderMan.setEnabled(true);
			btnGenderWoman.setEnabled(true);
			break;
			
		}
		
		//food habbit
		switch (options.foodHabbit) {
		case AllEating:
			btnEatingAll.setEnabled(false);
			btnEatingDefault.setEnabled(true);
			btnEatingVegen.setEnabled(true);
			btnEatingVegeterian.setEnabled(true);
			break;
		case Vegeterian:
			btnEatingAll.setEnabled(true);
			btnEatingDefault.setEnabled(true);
			btnEatingVegen.setEnabled(true);
			btnEatingVegeterian.setEnabled(false);
			break;
		case Vegan:
			btnEatingAll.setEnabled(true);
			btnEatingDefault.setEnabled(true);
			btnEatingVegen.setEnabled(false);
			btnEatingVegeterian.setEnabled(true);
			break;
		// Default and any value not listed above both select the Default food button.
		case Default:
		default:
			btnEatingAll.setEnabled(true);
			btnEatingDefault.setEnabled(false);
			btnEatingVegen.setEnabled(true);
			btnEatingVegeterian.setEnabled(true);
			break;
			
		
		}
		
		//ages and distance; the seek bars hold the offset from MINAGE
		if (options.ageLimitMax > 0 ){
			// For ageLimitMax 30 the label shows 30 and the bar gets progress 13; a value of 0
			// leaves the bar and label as laid out.
			tvToAge.setText(String.valueOf(options.ageLimitMax));
			sbToAge.setProgress(options.ageLimitMax - MINAGE);
		}
		//from age
		if (options.ageLimitMin > 0 ) {
			tvFromAge.setText(String.valueOf(options.ageLimitMin));
			sbFromAge.setProgress(options.ageLimitMin - MINAGE);
		}
		// Distance is shown and set in whole thousands by integer division: 5500 gives label and
		// progress 5, and because the bar listener then stores progress * 1000, options.distance
		// becomes 5000 if the progress changed. Values below 1000 skip this block.
		if (options.distance / 1000 > 0) {
			tvDistance.setText(String.valueOf(options.distance / 1000));
			sbDistance.setProgress(options.distance / 1000);
		}
		
		
	}
	
	/**
	 * Wires the three choice groups and the save button, and copies the current user's gender into
	 * options.gender so it goes into the saved JSON.
	 */
	private void bindButtons () {
	
			options.gender = app.CurrentUser.myGender;
		
			// The user's own gender buttons only display that gender and get no click listeners
			// here; for a gender other than Man or Woman neither button is changed.
			if (app.CurrentUser.myGender == EnumProfileGender.Man) {
				meMan.setEnabled(false);
				meWoman.setEnabled(true);
			} else if  (app.CurrentUser.myGender == EnumProfileGender.Woman) {
				meMan.setEnabled(true);
				meWoman.setEnabled(false);
			}
			
				
			btnGenderDefault.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// v is the clicked button; disabling it marks it as chosen, and enabling its
					// siblings lets the user switch again. Every group below follows this pattern.
					v.setEnabled(false);
					btnGenderMan.setEnabled(true); btnGenderWoman.setEnabled(true);
					options.wantGender = EnumProfileGender.Default;
				}
			});
			
			btnGenderMan.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnGenderDefault.setEnabled(true); btnGenderWoman.setEnabled(true);
					options.wantGender = EnumProfileGender.Man;					
				}
			});
			
			btnGenderWoman.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnGenderDefault.setEnabled(true); btnGenderMan.setEnabled(true);
					options.wantGender = EnumProfileGender.Woman;					
				}
			});
			
			
			// Food group: four buttons, exactly one disabled after any click.
			btnEatingAll.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnEatingDefault.setEnabled(true); btnEatingVegen.setEnabled(true); btnEatingVegeterian.setEnabled(true);
					options.foodHabbit = EmumFoodHabbit.AllEating;					
				}
			});
			
			btnEatingDefault.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnEatingAll.setEnabled(true); btnEatingVegen.setEnabled(true); btnEatingVegeterian.setEnabled(true);
					options.foodHabbit = EmumFoodHabbit.Default;					
				}
			});
			
	
			btnEatingVegen.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnEatingDefault.setEnabled(true); btnEatingAll.setEnabled(true); btnEatingVegeterian.setEnabled(true);
					options.foodHabbit = EmumFoodHabbit.Vegan;					
				}
			});
			
			
			btnEatingVegeterian.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnEatingDefault.setEnabled(true); btnEatingVegen.setEnabled(true); btnEatingAll.setEnabled(true);
					options.foodHabbit = EmumFoodHabbit.Vegeterian;					
				}
			});
			
			// Language group: three buttons with the same one-disabled rule.
			btnLanguageEng.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnLanguageHeb.setEnabled(true); btnLanguageDefault.setEnabled(true);
					options.langType = EnumSupportedLang.English;					
				}
			});
			
			btnLanguageHeb.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnLanguageDefault.setEnabled(true); btnLanguageEng.setEnabled(true);
					options.langType = EnumSupportedLang.Hebrew;					
				}
			});
			
			btnLanguageDefault.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					v.setEnabled(false);
					btnLanguageHeb.setEnabled(true); btnLanguageEng.setEnabled(true);
					options.langType = EnumSupportedLang.Default;					
				}
			});
			
			
			btnSave.setOnClickListener(new OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// commit writes synchronously before the dialog shows and the screen goes
					// back, so the next reader of these preferences sees the new options.
					Utils.AnalyticEvent("SaveQuestionOptions");
					Gson gson =  new  Gson();
					// Serializes the whole options object, including gender, age and distance
					// limits and the group choices.
					String stringSearch = gson.toJson(options, options.getClass());
					
					// The preferences file IS_MAIN is opened in private mode, so only this app
					// reads the stored options.
					SharedPreferences settings = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
					 SharedPreferences.Editor editor = settings.edit();
					 editor.putString("sharedquestionsoptions", stringSearch);
					 editor.commit();
					 
					 NotifyUserHandler.ShowDialogMessage(getString(R.string.alert_save_options_title), getString(R.string.alert_save_options_desc), getActivity());
					 Utils.showPreviousFragement(getActivity());
					
				}

				
			});
	}
	
	
	/**
	 * Each bar listener turns progress into an option value and a label, with progress 0 meaning
	 * no limit, stored as 0 and labelled with the no-limit string. The start and stop tracking
	 * callbacks are empty, so the options change on every progress step, not only when a drag
	 * ends.
	 */
	private void bindSeekBars() {
		
		sbDistance.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if (progress > 0) { 
					tvDistance.setText(String.valueOf(progress));
					// Progress counts thousands: progress 3 stores 3000, the inverse of the
					// division in setDefaults.
					options.distance = (progress * 1000);
				}
				else {
					tvDistance.setText(getString(R.string.options_distance_limit_none));
					options.distance = 0;
				}
				
			}
		});
		
		sbFromAge.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				
				if (progress > 0) { 
					tvFromAge.setText(String.valueOf(MINAGE + progress));
					// With MINAGE 17, progress 8 stores 25.
					options.ageLimitMin =MINAGE + progress;
				}
				else {
					// The age bars reuse the distance no-limit string for their label.
					tvFromAge.setText(getString(R.string.options_distance_limit_none));
					options.ageLimitMin = 0;
				}
				
			}
		});
		
		sbToAge.setOnSeekBarChangeListener(new OnSeekBarChangeListener() {
			
			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
				
				
			}
			
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress,
					boolean fromUser) {
				options.ageLimitMax= progress;
				
				// Whichever branch runs, ageLimitMax ends as MINAGE + progress or 0; for example
				// progress 13 stores 30.
				if (progress > 0) { 
					tvToAge.setText(String.valueOf(MINAGE + progress));
				options.ageLimitMax = MINAGE + progress;
				} else {
					tvToAge.setText(getString(R.string.options_distance_limit_none));
					options.ageLimitMax = 0;
				}
			
			}
		});
	}
	
}
