/*
 * Lets the user write a question with two to four answers, pick its language and whether it is
 * anonymous, and send it to a remote service. onCreate makes the QuestionEntity, then onCreateView
 * inflates the layout, binds the buttons, which write default choices into that entity, and builds
 * the service with its callbacks. Each pair of option buttons acts as a toggle whose current
 * choice is stored in the entity. Saving validates the form, fills the entity and starts an
 * asynchronous call. The callbacks show a progress dialog and keep Save disabled while the request
 * runs, then offer to write another question or show an error.
 */
package com.galrador.android;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.IWsdl2CodeEvents;
import com.EvbeVex.ODatingServices.ODResponseOfInt64;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.QuestionAnswerEntity;
import com.EvbeVex.ODatingServices.QuestionEntity;
import com.EvbeVex.ODatingServices.VectorQuestionAnswerEntity;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.NotifyUserHandler;
import com.galrador.android.Utilities.Utils;

public class QuestionsAddActivity extends BaseFragement {

	Button btnSave, btnLanguageEng, btnLanguageHeb  , btnShowMyName , btnIsAnonymous;
	
	TextView tvQuestion, tvAnswer1, tvAnswer2, tvAnswer3, tvAnswer4;
	ProgressDialog dialogLoading;
	/**
	 * Created in bindService; results of its calls arrive through the IWsdl2CodeEvents callbacks.
	 */
	ODatingServices service;
	/**
	 * One entity is reused across saves: each save rebuilds its answers, but ResetData leaves its
	 * language and anonymity, so those carry over to the next question.
	 */
	QuestionEntity newQuestion;
	View v;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		v = inflater.inflate(R.layout.activity_questions_add, container , false);
		bindUI();
		bindService();
		return v;

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		Title = getString(R.string.menu_questions_add);
		analyticName = "/QuestionsAdd";
		
		newQuestion = new QuestionEntity();
		
	}

	private void bindUI() {
		
		
		btnIsAnonymous = (Button) v.findViewById(R.id.questionAddNameNo);
		btnShowMyName = (Button) v.findViewById(R.id.questionAddNameYes);
		
		tvQuestion = (TextView) v.findViewById(R.id.tvQuestion);
		tvAnswer1 = (TextView) v.findViewById(R.id.tvAnswer1);
		tvAnswer2 = (TextView) v.findViewById(R.id.tvAnswer2);
		tvAnswer3 = (TextView) v.findViewById(R.id.tvAnswer3);
		tvAnswer4 = (TextView) v.findViewById(R.id.tvAnswer4);
		
		btnLanguageEng = (Button) v.findViewById(R.id.question_add_eng);
		btnLanguageHeb = (Button) v.findViewById(R.id.question_add_heb);
		btnSave = (Button) v.findViewById(R.id.btnSave);
		
		// A disabled button marks the selected option
		btnShowMyName.setEnabled(false);
		btnIsAnonymous.setEnabled(true);
		// Both "he" and "iw" are Hebrew language codes; the entity stores "he" either way.
		if ((app.userCredentials.language.equalsIgnoreCase("he")) || (app.userCredentials.language.equalsIgnoreCase("iw"))) 
		{
			btnLanguageHeb.setEnabled(false);
			btnLanguageEng.setEnabled(true);
			newQuestion.language = "he";
		} 
		else
		{
			btnLanguageEng.setEnabled(false);
			btnLanguageHeb.setEnabled(true);
			newQuestion.language = "en";
		}
		
		bindButtons();

	}

	private void bindButtons() {

		
		btnLanguageEng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Here v is the clicked button, which shadows the fragment's root view field.
				v.setEnabled(false);
				btnLanguageHeb.setEnabled(true);
				newQuestion.language = "en";

			}

		});

		btnLanguageHeb.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				btnLanguageEng.setEnabled(true);
				newQuestion.language = "he";
			}

		});
		
		btnShowMyName.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				btnIsAnonymous.setEnabled(true);
				newQuestion.isAnonymous = false;

			}

		});

		btnIsAnonymous.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				v.setEnabled(false);
				btnShowMyName.setEnabled(true);
				newQuestion.isAnonymous = true;
			}

		});
		
		
		btnSave.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				SaveData();

			}
		});

	}

	/**
	 * Runs only on a valid form; when offline, nothing is sent and no message is shown.
	 */
	private void SaveData() {
		if (checkFormValidity()) {
			
			newQuestion.question = tvQuestion.getText().toString();
			newQuestion.userId = app.CurrentUser.userId;
			
	
			newQuestion.possibleAnsweres = new VectorQuestionAnswerEntity();
			// i counts only the filled answers, so qNumber runs from 0 without gaps; for example,
			// filling answers 1 and 3 gives them numbers 0 and 1.
			int i = 0;
			
			// Any non-empty answer is sent here, while validation counts only answers longer than
			// one character, so a one-character answer is sent without counting toward the
			// minimum.
			if (!Utils.IsNullOrEmptyString(tvAnswer1.getText().toString())) {
				QuestionAnswerEntity answer = new QuestionAnswerEntity();
				answer.answer = tvAnswer1.getText().toString() ;
				answer.qNumber = i++;
				newQuestion.possibleAnsweres.add(answer);
				
			}
			
			if (!Utils.IsNullOrEmptyString(tvAnswer2.getText().toString())) {
				QuestionAnswerEntity answer = new QuestionAnswerEntity();
				answer.answer = tvAnswer2.getText().toString() ;
				answer.qNumber = i++;
				newQuestion.possibleAnsweres.add(answer);
				
			}
			
			
			if (!Utils.IsNullOrEmptyString(tvAnswer3.getText().toString())) {
				QuestionAnswerEntity answer = new QuestionAnswerEntity();
				answer.answer = tvAnswer3.getText().toString() ;
				answer.qNumber = i++;
				newQuestion.possibleAnsweres.add(answer);
				
			}
		
			
			
			if (!Utils.IsNullOrEmptyString(tvAnswer4.getText().toString())) {
				QuestionAnswerEntity answer = new QuestionAnswerEntity();
				answer.answer = tvAnswer4.getText().toString() ;
				answer.qNumber = i++;
				newQuestion.possibleAnsweres.add(answer);
				
			}
			
			newQuestion.insertTime = Utils.getWSDateString();
	
			
			if (NetworkHandler.isOnline(getActivity())) {
				// Only failures raised while starting the call are caught here; later failures
				// arrive through Wsdl2CodeFinishedWithException.
				try {
					service.AddUserQuestionAsync(app.appCredentials,
							app.userCredentials, newQuestion);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}
	}

	
	/**
	 * Both checks always run and their messages are joined: a three-character question with one
	 * answer shows both errors in one dialog. A question needs at least 4 characters and at least
	 * two answers longer than one character.
	 */
	private Boolean checkFormValidity() {

		Boolean result = true;
		String msg = "";

		if (tvQuestion.getText().length() < 4) {
			msg = getString(R.string.questions_add_err_qu);
			result = false;
		}
		
		int okAnswers = 0;
		if (tvAnswer1.getText().length() > 1) {
			okAnswers++;
		}
		if (tvAnswer2.getText().length() > 1) {
			okAnswers++;
		}
		
		if (tvAnswer3.getText().length() > 1) {
			okAnswers++;
		}
		
		if (tvAnswer4.getText().length() > 1) {
			okAnswers++;
		}
		
		if (okAnswers < 2) {
			msg = msg.concat(getString(R.string.questions_add_err_an));
			result = false;
		}
		

		if (!Utils.IsNullOrEmptyString(msg)) {
			NotifyUserHandler.ShowDialogMessage(
					getString(R.string.questions_add_err), msg, getActivity());
		}

		return result;
	}

	
	/**
	 * Yes clears the form for another question; No returns to the previous fragment.
	 */
	private void ShowFinishDialog() {
		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setMessage(getString(R.string.question_add_alert_saved))
				.setPositiveButton(getString(R.string.alet_profile_update_yes),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {

								ResetData();
							}
						})
				.setNegativeButton(getString(R.string.alet_profile_update_no),
						new DialogInterface.OnClickListener() {

							public void onClick(DialogInterface dialog,
									int id) {
								Utils.showPreviousFragement(getActivity());
							}
						});
		AlertDialog alert = builder.create();
		alert.show();
	}

	
	/**
	 * Only text is cleared; the language and anonymity buttons keep their state.
	 */
	private void ResetData() {
		tvAnswer1.setText("");
		tvAnswer2.setText("");
		tvAnswer3.setText("");
		tvAnswer4.setText("");
		tvQuestion.setText("");
	}
	
	
	private void bindService() {

		
		service = new ODatingServices(new IWsdl2CodeEvents() {

			@Override
			public void Wsdl2CodeStartedRequest() {

				// Disabling Save stops a second submission while the dialog is up; it is enabled
				// again in both finish callbacks.
				btnSave.setEnabled(false);
				dialogLoading = ProgressDialog.show(getActivity(),
						getString(R.string.please_wait),
						getString(R.string.downloading_data), true);

			}

			@Override
			public void Wsdl2CodeFinished(String methodName, Object Data) {

				// Only results named AddUserQuestion are handled. Success requires isSuccess and a
				// positive returned id.
				if (methodName.equals("AddUserQuestion")) {
					dialogLoading.dismiss();
					ODResponseOfInt64 result = (ODResponseOfInt64) Data;

					if ((result != null) && (result.isSuccess)
							&& (result.data > 0)) {

						ShowFinishDialog();

					}

					else {
						NotifyUserHandler
								.ShowDialogErrorMessage(getActivity());
					}
					btnSave.setEnabled(true);
				}

			}

			@Override
			public void Wsdl2CodeFinishedWithException(Exception ex) {

				// The error UI is posted to the UI thread because it touches the dialog and the
				// button.
				getActivity().runOnUiThread(new Runnable() {

					@Override
					public void run() {
						NotifyUserHandler.ShowDialogErrorMessage(getActivity());
						btnSave.setEnabled(true);
						dialogLoading.dismiss();
					}
				});

			}

			@Override
			public void Wsdl2CodeEndedRequest() {

			}

		}, getString(R.string.appServices));

	}

}
