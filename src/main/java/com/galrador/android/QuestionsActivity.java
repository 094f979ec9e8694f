/*
 * Shows questions from the dating service as a stack of three reusable cards inside one
 * FrameLayout, sends the user's answer for the top card, and plays a match overlay when the server
 * replies with matching users. loadResults fetches a page of questions in the background.
 * buildData queues in data the ones not already shown, and fillViewResults moves queued questions
 * onto empty or detached cards. slideAnswer posts the answer through AddUserAnswer, animates the
 * top card away, refills that card from the queue and puts it back at the bottom of the stack,
 * fetching again once the queue runs dry. Each card keeps its current QuestionEntity as its view
 * tag, which buildData, slideAnswer and fillViewResults read, and the search filter in options is
 * set by checkFirstTime and refreshed from shared preferences before every request.
 */
package com.galrador.android;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Build;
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
import android.widget.LinearLayout;
import android.widget.TextView;

import com.EvbeVex.ODatingServices.NewSearchInput;
import com.EvbeVex.ODatingServices.ODResponseOfListOfUserEntity;
import com.EvbeVex.ODatingServices.ODResponseOfPagedDataResponseOfQuestionEntity;
import com.EvbeVex.ODatingServices.ODatingServices;
import com.EvbeVex.ODatingServices.QuestionAnswerEntity;
import com.EvbeVex.ODatingServices.QuestionEntity;
import com.EvbeVex.ODatingServices.UserEntity;
import com.EvbeVex.ODatingServices.VectorQuestionEntity;
import com.EvbeVex.ODatingServices.WS_Enums;
import com.actionbarsherlock.internal.nineoldandroids.animation.Animator;
import com.actionbarsherlock.internal.nineoldandroids.animation.AnimatorSet;
import com.actionbarsherlock.internal.nineoldandroids.animation.ObjectAnimator;
import com.actionbarsherlock.internal.nineoldandroids.view.animation.AnimatorProxy;
import com.google.analytics.tracking.android.Log;
import com.google.gson.Gson;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.galrador.android.Objects.Consts;
import com.galrador.android.Utilities.NetworkHandler;
import com.galrador.android.Utilities.RoundedImageView;
import com.galrador.android.Utilities.Utils;
import com.galrador.android.interfaces.IFrgamentNavBarEvents;

import java.util.Timer;
import java.util.TimerTask;
import java.util.Vector;

/**
 * Implements the nav bar callback interface and registers itself in onCreate, so the two toolbar
 * buttons open the options and add-question screens.
 */
public class QuestionsActivity extends BaseFragement implements IFrgamentNavBarEvents {

    ODatingServices service;

    /**
     * Three reusable question cards; each card's tag holds the QuestionEntity it shows, and a null
     * tag means the card has never been filled.
     */
    LinearLayout linearResult1;
    LinearLayout linearResult2;
    LinearLayout linearResult3;
    /**
     * Holds the card stack, the user's photo and any match overlay; children later in the list
     * draw on top, so the last child is the card being answered.
     */
    FrameLayout frame;
    /**
     * Card currently sliding out; the slide's end listener reads it again to reset, refill and
     * reinsert that same view.
     */
    LinearLayout linearCurrent;
    /**
     * Start offsets of the two halves of the match overlay, in pixels; showMatch sets them to -500
     * and 500 so the halves begin off to each side.
     */
    float currentMeX;
    float currentX;
    /**
     * Queue of fetched questions not yet placed on a card; fillViewResults and slideAnswer take
     * from its head and buildData appends to it.
     */
    Vector<QuestionEntity> data;
    /**
     * Question of the card that slideAnswer last sent away, read from the tag before that card is
     * refilled.
     */
    QuestionEntity CurrentQuestion;
    /**
     * Search filter sent with every question and answer request; set by checkFirstTime and
     * replaced by setOptionsFromCache when a stored value parses.
     */
    NewSearchInput options;
    /**
     * The user's own profile photo, which the loading pulse animates.
     */
    RoundedImageView imgMe;

    /**
     * True when no saved question options existed, in which case the options screen was opened
     * instead of loading.
     */
    Boolean isFirstTime=false;

    /**
     * Set once any load has started; onHiddenChanged starts a load on each show until then.
     */
    Boolean didLoad=false;

    View v;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        v = inflater.inflate(R.layout.activity_questions, container, false);

        // The queue is reset on each view creation, so questions left from an earlier view are
        // dropped and the new cards start empty.
        data= new Vector<QuestionEntity>();
        // bindUI must run before any load, since buildData and fillViewResults read the card
        // fields it sets.
        bindUI();
        // checkFirstTime also fills options and, when it returns true, has already opened the
        // options screen, so loading is left to onHiddenChanged.
        isFirstTime = checkFirstTime();
        if (isFirstTime==false)
            loadResults();
        return  v;
    }

    @Override
    public void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState);
        // Inherited fields set the screen title, the analytics screen name, this fragment as the
        // toolbar-button listener and the two toolbar icons.
        Title=getString(R.string.menu_questions);
        analyticName="/Questions";
        ToolBarEvents=this;
        TopImg1Drawable = getResources().getDrawable(R.drawable.settings);
        TopImg2Drawable = getResources().getDrawable(R.drawable.layout_action);

    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Cancels the pulse timer so it stops posting animations once the view is gone.
        stopLoadingAnimation();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        // Until a load has started, every show starts one. This lets the load skipped in
        // onCreateView happen once the fragment is next shown.
        if (!hidden && !didLoad)
            loadResults();
    }

    /**
     * Finds the frame and the three cards, shows the user's photo and starts the loading pulse;
     * the card fields keep pointing at the same views even while a card is removed from the frame.
     */
    private void bindUI(){
        frame=(FrameLayout)v.findViewById(R.id.frameRateAround);
        imgMe=(RoundedImageView)frame.findViewById(R.id.imgUserPhoto);
        // Reads app.CurrentUser, so a current user must be set before this view is created.
        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(app.CurrentUser.userId, app.CurrentUser.photoGuid), imgMe);
        linearResult1= (LinearLayout)frame.findViewById(R.id.linearUserResult1);
        linearResult2=(LinearLayout)frame.findViewById(R.id.linearUserResult2);
        linearResult3=(LinearLayout)frame.findViewById(R.id.linearUserResult3);

        setLoadingAnimation();
    }

    /**
     * Places queued questions on cards, choosing a branch by queue size. A card that is attached
     * but untagged is filled in place, and a detached card is filled and re-added at a fixed index
     * (card 1 at 1, card 2 at 2, card 3 at 3) so card 3 ends on top; an attached card already
     * showing a question is left alone. Example: five queued with all three cards empty fills them
     * with the first three and leaves two queued.
     */
    private void fillViewResults(){
        Log.v("Build Data: "+data.size());
        // Three or more queued: each card that needs a question takes the next one from the head.
        if (data!=null&&data.size()>2) {
            if (linearResult1.getParent()!=null&&linearResult1.getTag()==null) {
                fillResultViewWithElement(linearResult1, data.firstElement());
                data.remove(0);
            }
            else if (linearResult1.getParent()==null) {
                fillResultViewWithElement(linearResult1,data.firstElement());
                data.remove(0);
                frame.addView(linearResult1,1);
            }
            if (linearResult2.getParent()!=null&&linearResult2.getTag()==null) {
                fillResultViewWithElement(linearResult2, data.firstElement());
                data.remove(0);
            }
            else if (linearResult2.getParent()==null) {
                fillResultViewWithElement(linearResult2, data.firstElement());
                data.remove(0);
                frame.addView(linearResult2,2);
            }

            if (linearResult3.getParent()!=null&&linearResult3.getTag()==null) {
                fillResultViewWithElement(linearResult3, data.firstElement());
                data.remove(0);

            }
            else if (linearResult3.getParent()==null) {
                fillResultViewWithElement(linearResult3, data.firstElement());
                data.remove(0);
                frame.addView(linearResult3,3);
            }

        } else if(data!=null&&data.size()==2){

                // Exactly two queued: only cards 1 and 2 are offered questions, so card 3 can only
                // keep one it already had.
                if (linearResult1.getParent()!=null&&linearResult1.getTag()==null) {
                    fillResultViewWithElement(linearResult1, data.firstElement());
                    data.remove(0);
                }
                else if (linearResult1.getParent()==null) {
                    fillResultViewWithElement(linearResult1,data.firstElement());
                    data.remove(0);
                    frame.addView(linearResult1,1);
                }
                if (linearResult2.getParent()!=null&&linearResult2.getTag()==null) {
                    fillResultViewWithElement(linearResult2, data.firstElement());
                    data.remove(0);
                }
                else if (linearResult2.getParent()==null) {
                    fillResultViewWithElement(linearResult2, data.firstElement());
                    data.remove(0);
                    frame.addView(linearResult2,2);
                }
                // With only two questions a third card that holds none leaves the stack, so the top
                // card holds a question; it is put back the next time it is filled.
                if (linearResult3.getTag()==null)
                    frame.removeView(linearResult3);

        }
        else if (data!=null&& data.size()==1)
        {
                // One queued: only card 1 may take it, and cards 2 and 3 leave the frame unless
                // they already show a question.
                if (linearResult1.getParent()!=null&&linearResult1.getTag()==null) {
                    fillResultViewWithElement(linearResult1, data.firstElement());
                    data.remove(0);
                }
                else if (linearResult1.getParent()==null) {
                    fillResultViewWithElement(linearResult1,data.firstElement());
                    data.remove(0);
                    frame.addView(linearResult1,1);
                }
                if (linearResult2.getTag()==null)
                    frame.removeView(linearResult2);
                if (linearResult3.getTag()==null)
                    frame.removeView(linearResult3);
        }
        else {
            // Empty or null queue: nothing is placed and detached cards are set to GONE;
            // fillResultViewWithElement sets a card VISIBLE again when it is next filled.
            int count=0;
                if (linearResult1.getParent()==null) {
                    count++;
                    linearResult1.setVisibility(View.GONE);
                }
                if (linearResult2.getParent()==null) {
                    count++;
                    linearResult2.setVisibility(View.GONE);
                }
                if (linearResult3.getParent()==null) {
                    count++;
                    linearResult3.setVisibility(View.GONE);
                }
            }

        }

    /**
     * Binds one question to a card: tag, text, optional author photo, close button and up to four
     * answer buttons. Nothing is done for a null question or for a view without txtQuestion, so
     * only real question cards get a tag.
     */
    private void fillResultViewWithElement(final LinearLayout v,QuestionEntity question){
        if (question!=null){
            final TextView txtQuestion=(TextView)v.findViewById(R.id.txtQuestion);

            if (txtQuestion!=null) {
                // The tag is set first; buildData, slideAnswer and fillViewResults read it to know
                // what the card shows.
                v.setTag(question);
                final Button btnAns1 = (Button) v.findViewById(R.id.btnAns1);
                final Button btnAns2 = (Button) v.findViewById(R.id.btnAns2);
                final Button btnAns3 = (Button) v.findViewById(R.id.btnAns3);
                final Button btnAns4 = (Button) v.findViewById(R.id.btnAns4);
                final ImageButton btnClose=(ImageButton)v.findViewById(R.id.btnClose);
                // Disables the buttons of every card in the frame, this one included; callers then
                // enable only the top card through setTopQuestionButtonState, so a card filled
                // lower in the stack cannot be answered.
                setQuestionButtonsState(false);
                final RoundedImageView imgQuestionUser=(RoundedImageView)v.findViewById(R.id.imgUserQuestion);
                txtQuestion.setText(question.question);
                btnClose.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The questionskip flag makes the confirmation dialog appear once: it is
                        // written as soon as the dialog is shown, whichever button is then
                        // pressed, and every later tap on close skips straight away.
                        SharedPreferences settings = getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
                        String skipFlag=settings.getString("questionskip","");
                        if (Utils.IsNullOrEmptyString(skipFlag)) {
                            AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
                            builder.setMessage(getString(R.string.questions_skip_alert))
                                    .setNegativeButton(getString(R.string.questions_skip_alert_skip), new DialogInterface.OnClickListener() {
                                        public void onClick(DialogInterface dialog, int id) {

                                            // A skip is sent as the card's first answer with
                                            // qNumber set to SKIP_TAG; slideAnswer chooses the
                                            // slide direction from qNumber, so that value decides
                                            // which way a skipped card leaves.
                                            QuestionAnswerEntity answer=question.possibleAnsweres.get(0);
                                            answer.qNumber=Consts.SKIP_TAG;
                                            slideAnswer(answer);

                                        }
                                    }).setPositiveButton(getString(R.string.questions_skip_alert_stay), new DialogInterface.OnClickListener() {

                                        // The stay button only closes the dialog and leaves the
                                        // card in place.
                                        public void onClick(DialogInterface dialog, int id) {
                                        }
                                    });

                            AlertDialog alert = builder.create();
                            alert.show();

                            SharedPreferences.Editor editor = settings.edit();
                            editor.putString("questionskip","skip");
                            editor.commit();

                        } else {
                            QuestionAnswerEntity answer=question.possibleAnsweres.get(0);
                            answer.qNumber=Consts.SKIP_TAG;
                            slideAnswer(answer);
                        }
                    }
                });

                // ansIndex is the next answer to place, so answers fill buttons 1 to 4 in list
                // order; with two answers, buttons 3 and 4 are made INVISIBLE and keep their space
                // in the layout.
                int ansIndex=0;
                // The author's photo shows only for a non-anonymous question with a positive user
                // id, and tapping it opens that profile; otherwise it is INVISIBLE so the layout
                // does not shift.
                if (!question.isAnonymous&&question.userId>0) {
                    imgQuestionUser.setVisibility(View.VISIBLE);
                    ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(question.userId,question.photoGuid), imgQuestionUser);
                    imgQuestionUser.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            Utils.openProfileActivityWithUserId(getActivity(), question.userId);
                        }
                    });
                }
                else {imgQuestionUser.setVisibility(View.INVISIBLE);}

                if (question.possibleAnsweres.size() > ansIndex) {
                    final QuestionAnswerEntity answer = question.possibleAnsweres.get(ansIndex);
                    btnAns1.setText(answer.answer);
                    btnAns1.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {

                            slideAnswer(answer);
                        }
                    });
                    ansIndex++;
                } else btnAns1.setVisibility(View.INVISIBLE);
                if (question.possibleAnsweres.size() > ansIndex) {
                    final QuestionAnswerEntity answer = question.possibleAnsweres.get(ansIndex);
                    btnAns2.setText(answer.answer);
                    btnAns2.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slideAnswer(answer);
                        }
                    });
                    ansIndex++;
                } else btnAns2.setVisibility(View.INVISIBLE);
                if (question.possibleAnsweres.size() > ansIndex) {
                    final QuestionAnswerEntity answer = question.possibleAnsweres.get(ansIndex);
                    btnAns3.setText(answer.answer);
                    btnAns3.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slideAnswer(answer);
                        }
                    });
                    ansIndex++;
                } else btnAns3.setVisibility(View.INVISIBLE);
                if (question.possibleAnsweres.size() > ansIndex) {
                    final QuestionAnswerEntity answer = question.possibleAnsweres.get(ansIndex);
                    btnAns4.setText(answer.answer);
                    btnAns4.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            slideAnswer(answer);
                        }
                    });

                } else btnAns4.setVisibility(View.INVISIBLE);
                // Makes the card visible again in case the empty-queue branch of fillViewResults
                // set it to GONE.
                v.setVisibility(View.VISIBLE);
            }

        }
    }

    /**
     * Repeating timer for the pulse on the user's photo; setLoadingAnimation replaces it and
     * stopLoadingAnimation cancels it.
     */
    private Timer timerLoading;
    /**
     * Cancelled when a load succeeds, if it has been set.
     */
    private Timer timerMoreResults;
    /**
     * bindUI creates timerLoading during onCreateView, so it exists by the time onDestroyView
     * calls this.
     */
    private void stopLoadingAnimation(){
        timerLoading.cancel();
    }
    private void setLoadingAnimation(){
        // Any earlier timer is cancelled first so only one pulse loop runs at a time.
        if (timerLoading!=null)
            timerLoading.cancel();
        timerLoading=new Timer();
        // Ticks start at once and repeat every 2000 ms at a fixed rate. Each tick runs 1000 ms of
        // shrinking to 0.7 scale while fading to full opacity, and its end listener then runs 1000
        // ms back to full size at half opacity, so one pulse fills one period.
        timerLoading.scheduleAtFixedRate(new TimerTask() {
            // The Handler is built with the TimerTask, on the thread calling setLoadingAnimation,
            // which from bindUI is the UI thread; run() executes on the timer's own thread and
            // only sends a message, so the animations start on the UI thread.
            private Handler updateUI = new Handler(){
                @Override
                public void dispatchMessage(Message msg) {
                    super.dispatchMessage(msg);
                        ObjectAnimator scaleXAnimation;
                        ObjectAnimator scaleYAnimation;
                        ObjectAnimator alphaAnimation;
                        // Before Honeycomb, views have no scale or alpha properties, so the
                        // animators target an AnimatorProxy wrapper instead; the same split recurs
                        // in every animation in this class.
                        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB){
                            scaleXAnimation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleX", 0.7f);
                            scaleYAnimation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleY", 0.7f);
                            alphaAnimation = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "alpha", 1f);
                        }
                        else{
                            scaleXAnimation = ObjectAnimator.ofFloat(imgMe, "scaleX", 0.7f);
                            scaleYAnimation = ObjectAnimator.ofFloat(imgMe, "scaleY", 0.7f);
                            alphaAnimation = ObjectAnimator.ofFloat(imgMe, "alpha", 1f);
                        }
                        scaleXAnimation.setDuration(1000);
                        scaleYAnimation.setDuration(1000);
                        alphaAnimation.setDuration(1000);
                        AnimatorSet scaleDown = new AnimatorSet();
                        //play the scale and alpha animations at once.
                        scaleDown.play(scaleXAnimation).with(scaleYAnimation).with(alphaAnimation);
                        scaleDown.addListener(new Animator.AnimatorListener() {
                            @Override
                            public void onAnimationStart(Animator animation) {

                            }
                            @Override
                            public void onAnimationRepeat(Animator animation) {
                            }

                            @Override
                            public void onAnimationEnd(Animator animation) {
                                //Now scale the image back up to its original size.
                                AnimatorSet scaleUp = new AnimatorSet();
                                ObjectAnimator scaleXBack;
                                ObjectAnimator scaleYBack;
                                ObjectAnimator alphaBack;
                                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
                                    scaleXBack = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleX", 1.0f);
                                    scaleYBack = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "scaleY", 1.0f);
                                    alphaBack = ObjectAnimator.ofFloat(AnimatorProxy.wrap(imgMe), "alpha", 0.5f);
                                } else {
                                    scaleXBack = ObjectAnimator.ofFloat(imgMe, "scaleX", 1.0f);
                                    scaleYBack = ObjectAnimator.ofFloat(imgMe, "scaleY", 1.0f);
                                    alphaBack = ObjectAnimator.ofFloat(imgMe, "alpha", 0.5f);
                                }
                                scaleXBack.setDuration(1000);
                                scaleYBack.setDuration(1000);
                                alphaBack.setDuration(1000);
                                scaleUp.play(scaleXBack).with(scaleYBack).with(alphaBack);
                                scaleUp.start();
                            }

                            @Override
                            public void onAnimationCancel(Animator animation) {

                            }
                        });
                        scaleDown.start();
                }
            };
            public void run() {
                updateUI.sendEmptyMessage(0); // send message to run on UI thread
            }
        }, 0, 2 * 1000); // 1000 = 1 second.
    }

    /**
     * Merges a fetched page into the queue. A question is dropped if it is already queued (by
     * contains, so by QuestionEntity.equals) or if its questionId equals that of a question now on
     * one of the three cards; an untagged card counts as id 0, so a question with id 0 is also
     * dropped. Example: cards showing 11, 12 and 13, an empty queue and a page of 12 and 15 queue
     * only 15.
     */
    private void buildData(VectorQuestionEntity containerData){
        // The contains check is made only when the queue has entries; otherwise a new vector is
        // made and only the card check applies.
        if (data!=null &&data.size()>0) {
            for (QuestionEntity questionEntity : containerData) {
                if (!data.contains(questionEntity)) {
                    // Card tags are read again for every candidate, so the check reflects what the
                    // cards show at merge time.
                    QuestionEntity question1 = (QuestionEntity)linearResult1.getTag();
                    QuestionEntity question2 =(QuestionEntity)linearResult2.getTag();
                    QuestionEntity question3 =(QuestionEntity)linearResult3.getTag();

                    long questionId1 = 0L;
                    if (question1 != null) questionId1 = question1.questionId;
                    long questionId2 = 0L;
                    if (question2 != null) questionId2 = question2.questionId;
                    long questionId3 = 0L;
                    if (question3 != null) questionId3 = question3.questionId;

                    if (questionEntity.questionId != questionId1 && questionEntity.questionId != questionId2 && questionEntity.questionId != questionId3) {
                        data.add(questionEntity);
                    }
                }
            }
        }
        else {
            data=new Vector<QuestionEntity>();
            for (QuestionEntity questionEntity : containerData) {
                QuestionEntity question1 = (QuestionEntity)linearResult1.getTag();
                QuestionEntity question2 =(QuestionEntity)linearResult2.getTag();
                QuestionEntity question3 =(QuestionEntity)linearResult3.getTag();

                long questionId1 = 0L;
                if (question1 != null) questionId1 = question1.questionId;
                long questionId2 = 0L;
                if (question2 != null) questionId2 = question2.questionId;
                long questionId3 = 0L;
                if (question3 != null) questionId3 = question3.questionId;

                if (questionEntity.questionId != questionId1 && questionEntity.questionId != questionId2 && questionEntity.questionId != questionId3) {
                    data.add(questionEntity);
                }
            }
        }
        // After merging, empty or detached cards are filled and the top card's buttons are
        // enabled.
        fillViewResults();
        setTopQuestionButtonState(true);
    }

    /**
     * Handles a chosen answer, which is ignored unless answerId is positive. Otherwise all buttons
     * are disabled, the answer is posted, and the top card slides off to one side over 500 ms,
     * then is reset, refilled and put at the bottom of the stack.
     */
    private void slideAnswer(QuestionAnswerEntity answer){
        if (answer!=null&&answer.answerId>0) {
            // Buttons stay disabled until the end listener enables the top card again, so another
            // tap cannot replace linearCurrent while it is moving.
            setQuestionButtonsState(false);
            Utils.AnalyticEvent("AnswerQuestion");
            AddUserAnswer(answer);
            // The last child draws on top; while no match overlay is shown it is the card whose
            // buttons are enabled.
            linearCurrent = (LinearLayout) frame.getChildAt(frame.getChildCount() - 1);
            if (linearCurrent != null) {
                CurrentQuestion = (QuestionEntity) linearCurrent.getTag();
                // The slide distance is the card's left plus right edge, e.g. 20 + 300 = 320 px to
                // the right with a 30 degree tilt; answers with qNumber 1 or 3 use -320 px and -30
                // degrees instead.
                float currentX = linearCurrent.getLeft() + linearCurrent.getRight();
                float currentAngle = 30.0f;
                if (answer.qNumber == 1 || answer.qNumber == 3) {
                    currentX = -currentX;
                    currentAngle=-currentAngle;
                }

                AnimatorSet set = new AnimatorSet();

                linearCurrent.bringToFront();
                set.setDuration(0).start();
                // Rotation is animated only from Honeycomb on; older versions just slide, with
                // alpha held at full opacity.
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
                    set.playTogether(
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearCurrent), "alpha", 1.0f),
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearCurrent), "translationX", currentX)
                    );
                else
                    set.playTogether(
                            ObjectAnimator.ofFloat(linearCurrent, "alpha", 1.0f),
                            ObjectAnimator.ofFloat(linearCurrent, "translationX", currentX),
                            ObjectAnimator.ofFloat(linearCurrent, "rotation", currentAngle)
                    );
                set.addListener(new Animator.AnimatorListener() {
                    @Override
                    public void onAnimationStart(Animator animation) {

                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Translation and rotation are reset instantly so the same card view can
                        // be reused upright at its home position.
                        ObjectAnimator start;
                        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB) {
                            start = ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearCurrent), "translationX", 0);
                        }
                        else {
                            start = ObjectAnimator.ofFloat(linearCurrent, "translationX", 0);
                            ObjectAnimator rotate = ObjectAnimator.ofFloat(linearCurrent, "rotation", 0f);
                            rotate.setDuration(0);
                            rotate.start();

                        }
                        start.setDuration(0);
                        start.start();
                        // The card is removed and, if a question is waiting, filled and re-added
                        // at index 1, beneath the other cards; with an empty queue it stays
                        // detached, a new load starts, and fillViewResults re-adds it when that
                        // page fills it.
                        frame.removeView(linearCurrent);
                        if (!data.isEmpty()) {
                            fillResultViewWithElement(linearCurrent, data.firstElement());
                            data.remove(0);
                            frame.addView(linearCurrent, 1);
                        } else {
                            loadResults();
                        }
                        // Enables whichever card is now on top.
                        setTopQuestionButtonState(true);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animator animation) {
                    }
                });


                set.setDuration(500).start();
            }
        }
    }

    /**
     * Fetches a page of optional questions off the UI thread and queues it; a failed, empty or
     * offline attempt schedules another call in 30 seconds, repeating until a page with questions
     * arrives.
     */
    private void loadResults(){
        new AsyncTask<String, Void, ODResponseOfPagedDataResponseOfQuestionEntity>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();
                // didLoad is set on the UI thread before the request, so onHiddenChanged stops
                // starting loads once one is under way.
                didLoad=true;
            }

            @Override
            protected ODResponseOfPagedDataResponseOfQuestionEntity doInBackground(String... params) {

                ODResponseOfPagedDataResponseOfQuestionEntity resServer=null;
                // When offline no request is made and null is returned, which onPostExecute treats
                // like a failed reply.
                if (NetworkHandler.isOnline(getActivity())) {
                    // Options are reloaded from shared preferences right before the request, so
                    // whatever filter is stored at that moment is sent.
                    setOptionsFromCache();

                    resServer = app.service.GetOptionalQuestions(app.appCredentials, app.userCredentials, options);
                }
                return resServer;
            }

            @Override
            protected void onPostExecute(ODResponseOfPagedDataResponseOfQuestionEntity results) {
                super.onPostExecute(results);
                // Only a successful reply with at least one question is merged; any other result
                // falls through to the retry.
                if (results != null && results.isSuccess && results.data != null && results.data != null && results.data.containerData != null && results.data.containerData.size() > 0) {
                    if (timerMoreResults!=null)timerMoreResults.cancel();
                    buildData(results.data.containerData);
                }
                else {
                    // nothing to show yet, retry in 30 seconds
                    Handler handler = new Handler();
                    // The Handler is created in onPostExecute, on the UI thread, so the retried
                    // loadResults starts there too.
                    handler.postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            loadResults();
                        }
                    },1000*30);
                }
            }
        }.execute(new String[]{});
    }

    /**
     * Posts the answer with the current options in the background; a successful, non-empty list of
     * users goes to showMatch, and any other reply, including an offline null, is ignored.
     */
    private void AddUserAnswer(QuestionAnswerEntity qae){
        new AsyncTask<String, Void, ODResponseOfListOfUserEntity>() {
            @Override
            protected void onPreExecute() {
                super.onPreExecute();

            }

            @Override
            protected ODResponseOfListOfUserEntity doInBackground(String... params) {

                ODResponseOfListOfUserEntity resServer=null;
                if (NetworkHandler.isOnline(getActivity())) {
                    setOptionsFromCache();
                    resServer = app.service.AddUserAnswer(app.appCredentials, app.userCredentials,qae,options);
                }
                return resServer;
            }

            @Override
            protected void onPostExecute(ODResponseOfListOfUserEntity results) {
                super.onPostExecute(results);
                if (results != null && results.isSuccess && results.data != null && results.data.size() > 0) {
                   showMatch(results.data);
                }
            }
        }.execute(new String[]{});
    }

    /**
     * Adds a match overlay on top of the frame for the first user in matches, with the others as
     * thumbnails. Its entrance runs in stages: an instant fade of the overlay and both halves to
     * transparent, whose end places the halves 500 px out on each side at full opacity; then a
     * 1000 ms fade-in of the overlay, whose end slides both halves back to 0 over 1000 ms.
     */
    private void  showMatch(final Vector<UserEntity> matches) {
        // Every card's buttons stay disabled while the overlay is up; hideMatch enables the top
        // card again after removing it.
        setQuestionButtonsState(false);
        // matches must hold at least one user, which AddUserAnswer checks before calling.
        final UserEntity match=matches.firstElement();
        final LayoutInflater mInflater = (LayoutInflater) getActivity().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        final LinearLayout layout = (LinearLayout) mInflater.inflate(R.layout.layout_actions_match, null);
        LinearLayout linearMeMatch = (LinearLayout)layout.findViewById(R.id.linearMeMatch);
        LinearLayout linearMatch = (LinearLayout)layout.findViewById(R.id.linearMatch);

        RoundedImageView imgMeMatch = (RoundedImageView)layout.findViewById(R.id.btnMatchMeImg);
        RoundedImageView imgMatch = (RoundedImageView)layout.findViewById(R.id.btnMatchImg);
        LinearLayout linearMorw=(LinearLayout)layout.findViewById(R.id.userViews);
        TextView tvMatchMeName=(TextView)layout.findViewById(R.id.tvMatchMeName);
        TextView tvMatchName = (TextView)layout.findViewById(R.id.tvMatchName);
        final Button btnMsg = (Button)layout.findViewById(R.id.btnMsg);
        final Button btnKeepPlaying= (Button)layout.findViewById(R.id.btnKeepPlaying);

        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(app.CurrentUser.userId, app.CurrentUser.photoGuid),imgMeMatch);
        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(match.userId,match.photoGuid),imgMatch);
        tvMatchMeName.setText(app.CurrentUser.firstName);
        tvMatchName.setText(Utils.getUserTitleAge(match,getActivity()));

        btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMatch(true,match,layout,linearMeMatch,linearMatch);
            }
        });

        btnKeepPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                hideMatch(false, match, layout,linearMeMatch,linearMatch);
            }
        });
        // fillMoreMatches removes the first entry from matches, so the thumbnails show only the
        // other users.
        if (matches.size() > 1) {
            fillMoreMatches(layout, linearMorw, matches);
            linearMorw.setVisibility(View.VISIBLE);
        }

        // Added at the end of the child list so it draws above every card.
        frame.addView(layout,frame.getChildCount());

        AnimatorSet set = new AnimatorSet();

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
            set.playTogether(
                    ObjectAnimator.ofFloat(AnimatorProxy.wrap(layout), "alpha", 0f),
                    ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch), "alpha", 0f),
                    ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch), "alpha", 0f)
            );
        else
            set.playTogether(
                    ObjectAnimator.ofFloat(layout, "alpha", 0f),
                    ObjectAnimator.ofFloat(linearMeMatch, "alpha", 0f),
                    ObjectAnimator.ofFloat(linearMatch, "alpha", 0f)
            );
        set.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                layout.setVisibility(View.VISIBLE);
                linearMeMatch.setVisibility(View.VISIBLE);
                linearMatch.setVisibility(View.VISIBLE);
                // Stored in the fields; hideMatch uses its own locals with the same values.
                currentMeX=-500f;
                currentX=500f;

                AnimatorSet set = new AnimatorSet();
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
                    set.playTogether(
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch), "translationX", currentMeX),
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch), "translationX", currentX),
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch), "alpha", 1f),
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch), "alpha", 1f)
                    );
                else
                    set.playTogether(
                            ObjectAnimator.ofFloat(linearMeMatch, "translationX", currentMeX),
                            ObjectAnimator.ofFloat(linearMatch, "translationX", currentX),
                            ObjectAnimator.ofFloat(linearMeMatch, "alpha", 1f),
                            ObjectAnimator.ofFloat(linearMatch, "alpha", 1f)
                    );
                set.setDuration(0).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });


        set.setDuration(0).start();

        ObjectAnimator animationLayout;
        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
            animationLayout = ObjectAnimator.ofFloat(AnimatorProxy.wrap(layout), "alpha", 1.0f);
        else
            animationLayout = ObjectAnimator.ofFloat(layout, "alpha", 1.0f);
        animationLayout.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {
                AnimatorSet set = new AnimatorSet();
                if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
                    set.playTogether(
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch), "translationX", 0f),
                            ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch), "translationX", 0f)
                    );
                else
                    set.playTogether(
                            ObjectAnimator.ofFloat(linearMeMatch, "translationX", 0f),
                            ObjectAnimator.ofFloat(linearMatch, "translationX", 0f)
                    );
                set.setDuration(1000).start();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }

            @Override
            public void onAnimationRepeat(Animator animation) {

            }
        });

        animationLayout.setDuration(1000).start();


    }

    /**
     * Fills up to four thumbnails from matches after removing its first entry, which showMatch
     * already shows; the caller's vector is changed in place. Each thumbnail swaps its user into
     * the overlay, and if more than four remain a +N button opens a list of all remaining matches.
     * Example: seven matches from the server leave six, four thumbnails and a +2 button.
     */
    private void fillMoreMatches(final LinearLayout layout, LinearLayout linearMorw, final Vector<UserEntity> matches){
        matches.remove(0);
        final Button btnMoreViews=(Button)linearMorw.findViewById(R.id.btnMore);
        final RoundedImageView img1=(RoundedImageView)linearMorw.findViewById(R.id.img1);
        final RoundedImageView img2=(RoundedImageView)linearMorw.findViewById(R.id.img2);
        final RoundedImageView img3=(RoundedImageView)linearMorw.findViewById(R.id.img3);
        final RoundedImageView img4=(RoundedImageView)linearMorw.findViewById(R.id.img4);

        // Every slot starts GONE, so slots without a user take no space.
        btnMoreViews.setVisibility(View.GONE);
        img1.setVisibility(View.GONE);
        img2.setVisibility(View.GONE);
        img3.setVisibility(View.GONE);
        img4.setVisibility(View.GONE);
        int index=0;
        // index counts filled slots; each block below uses the next entry only if one is left.
        if (matches!=null &&matches.size()>0){
            final UserEntity currentUserMatch=matches.get(index);
            final Number userId=currentUserMatch.userId;
            String photoGUID=currentUserMatch.photoGuid;
            index++;
            img1.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGUID),img1);

            img1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapMatch(currentUserMatch,layout);
                }
            });
        }
        if (matches.size()>index){
            final UserEntity currentUserMatch=matches.get(index);
            final Number userId=currentUserMatch.userId;
            String photoGUID=currentUserMatch.photoGuid;
            index++;
            img2.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGUID),img2);

            img2.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapMatch(currentUserMatch, layout);
                }
            });
        }
        if (matches.size()>index){
            final UserEntity currentUserMatch=matches.get(index);
            final Number userId=currentUserMatch.userId;
            final String photoGUID=currentUserMatch.photoGuid;
            index++;
            img3.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId.intValue(), photoGUID), img3);
            img3.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapMatch(currentUserMatch, layout);
                }
            });
        }
        if (matches.size()>index){
            final UserEntity currentUserMatch=matches.get(index);
            final int userId=currentUserMatch.userId;
            String photoGUID=currentUserMatch.photoGuid;
            index++;
            img4.setVisibility(View.VISIBLE);
            ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(userId, photoGUID),img4);

            img4.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    swapMatch(currentUserMatch, layout);
                }
            });
        }
        if (matches.size()>index){
            // N counts the matches beyond the four thumbnails.
            int count=matches.size()-4;
            btnMoreViews.setVisibility(View.VISIBLE);
            btnMoreViews.setText(String.format("+%d", count));
            btnMoreViews.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    OneDateApplication app = (OneDateApplication)getActivity().getApplication();
                    fragmentTransaction.hide(app.activeFragement);

                    // The tag embeds the first remaining user's id; any fragment already holding
                    // it is removed before the new one is added, so only one fragment with that
                    // tag stays in the container.
                    String fragId =String.format("UserSmallResultActivityMatches_%d",matches.firstElement().userId);
                    UserSmallResultActivity existingFragment =(UserSmallResultActivity)fragmentManager.findFragmentByTag(fragId);
                    if (existingFragment!=null)fragmentTransaction.remove(existingFragment);
                    UserSmallResultActivity newFragment = new UserSmallResultActivity();
                    Bundle bundle = new Bundle();
                    Gson gson = new Gson();
                    // The remaining matches reach the new fragment as a JSON string under
                    // user_small_result_data_content.
                    String stringMatches = gson.toJson(matches, matches.getClass());
                    bundle.putString("user_small_result_data_content", stringMatches);
                    newFragment.setArguments(bundle);
                    fragmentTransaction.add(R.id.fragment_container, newFragment,fragId);
                    fragmentTransaction.addToBackStack(fragId);
                    fragmentTransaction.commit();
                    // Recorded as the active fragment so the next screen opened through this
                    // pattern hides it.
                    app.activeFragement=newFragment;

                    app.CurrentPage=0;
                    Utils.addToNavigationStack(newFragment,getActivity());
                }
            });
        }

    }

    /**
     * Rebinds the overlay to the given user. After a swap, Send a message and Keep playing close
     * the overlay with that user.
     */
    private void swapMatch(final UserEntity user, final LinearLayout layout){
        RoundedImageView imgMeMatch = (RoundedImageView)layout.findViewById(R.id.btnMatchMeImg);
        RoundedImageView imgMatch = (RoundedImageView)layout.findViewById(R.id.btnMatchImg);
        TextView tvMatchMeName=(TextView)layout.findViewById(R.id.tvMatchMeName);
        TextView tvMatchName = (TextView)layout.findViewById(R.id.tvMatchName);

        LinearLayout linearMeMatch = (LinearLayout)layout.findViewById(R.id.linearMeMatch);
        LinearLayout linearMatch = (LinearLayout)layout.findViewById(R.id.linearMatch);

        Button btnMsg = (Button)layout.findViewById(R.id.btnMsg);
        Button btnKeepPlaying= (Button)layout.findViewById(R.id.btnKeepPlaying);

        // The thumbnail strip is not rebuilt, so it still shows the same users after a swap.
        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(app.CurrentUser.userId, app.CurrentUser.photoGuid),imgMeMatch);
        ImageLoader.getInstance().displayImage(Utils.getProfilePicFromUserId(user.userId,user.photoGuid),imgMatch);
        tvMatchMeName.setText(app.CurrentUser.firstName);
        tvMatchName.setText(Utils.getUserTitleAge(user,getActivity()));

        btnMsg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMatch(true, user, layout,linearMeMatch,linearMatch);
            }
        });

        btnKeepPlaying.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideMatch(false, user, layout,linearMeMatch,linearMatch);
            }
        });
    }

    /**
     * Sets the enabled state of the answer and close buttons on every frame child that contains
     * btnAns1, hidden buttons included; children without it are left alone.
     */
    private void setQuestionButtonsState(Boolean state){
        for(int i=0;i<frame.getChildCount();i++){
            LinearLayout current=(LinearLayout)frame.getChildAt(i);
            if (current!=null){
                Button btnAns1 = (Button) current.findViewById(R.id.btnAns1);
                if (btnAns1!=null) {
                    Button btnAns2 = (Button) current.findViewById(R.id.btnAns2);
                    Button btnAns3 = (Button) current.findViewById(R.id.btnAns3);
                    Button btnAns4 = (Button) current.findViewById(R.id.btnAns4);
                    ImageButton btnClose = (ImageButton) current.findViewById(R.id.btnClose);
                    btnAns1.setEnabled(state);
                    btnAns2.setEnabled(state);
                    btnAns3.setEnabled(state);
                    btnAns4.setEnabled(state);
                    btnClose.setEnabled(state);
                }
            }
        }
    }

    /**
     * Sets the state of the topmost card only: it walks from the end of the child list down and
     * stops at the first child containing btnAns1, so a child above it without answer buttons is
     * passed over. The first pass asks for index getChildCount, for which getChildAt returns null,
     * and is skipped.
     */
    private void setTopQuestionButtonState(Boolean state){
        for(int i=frame.getChildCount();i>=0;i--) {
            LinearLayout current = (LinearLayout) frame.getChildAt(i);
            if (current != null) {
                Button btnAns1 = (Button) current.findViewById(R.id.btnAns1);
                if (btnAns1 != null) {
                    Button btnAns2 = (Button) current.findViewById(R.id.btnAns2);
                    Button btnAns3 = (Button) current.findViewById(R.id.btnAns3);
                    Button btnAns4 = (Button) current.findViewById(R.id.btnAns4);
                    ImageButton btnClose = (ImageButton) current.findViewById(R.id.btnClose);
                    btnAns1.setEnabled(state);
                    btnAns2.setEnabled(state);
                    btnAns3.setEnabled(state);
                    btnAns4.setEnabled(state);
                    btnClose.setEnabled(state);
                    break;
                }
            }
        }
    }

    /**
     * Closes the match overlay: both halves slide 500 px apart and fade to half opacity over 1000
     * ms, then the overlay fades out over 700 ms and is removed from the frame. After that the
     * message thread with user opens if requested, and the top card's buttons are enabled.
     */
    private void hideMatch(Boolean openMessage,final UserEntity user, final LinearLayout layout,final LinearLayout linearMeMatch, final LinearLayout linearMatch){
        AnimatorSet set = new AnimatorSet();
        float currentMeX=-500f;
        float currentX=500f;

        if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
            set.playTogether(
                    ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch), "translationX",currentMeX),
                    ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch), "translationX", currentX),
                    ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMeMatch), "alpha", 0.5f),
                    ObjectAnimator.ofFloat(AnimatorProxy.wrap(linearMatch), "alpha", 0.5f)
            );
        else
            set.playTogether(
                    ObjectAnimator.ofFloat(linearMeMatch, "translationX", currentMeX),
                    ObjectAnimator.ofFloat(linearMatch, "translationX", currentX),
                    ObjectAnimator.ofFloat(linearMeMatch, "alpha", 0.5f),
                    ObjectAnimator.ofFloat(linearMatch, "alpha", 0.5f)
            );
            set.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animation) {

                }

                @Override
                public void onAnimationEnd(Animator animation) {
                    ObjectAnimator anim;
                    if (Build.VERSION.SDK_INT<Build.VERSION_CODES.HONEYCOMB)
                        anim = ObjectAnimator.ofFloat(AnimatorProxy.wrap(layout), "alpha", 0.0f);
                    else
                        anim = ObjectAnimator.ofFloat(layout, "alpha", 0.0f);

                    anim.addListener(new Animator.AnimatorListener() {
                        @Override
                        public void onAnimationStart(Animator animation) {

                        }

                        @Override
                        public void onAnimationEnd(Animator animation) {
                            frame.removeView(layout);
                            // The thread opens only after removal, so the overlay is already out
                            // of the frame when this fragment is hidden.
                            if (openMessage)
                                openMessageThread(user);
                           setTopQuestionButtonState(true);
                        }

                        @Override
                        public void onAnimationCancel(Animator animation) {

                        }

                        @Override
                        public void onAnimationRepeat(Animator animation) {

                        }
                    });
                    anim.setDuration(700).start();

                }

                @Override
                public void onAnimationCancel(Animator animation) {

                }

                @Override
                public void onAnimationRepeat(Animator animation) {

                }
            });

        set.setDuration(1000).start();
    }

    /**
     * Switches to a message thread for match: any thread fragment already tagged for that user is
     * removed, the active fragment is hidden, and a new one is added to the back stack with the
     * user id, refresh flag 1 and first name as arguments.
     */
    private void openMessageThread(UserEntity match) {
        String fragId="fragthread"+match.userId;
        FragmentManager fragmentManager =getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        ThreadActivity existingFragment =(ThreadActivity)fragmentManager.findFragmentByTag(fragId);
        fragmentTransaction.hide(app.activeFragement);
        if (existingFragment!=null)
            fragmentTransaction.remove(existingFragment);
        ThreadActivity newFragment=new ThreadActivity();


        Bundle args = new Bundle();
        args.putInt("index",match.userId);
        args.putInt("refresh",1);
        args.putString("name",match.firstName);

        newFragment.setArguments(args);

        fragmentTransaction.add(R.id.fragment_container, newFragment,fragId);
        fragmentTransaction.addToBackStack(fragId);
        Utils.addToNavigationStack(newFragment,getActivity());
        fragmentTransaction.commit();
        // Recorded as the active fragment so the next screen opened this way hides it.
        app.activeFragement=newFragment;
        app.CurrentPage=0;
    }

    /**
     * Decides the filter for question requests and whether loading may start now. Saved question
     * options under sharedquestionsoptions win, and the result is false. Otherwise the filter
     * comes from the saved general search under SEARCH_INPUT_NEW_5, or from defaults when none
     * exists; gender and language are adjusted and the options screen is opened with it, and the
     * result is true.
     */
    private Boolean checkFirstTime() {
        Boolean isFirstTime=true;

        SharedPreferences settings= getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
        Gson gson = new Gson();
        String searchString=settings.getString("SEARCH_INPUT_NEW_5","");
        String savedOptions=settings.getString("sharedquestionsoptions", "");
        if (Utils.IsNullOrEmptyString(savedOptions)){
            if (Utils.IsNullOrEmptyString(searchString)) {
                // Defaults: every enum at Default, numeric limits and userId at 0, an empty name,
                // showOnline off, the JoinLately search type and the user's own gender.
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

                OneDateApplication app = (OneDateApplication) getActivity().getApplicationContext();
                // A man is shown women, a woman men, and any other gender value gets Default; this
                // overwrites the Default set above.
                if (app.CurrentUser.myGender==WS_Enums.EnumProfileGender.Man)
                    options.wantGender= WS_Enums.EnumProfileGender.Woman;
                else if (app.CurrentUser.myGender==WS_Enums.EnumProfileGender.Woman)
                    options.wantGender= WS_Enums.EnumProfileGender.Man;
                else options.wantGender= WS_Enums.EnumProfileGender.Default;

                // Both he and iw are language codes for Hebrew; any other language gets English.
                if (app.userCredentials.language.equalsIgnoreCase("he") || app.userCredentials.language.equalsIgnoreCase("iw"))
                {
                    options.langType = WS_Enums.EnumSupportedLang.Hebrew;

                }
                else options.langType = WS_Enums.EnumSupportedLang.English;

                // The options screen receives the built filter as an argument; no question options
                // are written to preferences in this method.
                openOptions();
            }else{
                NewSearchInput searchInput = gson.fromJson(searchString, NewSearchInput.class);
                options=searchInput;
                if (app.CurrentUser.myGender== WS_Enums.EnumProfileGender.Man)
                    options.wantGender= WS_Enums.EnumProfileGender.Woman;
                else if (app.CurrentUser.myGender== WS_Enums.EnumProfileGender.Woman)
                    options.wantGender= WS_Enums.EnumProfileGender.Man;
                else options.wantGender= WS_Enums.EnumProfileGender.Default;

                if (app.userCredentials.language.equalsIgnoreCase("he") || app.userCredentials.language.equalsIgnoreCase("iw"))
                {
                    options.langType = WS_Enums.EnumSupportedLang.Hebrew;

                }
                else options.langType = WS_Enums.EnumSupportedLang.English;

                openOptions();
            }
        }else{
            // A stored options string is used as it is, without the gender and language
            // adjustments.
            options=gson.fromJson(savedOptions,NewSearchInput.class);
            isFirstTime=false;
        }
        return isFirstTime;
    }

    /**
     * Opens the questions options screen with the current filter as JSON under
     * sharedquestionsoptions, replacing any fragment tagged QuestionsOptions, hiding the active
     * fragment and putting the new one on the back stack.
     */
    private void openOptions(){
        Gson gson = new Gson();
        String stringSearch = gson.toJson(options, options.getClass());
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OneDateApplication app = (OneDateApplication)getActivity().getApplication();
        fragmentTransaction.hide(app.activeFragement);

        String fragId =String.format("QuestionsOptions");
        QuestionsOptionsActivity existingFragment =(QuestionsOptionsActivity)fragmentManager.findFragmentByTag(fragId);
        if (existingFragment!=null)fragmentTransaction.remove(existingFragment);
        QuestionsOptionsActivity newFragment = new QuestionsOptionsActivity();
        Bundle bundle = new Bundle();
        bundle.putString("sharedquestionsoptions", stringSearch);
        newFragment.setArguments(bundle);
        fragmentTransaction.add(R.id.fragment_container, newFragment,fragId);
        fragmentTransaction.addToBackStack(fragId);
        fragmentTransaction.commit();
        app.activeFragement=newFragment;

        app.CurrentPage=0;
        Utils.addToNavigationStack(newFragment,getActivity());

    }

    /**
     * Opens the add-question screen in the same way, with no arguments, replacing any fragment
     * tagged QuestionsAdd.
     */
    private void openNewQuestion(){
        FragmentManager fragmentManager = getActivity().getSupportFragmentManager();
        FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
        OneDateApplication app = (OneDateApplication)getActivity().getApplication();
        fragmentTransaction.hide(app.activeFragement);

        String fragId =String.format("QuestionsAdd");
        QuestionsAddActivity existingFragment =(QuestionsAddActivity)fragmentManager.findFragmentByTag(fragId);
        if (existingFragment!=null)fragmentTransaction.remove(existingFragment);
        QuestionsAddActivity newFragment = new QuestionsAddActivity();
        fragmentTransaction.add(R.id.fragment_container, newFragment,fragId);
        fragmentTransaction.addToBackStack(fragId);
        fragmentTransaction.commit();
        app.activeFragement=newFragment;
        app.CurrentPage=0;
        Utils.addToNavigationStack(newFragment,getActivity());
    }

    @Override
    public void buttonRight1ClickedEvent() {
        openOptions();
    }

    @Override
    public void buttonRight2ClickedEvent() {
        openNewQuestion();
    }

    /**
     * Called from the background tasks; options is replaced only when a non-empty string under
     * sharedquestionsoptions parses to a non-null object, otherwise the current filter stays.
     */
    private void setOptionsFromCache(){
        Gson gson = new Gson();
        SharedPreferences settings= getActivity().getSharedPreferences("IS_MAIN", Context.MODE_PRIVATE);
        String stringSearch=settings.getString("sharedquestionsoptions","");
        if (!Utils.IsNullOrEmptyString(stringSearch)) {
            NewSearchInput fromCache = gson.fromJson(stringSearch, NewSearchInput.class);
            if (fromCache != null) {
                options = fromCache;
            }
        }
    }
}
