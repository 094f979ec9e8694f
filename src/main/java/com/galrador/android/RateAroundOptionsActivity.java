/*
 * Edits a NewSearchInput (wanted gender, food habit, age range and distance) that arrives as JSON
 * in the fragment arguments, and saves it back as JSON in shared preferences. onCreateView
 * deserializes the object into the options field, then bindUI looks up the views, attaches the
 * seek bar and button listeners, and only then calls setDefaults to show the loaded values. Every
 * listener writes straight into the one shared options object, and nothing is persisted until the
 * Save button serializes it. Saving then shows a confirmation dialog and returns to the previous
 * fragment.
 */
package com.galrador.android;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.google.gson.Gson;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;

public class RateAroundOptionsActivity extends BaseFragement {

    /**
     * Root view inflated in onCreateView; every findViewById in bindUI searches inside it, so it
     * must be set before bindUI runs.
     */
    View v;

    /**
     * Shared state for the whole screen: loaded from the arguments, changed in place by each
     * listener, and written out as a whole on Save.
     */
    NewSearchInput options;

    Button btnSave;

    Button meMan;
    Button meWoman;

    Button btnGenderWoman;
    Button btnGenderMan;
    Button btnGenderDefault;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        this.v = inflater.inflate(R.layout.activity_rate_around_options, container, false);

        // The argument key is the same key Save uses in shared preferences, so the caller can pass
        // the JSON it stored earlier.
        String optionsJson = this.getArguments().getString("shareratearoundoptions");
        Gson gson = new Gson();
        options = gson.fromJson(optionsJson, NewSearchInput.class);

        // Needs options to be set already, because bindButtons and setDefaults read and write its
        // fields.
        bindUI();
        return this.v;
    }


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title and analyticName are fields inherited from BaseFragement; they are set here in
        // onCreate, before the view is created.
        Title = getString(R.string.menu_ratearound);
        analyticName = "/RateAroundOptions";
    }

    Button btnEatingAll;
    Button btnEatingDefault;
    Button btnEatingVegen;
    Button btnEatingVegeterian;

    SeekBar sbDistance;
    SeekBar sbFromAge;
    SeekBar sbToAge;

    TextView tvDistance;
    TextView tvFromAge;
    TextView tvToAge;

    private void bindUI(){
        meMan = (Button) this.v.findViewById(R.id.optionsRBmeman);
        meWoman = (Button) this.v.findViewById(R.id.optionsRBmewoman);

        btnGenderWoman = (Button) this.v.findViewById(R.id.optionsRBwantWomen);
        btnGenderMan = (Button) this.v.findViewById(R.id.optionsRBwantMen);
        btnGenderDefault = (Button) this.v.findViewById(R.id.optionsRBwantAll);

        btnEatingVegeterian = (Button) this.v.findViewById(R.id.optionsRBFoodVeget);
        btnEatingVegen = (Button) this.v.findViewById(R.id.optionsRBFoodVegan);
        btnEatingAll = (Button) this.v.findViewById(R.id.optionsRBFoodALL);
        btnEatingDefault = (Button) this.v.findViewById(R.id.optionsRBFoodDefault);

        btnSave = (Button)this.v.findViewById(R.id.btnSave);

        tvDistance = (TextView) this.v.findViewById(R.id.optionsDistance);
        tvFromAge = (TextView) this.v.findViewById(R.id.optionsAgeFrom);
        tvToAge = (TextView) this.v.findViewById(R.id.optionsAgeTo);

        sbDistance = (SeekBar) this.v.findViewById(R.id.seekBarDistance);
        sbFromAge = (SeekBar) this.v.findViewById(R.id.seekBarAgeFrom);
        sbToAge = (SeekBar) this.v.findViewById(R.id.seekBarAgeTo);

        // Listeners are attached before setDefaults runs. A programmatic setProgress that changes
        // the value fires onProgressChanged, so the loaded values pass through the same conversion
        // as user input.
        bindSeekBars();
        bindButtons();
        setDefaults();
    }

    /**
     * Each button group acts like a radio group: the disabled button marks the current choice and
     * the enabled ones are the other choices. A value with no matching case leaves the buttons as
     * the layout defines them. The switches need wantGender and foodHabbit to be non-null, because
     * switching on a null enum throws.
     */
    private void setDefaults(){
        switch (options.wantGender){
            case Default:
                btnGenderDefault.setEnabled(false);
                btnGenderMan.setEnabled(true);
                btnGenderWoman.setEnabled(true);
                break;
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
        }

        switch (options.foodHabbit){
            case Default:
                btnEatingAll.setEnabled(true);
                btnEatingDefault.setEnabled(false);
                btnEatingVegen.setEnabled(true);
                btnEatingVegeterian.setEnabled(true);
                break;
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
        }

        // An age of 0 means no limit, so the slider is only moved for positive values. Progress
        // counts years above MINAGE, e.g. ageLimitMax 30 gives progress 30 - 17 = 13.
        if (options.ageLimitMax > 0) {
            tvToAge.setText(String.valueOf(options.ageLimitMax));
            sbToAge.setProgress(options.ageLimitMax - MINAGE);
        }

        if (options.ageLimitMin > 0) {
            tvFromAge.setText(String.valueOf(options.ageLimitMin));
            sbFromAge.setProgress(options.ageLimitMin - MINAGE);
        }

        // The slider works in whole thousands through integer division. A distance of 5500 shows 5
        // and sets progress 5, and the listener then stores 5000. Anything below 1000 divides to 0
        // and leaves the slider untouched.
        if (options.distance/1000 > 0) {
            tvDistance.setText(String.valueOf(options.distance/1000));
            sbDistance.setProgress(options.distance / 1000);
        }

    }

    private void bindButtons(){

        // The user's own gender is copied into options here, so it is saved with the search even
        // though the user cannot change it on this screen.
        options.gender = app.CurrentUser.myGender;
        // meMan and meWoman have no click listeners; they only show the current gender. Any gender
        // other than Man or Woman leaves both as the layout defines them.
        if (app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Man) {
            meMan.setEnabled(false);
            meWoman.setEnabled(true);
        }else if (app.CurrentUser.myGender == WS_Enums.EnumProfileGender.Woman){
            meMan.setEnabled(true);
            meWoman.setEnabled(false);
        }

        btnGenderDefault.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // Here v is the clicked button passed to onClick, which shadows the fragment's
                // root view field.
                v.setEnabled(false);
                btnGenderMan.setEnabled(true);
                btnGenderWoman.setEnabled(true);
                options.wantGender = WS_Enums.EnumProfileGender.Default;
            }
        });

        btnGenderMan.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                btnGenderDefault.setEnabled(true);
                btnGenderWoman.setEnabled(true);
                options.wantGender = WS_Enums.EnumProfileGender.Man;
            }
        });

        btnGenderWoman.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                btnGenderDefault.setEnabled(true);
                btnGenderMan.setEnabled(true);
                options.wantGender = WS_Enums.EnumProfileGender.Woman;
            }
        });

        // The four food habit handlers follow the same pattern as the gender ones: disable the
        // clicked button, enable the other three, record the value.
        btnEatingAll.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                btnEatingDefault.setEnabled(true);

                btnEatingVegen.setEnabled(true);
                btnEatingVegeterian.setEnabled(true);
                options.foodHabbit = WS_Enums.EmumFoodHabbit.AllEating;
            }
        });

        btnEatingDefault.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                btnEatingAll.setEnabled(true);
                btnEatingVegen.setEnabled(true);
                btnEatingVegeterian.setEnabled(true);
                options.foodHabbit = WS_Enums.EmumFoodHabbit.Default;
            }
        });

        btnEatingVegen.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                btnEatingDefault.setEnabled(true);
                btnEatingAll.setEnabled(true);
                btnEatingVegeterian.setEnabled(true);
                options.foodHabbit = WS_Enums.EmumFoodHabbit.Vegan;
            }
        });

        btnEatingVegeterian.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                v.setEnabled(false);
                btnEatingDefault.setEnabled(true);
                btnEatingVegen.setEnabled(true);
                btnEatingAll.setEnabled(true);
                options.foodHabbit = WS_Enums.EmumFoodHabbit.Vegeterian;
            }
        });


        btnSave.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                Utils.AnalyticEvent("SaveRateAroundOptions");

                Gson gson = new Gson();
                // Serializes the options object after all the edits made on this screen.
                String stringSearch = gson.toJson(options, options.getClass());

                // The file name and key must match what the reading side uses. This key is also
                // the argument name read in onCreateView.
                SharedPreferences settings = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
                SharedPreferences.Editor editor = settings.edit();
                editor.putString("shareratearoundoptions", stringSearch);
                // commit writes synchronously on the UI thread, so the value is stored before the
                // dialog appears and the screen goes back.
                editor.commit();

                NotifyUserHandler.ShowDialogMessage(getString(R.string.alert_save_options_title),
                        getString(R.string.alert_save_options_desc), getActivity());
                // The dialog is shown first, with the activity as its context, and then the back
                // navigation happens.
                Utils.showPreviousFragement(getActivity());
            }
        });
    }

    /**
     * Offset between slider progress and age: progress p stands for age MINAGE + p, and progress 0
     * is reserved for no limit.
     */
    public int MINAGE = 17;
    private void bindSeekBars(){
        sbDistance.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // A progress of 0 clears the limit and shows the no-limit text. Otherwise progress
                // 12 shows 12 and stores 12000.
                if (progress > 0) {
                    tvDistance.setText(String.valueOf(progress));
                    options.distance = progress * 1000;
                } else {
                    tvDistance.setText(getString(R.string.options_distance_limit_none));
                    options.distance = 0;
                }
            }
        });

        sbFromAge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                options.ageLimitMin = progress;
                // For example, progress 8 shows and stores 25 (17 + 8). Progress 0 stores 0, which
                // setDefaults treats as no limit.
                if (progress > 0) {
                    tvFromAge.setText(String.valueOf(MINAGE + progress));
                    options.ageLimitMin = MINAGE + progress;
                } else {
                    tvFromAge.setText(getString(R.string.options_distance_limit_none));
                    options.ageLimitMin = 0;
                }
            }
        });

        sbToAge.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Same mapping as the minimum age. No check keeps the maximum at or above the
                // minimum, so the two sliders can cross.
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
